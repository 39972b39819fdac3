/*
 * Base type for every unit on the paint stacks. It holds the id, layer number and enabled flag
 * that PaintManager and PaintQueue use for lookup, ordering and visibility. It also declares the
 * drawing, XML and hit-test methods each unit supplies.
 */
package com.lorredor.paint;

import android.graphics.Canvas;

/**
 * 绘图单元的基类，必须继承该类，并且实现里面的抽象方法后，才能作为一个绘图单元进行添加
 * 该抽象类，规定了绘图单元的基本操作方法
 */
public abstract class PaintUnit {
    private int paintLayerID = 0;
    /**
     * Stays -1 until setId is called; sinkIn assigns it from IDFactory.
     */
    private long id = -1;
    /**
     * Disabled units are skipped by rePaint and by hit testing.
     */
    private boolean isEnabled = true;

    /**
     * 由于绘图单元是在可编辑的情况，因此在创建绘图单元时，为它设置了唯一标识符，通过唯一标识符可以唯一的区分每一个绘图单元，便于检索
     */
    public void setId(long id){
        this.id = id;
    }
    
    public long getId(){
        return id;
    }
    
    public void setPaintLayerID(int id){
        paintLayerID = id;
    }
    
    public int getPaintLayerID(){
        return paintLayerID;
    }
    
    public void setEnabled(boolean isEnabled){
        this.isEnabled = isEnabled;
    }
    
    public boolean isEnabled(){
        return isEnabled;
    }
    
    public abstract void draw(Canvas canvas);
    
    public abstract String toXml();
    
    public abstract void parseFromXml(String str);

    public abstract boolean isPointContained(Point point);
    
    public abstract void drawWithBoarder(Canvas canvas);
}
