package com.lorredor.paint;

/**
 * Angle whose second ray is 30 degrees from the first.
 */
public class Angle30 extends Angle{

	public Angle30(){
		super();
		this.angle = 30f;
	}	
	
}
