/*
 * Custom view that moves one highlighted dot across five positions every STEP_MS. A self-reposting
 * Runnable advances step and redraws. The visibility and attach callbacks remove any pending tick
 * before posting a new one, so only one chain of ticks runs at a time.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Waiting" indicator: a row of dots lit one after another while the view is shown.
 */
public class PointWaitBar extends View {

    private static final int POINT_COUNT = 5;
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step = 0;

    public PointWaitBar(Context context) {
        super(context);
    }

    public PointWaitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Wraps around, so step 4 is followed by 0.
            step = (step + 1) % POINT_COUNT;
            invalidate();
            // The chain ends once the view is hidden; onVisibilityChanged starts it again.
            if (isShown()) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(ticker);
        if (isShown()) {
            postDelayed(ticker, STEP_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(ticker);
        postDelayed(ticker, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets an equal cell. For width 200 and height 40, cells are 40 wide, the radius
        // is min(40, 40)/4 = 10, and the centres fall at 20, 60, 100, 140 and 180.
        float cellWidth = (float) getWidth() / POINT_COUNT;
        float radius = Math.min(cellWidth, getHeight()) / 4f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < POINT_COUNT; i++) {
            paint.setColor(i == step ? 0xFFFF7E00 : 0xFFD8D8D8);
            canvas.drawCircle(cellWidth * i + cellWidth / 2f, cy, radius, paint);
        }
    }
}
