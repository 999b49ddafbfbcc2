// Stand-in for AMap's traffic-layer button (not served): a plain ImageView; AMapNaviView wires its click to the traffic switch.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrafficButtonView extends ImageView {
    public TrafficButtonView(Context context) {
        super(context);
    }

    public TrafficButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
