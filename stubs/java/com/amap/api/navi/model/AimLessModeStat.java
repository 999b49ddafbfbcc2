// Stand-in for AMap's cruise-mode statistics (not served): metres and seconds driven since cruise started.
package com.amap.api.navi.model;

public class AimLessModeStat {
    private final int aimlessModeDistance;
    private final int aimlessModeTime;

    public AimLessModeStat(int aimlessModeDistance, int aimlessModeTime) {
        this.aimlessModeDistance = aimlessModeDistance;
        this.aimlessModeTime = aimlessModeTime;
    }

    public int getAimlessModeDistance() {
        return aimlessModeDistance;
    }

    public int getAimlessModeTime() {
        return aimlessModeTime;
    }
}
