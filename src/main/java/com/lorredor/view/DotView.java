/*
 * Draws a colour swatch as a filled dot centred in the view, with a ring around it when
 * RectangleView reports it selected; setColor changes the dot and requests a redraw, and
 * postInvalidate allows that call from any thread.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 颜色选择圆点：大小和选中状态同 RectangleView，画的是一个该颜色的圆点
 */
public class DotView extends RectangleView {

    private static final int BACK_COLOR = Color.parseColor("#006cff");
    private static final int DOT_RADIUS = 20;
    /**
     * One Paint serves every draw, so onDraw sets style and colour again each time.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.BLACK;

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置圆点的颜色
     * @param color
     */
    public void setColor(int color) {
        mColor = color;
        postInvalidate();
    }

    /**
     * 获得圆点的颜色
     * @return
     */
    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xCoor = getWidth() / 2;
        int yCoor = getHeight() / 2;
        if (isSlected()) {
            // Selected: a ring of BACK_COLOR around the dot.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(BACK_COLOR);
            // Radius 26 with a 4-wide stroke covers 24 to 28 from the centre, leaving a 4-pixel
            // gap outside the dot's 20.
            canvas.drawCircle(xCoor, yCoor, DOT_RADIUS + 6, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mColor);
        canvas.drawCircle(xCoor, yCoor, DOT_RADIUS, paint);
    }
}
