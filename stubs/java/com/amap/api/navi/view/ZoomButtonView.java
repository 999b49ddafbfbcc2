// Stand-in for AMap's zoom buttons (not served): a plain LinearLayout with a zoom-in and a zoom-out button.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ZoomButtonView extends LinearLayout {
    private final ImageButton mZoomIn;
    private final ImageButton mZoomOut;

    public ZoomButtonView(Context context) {
        this(context, null);
    }

    public ZoomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mZoomIn = new ImageButton(context);
        mZoomOut = new ImageButton(context);
        addView(mZoomIn);
        addView(mZoomOut);
    }

    public ImageButton getZoomInBtn() {
        return mZoomIn;
    }

    public ImageButton getZoomOutBtn() {
        return mZoomOut;
    }
}
