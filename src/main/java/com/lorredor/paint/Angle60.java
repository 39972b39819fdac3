package com.lorredor.paint;

/**
 * Angle whose second ray is 60 degrees from the first.
 */
public class Angle60 extends Angle{

	public Angle60(){
		super();
		this.angle = 60f;
	}
	
}
