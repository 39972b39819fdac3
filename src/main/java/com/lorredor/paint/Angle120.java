package com.lorredor.paint;

/**
 * Angle whose second ray is 120 degrees from the first.
 */
public class Angle120 extends Angle{

	public Angle120(){
		super();
		this.angle = 120f;
	}
	
}
