package com.lorredor.paint;

/**
 * Angle whose second ray is 90 degrees from the first.
 */
public class Angle90 extends Angle{

	public Angle90(){
		super();
		this.angle = 90f;
	}
	
	
}
