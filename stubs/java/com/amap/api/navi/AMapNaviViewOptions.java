// Stand-in for AMap's navigation view options (not served): the settings are kept; nothing is drawn.
package com.amap.api.navi;

import android.graphics.Bitmap;

import com.amap.api.navi.model.RouteOverlayOptions;

public class AMapNaviViewOptions {
    private boolean layoutVisible = true;
    private boolean screenAlwaysBright = true;
    private boolean trafficBarEnabled = true;
    private boolean afterRouteAutoGray;
    private boolean autoNaviViewNightMode;
    private boolean naviNight;
    private int leaderLineColor = -1;
    private boolean trafficInfoUpdateEnabled = true;
    private boolean cameraBubbleShow = true;
    private boolean autoDrawRoute = true;
    private boolean autoLockCar = true;
    private Bitmap carBitmap;
    private Bitmap fourCornersBitmap;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private RouteOverlayOptions routeOverlayOptions;

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setScreenAlwaysBright(boolean bright) {
        screenAlwaysBright = bright;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        trafficBarEnabled = enabled;
    }

    public void setAfterRouteAutoGray(boolean gray) {
        afterRouteAutoGray = gray;
    }

    public void setAutoNaviViewNightMode(boolean auto) {
        autoNaviViewNightMode = auto;
    }

    public void setNaviNight(boolean night) {
        naviNight = night;
    }

    /** A colour turns the leader line on; -1 turns it off. */
    public void setLeaderLineEnabled(int color) {
        leaderLineColor = color;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        trafficInfoUpdateEnabled = enabled;
    }

    public void setCameraBubbleShow(boolean show) {
        cameraBubbleShow = show;
    }

    public void setAutoDrawRoute(boolean auto) {
        autoDrawRoute = auto;
    }

    public void setAutoLockCar(boolean auto) {
        autoLockCar = auto;
    }

    public void setCarBitmap(Bitmap bitmap) {
        carBitmap = bitmap;
    }

    public void setFourCornersBitmap(Bitmap bitmap) {
        fourCornersBitmap = bitmap;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        routeOverlayOptions = options;
    }
}
