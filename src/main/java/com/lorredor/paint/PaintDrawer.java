/*
 * Base for drawable shapes. Style lives in params and each setter mirrors it into this shape's
 * Paint, so what is serialized matches what is drawn. Each shape has its own translation, while
 * the dashed border Paint and the pan and zoom Operation are static and shared by every shape.
 * Subclasses supply the anchor, the moved attributes and touch handling.
 */
package com.lorredor.paint;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.view.MotionEvent;

public abstract class PaintDrawer extends PaintUnit {
    
	protected final int TOUCH_SENSITY = 15;
    
    public PaintParam params;
    
    /**
     * Per-shape offset that move accumulates and subclasses add to stored coordinates before pan
     * and zoom.
     */
    protected Transformation transformation;
    
    //Paint是全局变量，所以前面加了protected static
    protected static Paint boarderPaint = new Paint();
    protected Paint paint;
    
    static{
        boarderPaint.setStyle(Style.STROKE);
        // BOARD_WIDTH is a compile-time constant, so it can be read here though declared further
        // down.
        boarderPaint.setStrokeWidth(PaintDrawer.BOARD_WIDTH);
        boarderPaint.setColor(Color.BLUE);
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        boarderPaint.setPathEffect(effects);
    }
    
	protected static final int BOARD_WIDTH = 2;
	/**
	 * One Operation, created in the static block below, for all drawers, so panning or zooming
	 * changes every shape at once.
	 */
	public static Operation mOperation;
    public PaintDrawer() {
        params = new PaintParam();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColor(params.color);
        paint.setTextSize(PaintParam.DEFAULT_TEXT_SIZE);        
        paint.setStrokeWidth(params.strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (params.isSolid)
            paint.setStyle(Style.FILL);
        else paint.setStyle(Style.STROKE);
        transformation = new Transformation();
    }
    static {
    	mOperation = new Operation();
    }
    public void setIsSolid(boolean isSolid){
        params.isSolid = isSolid;
        if(isSolid){
            paint.setStyle(Style.FILL);
        }else{
            paint.setStyle(Style.STROKE);
        }
    }
    
    public boolean isSolid(){
        return params.isSolid;
    }
    
    public void setColor(int color){
        params.color = color;
        paint.setColor(color);
    }
    
    public int getColor(){
        return params.color;
    }
    
    public void setStrokeWidth(int width){
        params.strokeWidth = width;
        paint.setStrokeWidth(width);
    }
    
    public int getStrokeWidth(){
        return params.strokeWidth;
    }
    
    public void move(float x, float y){
        transformation.vector.x += x;
        transformation.vector.y += y;
    }
    
    public void setScale(float xScale, float yScale){
        transformation.widthScale = xScale;
        transformation.heightScale = yScale;
    }

    /**
     * Copies values rather than keeping the caller's object, then runs the setters so paint takes
     * them on too.
     */
    public void setPaintParam(PaintParam params){
        this.params.color = params.color;
        this.params.isSolid = params.isSolid;
        this.params.strokeWidth = params.strokeWidth;
        this.setIsSolid(params.isSolid);
        this.setColor(params.color);
        this.setStrokeWidth(params.strokeWidth);
    }
    
    public abstract String getAttributeString(Point basePoint, Vector vector);
    
    public abstract Point getBasePoint();
    
    public abstract void onDrawing(MotionEvent event);
    
    public abstract void onScaled(MotionEvent envet);
}
