/*
 * Custom view that fills a rectangle and a quadratic-curve arc in one of three layouts chosen by
 * the positive attribute. With 0, a downward bulge sits below the rectangle; with 1, an arcColor
 * hump is cut into the bottom of a full rectangle; with 2, an upward arc sits above the rectangle.
 * onMeasure stores the sizes that onDraw uses for every coordinate.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.draratra.driver95128.R;

public class ArcView extends View {
    private Paint mPaint;
    private int mArcHeight;
    private int mBgColor;
    private Context mContext;
    //圆弧颜色
    private int arcColor;
    //0代表矩形高度高于圆弧 1代表圆弧高于矩形 2代表顶部圆弧
    private int positive;
    private int mWidth;
    private int mHeight;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        // Attributes are read by index, so indices 0 to 3 must match the attribute order in the
        // ArcView styleable. The default arc height is 40dp rounded to pixels, e.g. density 3
        // gives 120.5, truncated to 120.
        mArcHeight = typedArray.getDimensionPixelSize(1,(int) (40 * context.getResources().getDisplayMetrics().density + 0.5f));
        mBgColor = typedArray.getColor(2, Color.parseColor("#FF0087CA"));
        positive = typedArray.getInteger(3,0);
        arcColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
        typedArray.recycle();
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.FILL);//充满
        mPaint.setColor(mBgColor);
        Path path = new Path();
        // A quadratic curve peaks halfway between its end points and the control point. With
        // height 200 and arc height 40, the rectangle ends at 160 and the bulge reaches 180. The
        // open path is filled as if closed along its straight chord.
        if (positive == 0) {
            canvas.drawRect(new Rect(0, 0, mWidth, mHeight - mArcHeight), mPaint);
            path.moveTo(0, mHeight - mArcHeight);//此点为多边形的起点
            path.quadTo(mWidth / 2, mHeight, mWidth, mHeight - mArcHeight);
            mPaint.setStyle(Paint.Style.FILL);//充满
            mPaint.setColor(mBgColor);
        } else if (positive == 1) {
            canvas.drawRect(new Rect(0, 0, mWidth, mHeight), mPaint);
            path.moveTo(0, mHeight);//此点为多边形的起点
            path.quadTo(mWidth / 2, mHeight - mArcHeight, mWidth, mHeight);
            mPaint.setStyle(Paint.Style.FILL);//充满
            mPaint.setColor(arcColor);
        } else if(positive == 2){
            canvas.drawRect(new Rect(0, mArcHeight, mWidth, mHeight - mArcHeight), mPaint);
            path.moveTo(0, mArcHeight);//此点为多边形的起点
            path.quadTo(mWidth / 2, 0, mWidth, mArcHeight);
            mPaint.setStyle(Paint.Style.FILL);//充满
            mPaint.setColor(mBgColor);
        }

        canvas.drawPath(path, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only EXACTLY specs update the sizes. Under wrap_content, mWidth and mHeight keep their
        // last values, which start at 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = width;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = height;
        }

        setMeasuredDimension(mWidth, mHeight);

    }
}
