/*
 * Mutable two-component offset whose x and y both start at zero.
 */
package com.lorredor.paint;

public class Vector {
	public float x = 0f;
	public float y = 0f;
	
	public Vector(){
		
	}
}
