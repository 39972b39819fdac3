/*
 * Wraps an ArrayList as a stack of paint units whose last element is the top. It adds lookups by
 * index and by id, and a full redraw. PaintManager keeps one of these for undo and one for redo.
 * rePaint reads PaintManager's static layer counter to know how many layers to draw.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.graphics.Color;

import com.lorredor.util.LogUtility;

import java.util.ArrayList;

/**
 * 绘制栈
 * 在ArrayList的基础上进行封装，扩充了栈的功能，包括显示所有图元，进入图元，退出图元，清空图元等
 * 
 */
public class PaintQueue {
    private final String TAG = "paintQueue";
    private ArrayList<PaintUnit> baseQueue;
    
    public PaintQueue(){
        baseQueue = new ArrayList<PaintUnit>();
    }
    
    public int getQueueSize(){
        return baseQueue.size();
    }
    
    /**
     * 将前面保存的绘图单元重新显示在画布上
     * 在调用该函数前，画布是空的，该方法根据绘制的深度，重建画布
     * @param canvas 画布
     */
    public void rePaint(Canvas canvas){
        // Redraws from scratch: a white background, then layers 0 up to the counter minus one. For
        // each layer, the inner scan takes the lowest enabled unit with that layer number, so at
        // most one unit is drawn per layer. A layer with no enabled unit is skipped. The work
        // grows with the number of layers times the stack size.
        canvas.drawColor(Color.WHITE);
        int paintDepth = PaintManager.getCurrentPaintLayerDepth();
        int queueSize = getQueueSize();
        
        PaintUnit paint = null;
        for(int i = 0; i < paintDepth; i++){
            for(int j = 0; j < queueSize; j++){
                paint = baseQueue.get(j);
                if(!paint.isEnabled()){
                    paint = null;
                    continue;
                }
                
                if(paint.getPaintLayerID() == i){
                    break;
                }
                paint = null;
            }
            
            if(paint != null){
                paint.draw(canvas);
                LogUtility.LOGI(TAG,"the paint layer id is " + paint.getPaintLayerID());
                paint = null;
            }
        }
    }
    
    public PaintUnit getPaint(float x, float y){
        return null;
    }
    
    public PaintUnit getPaint(int index){
        PaintUnit unit = null;
        // An index at or past the end gives null; a negative index throws from the list.
        if(index >= getQueueSize()){
            return null;
        }else{
            unit = baseQueue.get(index);
        }
        
        return unit;
    }
    
    /**
     * 根据Id，从绘图栈中查找绘图单元
     * @param id   需要查找的绘图单元的id值
     * @param isBackward 是否从栈顶向栈底查找
     * @return 返回id所对应的绘图单元，如果没有，返回null
     */
    public PaintUnit getPaintById(long id, boolean isBackward){
        // Scans from the top when isBackward is true and from the bottom otherwise, returning the
        // first match. It returns null when nothing matches, including on an empty stack. A drawer
        // matches on its own id. An editor matches on its own id or its target's id, so a search
        // for a shape's id can return the latest edit of that shape instead of the shape itself.
        PaintUnit unit = null;
        int start = 0;
        int length = 0;

        if (isBackward) {
            length = getQueueSize() - 1;
            start = length;
            for (int i = start; i >= 0; i--) {
                unit = baseQueue.get(i);
                if (unit instanceof PaintDrawer) {
                    if (unit.getId() == id) {
                        break;
                    } else {
                        unit = null;
                    }
                } else {
                    PaintEditor editor = (PaintEditor) unit;
                    if (editor.getId() == id || editor.getTarget().getId() == id) {
                        break;
                    } else {
                        unit = null;
                    }
                }
            }
        } else {
            start = 0;
            length = getQueueSize();

            for (int i = start; i < length; i++) {
                unit = baseQueue.get(i);
                if (unit instanceof PaintDrawer) {
                    if (unit.getId() == id) {
                        break;
                    } else {
                        unit = null;
                    }
                } else {
                    PaintEditor editor = (PaintEditor) unit;
                    if (editor.getId() == id || editor.getTarget().getId() == id) {
                        break;
                    } else {
                        unit = null;
                    }
                }
            }
        }

        return unit;
    }
    
    /**
     * 向栈里压入新的绘图单元
     * @param paint 新的绘图单元
     */
    public void push(PaintUnit paint){
        baseQueue.add(paint);
    }
    
    public PaintUnit getStackTop(){
        // The stack must not be empty; otherwise get(-1) throws. pop relies on this too.
        return baseQueue.get(getQueueSize() - 1);
    }
    
    /**
     * 从绘图栈中弹出最上层的绘图单元，然后返回
     * @return 从绘图栈中弹出的绘图单元
     */
    public PaintUnit pop(){
        PaintUnit unit = getStackTop();
        baseQueue.remove(getQueueSize() - 1);
        return unit;
    }
    
    public void clearStack(){
        baseQueue.clear();
    }
}
