/*
 * Draws a round toggle button: a filled centre circle with status text, surrounded by three ring
 * outlines that a background thread animates outward. The isOpened flag picks the orange or green
 * palette and the text, and setIsOpened schedules a redraw. WaveThread steps the shared
 * currentRadiusDelta every 300 ms and posts a redraw, and onDraw reads that value to space the
 * rings. onMeasure stores the final size in mWidth and mHeight, from which every drawing step
 * takes its centre and radii.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * WaveView
 * 水波纹控件
 */
public class WaveView extends View {

    private Paint mPaint;// 画笔
    private static final int OPENED_COLOR = Color.parseColor("#fe6027");
    private static final int CLOSED_COLOR = Color.parseColor("#00b90c");

    /**
     * Eight-digit #AARRGGBB form: the same RGB as the matching circle color with an alpha byte in
     * front, so the rings draw translucent.
     */
    private static final int OPENED_WAVE_COLOR = Color.parseColor("#22fe6027");
    private static final int CLOSED_WAVE_COLOR = Color.parseColor("#2200b90c");
    private static final int DEFAULT_WIDTH = 300;// 默认控件宽度
    private static final int DEFAULT_HEIGHT = 300;// 默认控件高度
    /**
     * The circle radius comes from the width only: at the default 300 pixels it is (int)(300 *
     * 0.4) = 120.
     */
    private static final float CIRCLE_PERCENTAGE = 0.4f; // 大圆占整体的比例
    private static final int CIRCLE_WIDTH = 5;  // 波纹宽度
    private static final int RADIUS_DELTA_START = 0;  // 波纹开始位置
    private static final int RADIUS_DELTA_END = 8;  // 波纹结束位置

    private int mWidth = DEFAULT_WIDTH;//控件宽度
    private int mHeight = DEFAULT_HEIGHT;// 控件高度
    private boolean isOpened = false; // 状态标志位
    private int currentRadiusDelta = RADIUS_DELTA_START; // 当前半径偏移量

    private WaveThread waveThread = new WaveThread();// 波纹变化线程

    private Context mContext;

    public WaveView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    // 初始化操作
    private void init() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(30);
        mPaint.setColor(CLOSED_COLOR);

        // The animation thread starts in the constructor and runs until stopAnim, which a view
        // taken off its window calls too. init is the only place that starts it, so after stopAnim
        // the animation does not resume on this view.
        waveThread.start();
    }

    /**
     * 返回控件的当前状态
     *
     * @return
     */
    public boolean isOpended() {
        return isOpened;
    }

    /**
     * 设置控件的状态
     *
     * @param isOpen
     */
    public void setIsOpened(boolean isOpen) {
        isOpened = isOpen;
        postInvalidate();
    }

    /**
     *  停止动画,销毁线程
     */
    public void stopAnim() {
        waveThread.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting the flag ends the loop after its current sleep, so at most one more redraw is
        // posted for a view no longer on screen.
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the rings go first so the filled circle covers their inner part, and the
        // text goes last on top; drawText also relies on the FILL style left by drawCircle.
        drawWave(canvas);
        drawCircle(canvas);
        drawText(canvas);
    }

    /**
     * 画中心圆的做法
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {

        int xCoor = mWidth / 2;
        int yCoor = mHeight / 2;

        mPaint.setStyle(Paint.Style.FILL);
        if (isOpened) {
            mPaint.setColor(OPENED_COLOR);
        } else {
            mPaint.setColor(CLOSED_COLOR);
        }
        int radiusBase = (int) (mWidth * CIRCLE_PERCENTAGE);
        canvas.drawCircle(xCoor, yCoor, radiusBase, mPaint);
    }

    /**
     * 画水波纹
     *
     * @param canvas
     */
    private void drawWave(Canvas canvas) {

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_WIDTH);
        if (isOpened) {
            mPaint.setColor(OPENED_WAVE_COLOR);
        } else {
            mPaint.setColor(CLOSED_WAVE_COLOR);
        }

        int xCoor = mWidth / 2;
        int yCoor = mHeight / 2;
        // 画第一条波纹
        int radius = (int) (mWidth * CIRCLE_PERCENTAGE) + currentRadiusDelta;
        canvas.drawCircle(xCoor, yCoor, radius, mPaint);

        // 画第二条波纹
        radius += currentRadiusDelta;
        canvas.drawCircle(xCoor, yCoor, radius, mPaint);

        // 画第三条波纹
        radius += currentRadiusDelta;
        canvas.drawCircle(xCoor, yCoor, radius, mPaint);
    }

    /**
     * 画中心圆上的文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {

        int xCoor = mWidth / 2;
        int yCoor = mHeight / 2;

        mPaint.setColor(Color.WHITE);
        if (!isOpened) { // 当前状态为关闭状态的时候,显示
            // Text starts 55 pixels left of centre; the closed label sits on the centre line and
            // the two open labels 20 pixels above and below it.
            canvas.drawText("开始接活", xCoor - 55, yCoor, mPaint);
        } else { // 当前状态为打开状态
            canvas.drawText("正在接活", xCoor - 55, yCoor - 20, mPaint);
            canvas.drawText("点击停止", xCoor - 55, yCoor + 20, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST and UNSPECIFIED both become an exact 300 pixels whatever limit the parent
        // offers; only an EXACTLY spec keeps the given size.
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_WIDTH, MeasureSpec.EXACTLY);
            mWidth = DEFAULT_WIDTH;
        } else {
            mWidth = widthSize;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT, MeasureSpec.EXACTLY);
            mHeight = DEFAULT_HEIGHT;
        } else {
            mHeight = heightSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 控制动画变化的自定义线程
    class WaveThread extends Thread {

        private volatile boolean isDestroy = false;

        public void onDestroy() {
            this.isDestroy = true;
        }

        @Override
        public void run() {
            // An interrupt only prints the stack trace and the loop goes on; only the flag set by
            // onDestroy ends it.
            while (!isDestroy) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The delta steps 2, 4, 6, 8, then 10 exceeds RADIUS_DELTA_END and resets to 0, so
                // the rings cycle through five positions, one every 300 ms.
                currentRadiusDelta = currentRadiusDelta + 2;

                if (currentRadiusDelta > RADIUS_DELTA_END) {
                    currentRadiusDelta = RADIUS_DELTA_START;
                }
                postInvalidate();
            }
        }
    }
}
