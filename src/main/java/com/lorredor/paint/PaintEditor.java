/*
 * Base for edits acting on an existing drawer, keeping the target and an anchor; subclasses undo
 * and redo through restoreDrawer and reEditDrawer.
 */
package com.lorredor.paint;

public abstract class PaintEditor extends PaintUnit {
    
    protected PaintDrawer target;
    protected Point basePoint;
    
    public PaintEditor() {
        basePoint = new Point();
    }
    /**
     * Puts the edit on the target's layer; target must not be null.
     */
    public void setTarget(PaintDrawer target){
        this.target = target;
        this.setPaintLayerID(target.getPaintLayerID());
    }
    public PaintDrawer getTarget(){
        return target;
    }
    public void setBasePoint(Point point){
        basePoint.x = point.x;
        basePoint.y = point.y;
    }
    public abstract void reEditDrawer();
    public abstract void restoreDrawer();
}
