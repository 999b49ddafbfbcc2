// Stand-in for AMap's marker (not served): holds its options, the app's object and its state.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private Object mObject;
    private boolean mClickable = true;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void showInfoWindow() {
        mInfoWindowShown = mOptions.isInfoWindowEnable();
    }
}
