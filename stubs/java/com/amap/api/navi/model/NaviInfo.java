// Stand-in for AMap's guidance info (not served): next turn icon and road, remaining metres and seconds.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int iconType;
    private final String nextRoadName;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;

    public NaviInfo(int iconType, String nextRoadName, int curStepRetainDistance, int pathRetainDistance, int pathRetainTime) {
        this.iconType = iconType;
        this.nextRoadName = nextRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
    }

    public int getIconType() {
        return iconType;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }
}
