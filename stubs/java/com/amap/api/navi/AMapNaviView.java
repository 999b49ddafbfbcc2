// Stand-in for AMap's navigation view (not served): a plain FrameLayout that draws no map. It keeps
// its options, wires the zoom and traffic buttons to its own zoom level and traffic switch, and
// reports lock/overview changes and loading to its listener.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;

public class AMapNaviView extends FrameLayout {
    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 20;

    private AMapNaviViewOptions mOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener mListener;
    private int mNaviMode;
    private int mZoom = 17;
    private boolean mTrafficEnabled = true;
    private boolean mTrafficLightsVisible = true;
    private boolean mRouteOverlayVisible = true;
    private boolean mLocked = true;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onNaviViewLoaded();
            }
        });
    }

    // No map engine to pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mListener = null;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        mListener = listener;
    }

    public AMapNaviViewOptions getViewOptions() {
        return mOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        mOptions = options;
    }

    /** 0 = car heading up, 1 = north up. */
    public void setNaviMode(int mode) {
        mNaviMode = mode;
    }

    public void setTrafficLightsVisible(boolean visible) {
        mTrafficLightsVisible = visible;
    }

    public void setRouteOverlayVisible(boolean visible) {
        mRouteOverlayVisible = visible;
    }

    public void setLazyZoomButtonView(ZoomButtonView view) {
        view.getZoomInBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mZoom = Math.min(MAX_ZOOM, mZoom + 1);
            }
        });
        view.getZoomOutBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mZoom = Math.max(MIN_ZOOM, mZoom - 1);
            }
        });
    }

    public void setLazyTrafficButtonView(final TrafficButtonView view) {
        view.setSelected(mTrafficEnabled);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrafficEnabled = !mTrafficEnabled;
                view.setSelected(mTrafficEnabled);
            }
        });
    }

    /** Back to following the car. */
    public void recoverLockMode() {
        setLocked(true);
    }

    /** Shows the whole route, which releases the car lock. */
    public void displayOverview() {
        setLocked(false);
    }

    private void setLocked(boolean locked) {
        if (mLocked == locked) return;
        mLocked = locked;
        if (mListener != null) mListener.onLockMap(locked);
    }
}
