/*
 * Draws a small square cell with a black centre dot, either outlined or filled in blue depending
 * on a selected flag. onMeasure records the final size in mWidth and mHeight, which onDraw uses to
 * place the outline and centre the dot. setIsSlected changes the flag and schedules a redraw,
 * while the dot radius is stored as half the line width given to setLineWidth.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View {

    private static final int DEFAULT_WIDTH = 60;
    private static final int DEFAULT_HEIGHT = 60;
    private static final int BACK_COLOR = Color.parseColor("#006cff");
    private Paint paint;
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    private boolean isSlected = false;
    /**
     * Radius of the centre dot in pixels; the public API reports it as a line width of twice this
     * value.
     */
    private int mDotRadius = 3;

    public RectangleView(Context context) {
        super(context);
        init();
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 设置画笔的宽度
     * @param lineWidth
     */
    public void setLineWidth(int lineWidth){
        // Integer division drops the odd remainder: setLineWidth(5) stores 2, so getLineWidth then
        // returns 4; no redraw is requested, so the change shows at the next draw.
        mDotRadius = lineWidth/2;
    }

    /**
     * 获得画笔宽度
     * @return
     */
    public int getLineWidth(){
        return mDotRadius*2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRectangle(canvas);
    }

    private void drawRectangle(Canvas canvas){

        int xCoor = mWidth/2;
        int yCoor = mHeight/2;
        // Selected fills the whole canvas blue; otherwise a 1-pixel blue outline is inset 2 pixels
        // from each edge, e.g. from (2,2) to (58,58) at the default 60x60.
        if(isSlected){
            canvas.drawColor(BACK_COLOR);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(BACK_COLOR);
            canvas.drawRect(2, 2, mWidth-2, mHeight-2, paint);
        }
        // The dot is drawn last in both states, so it sits on top of the fill or outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(xCoor, yCoor, mDotRadius, paint);
    }

    public boolean isSlected() {
        return isSlected;
    }

    public void setIsSlected(boolean isSlected) {
        this.isSlected = isSlected;
        // postInvalidate lets the flag be set from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST and UNSPECIFIED both become an exact 60 pixels whatever limit the parent offers;
        // only an EXACTLY spec keeps the given size.
        if(widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_WIDTH,MeasureSpec.EXACTLY);
            mWidth = DEFAULT_WIDTH;
        }else{
            mWidth = widthSize;
        }
        if(heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT,MeasureSpec.EXACTLY);
            mHeight = DEFAULT_HEIGHT;
        }else{
            mHeight = heightSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
