// Stand-in for AMap's route calculation result (not served): error code (0 = success) and route ids.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int[] routeId;

    public AMapCalcRouteResult(int errorCode, int[] routeId) {
        this.errorCode = errorCode;
        this.routeId = routeId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeId;
    }
}
