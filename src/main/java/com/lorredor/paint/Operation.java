/*
 * Shared view transform: move adds to the pan offsets, scale multiplies into the zoom.
 */
package com.lorredor.paint;

public class Operation {
    
	public float moveX = 0;
	public float moveY = 0;
	public float scale = 1.0f;

	public void move(int x, int y){
		this.moveX += x;
		this.moveY += y;
	}

	public void scale(float scale){
		this.scale *= scale;
	}
}
