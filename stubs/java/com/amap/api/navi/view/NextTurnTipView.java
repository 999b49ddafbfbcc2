// Stand-in for AMap's next-turn icon view (not served): a plain ImageView keeping the icon type.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
    private int mIconType;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The SDK's turn pictures are not shipped; the type is kept as the image level. */
    public void setIconType(int iconType) {
        mIconType = iconType;
        setImageLevel(iconType);
    }
}
