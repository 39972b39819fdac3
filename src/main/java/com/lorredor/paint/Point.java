/*
 * A mutable pair of float coordinates, with public fields that callers set directly.
 */
package com.lorredor.paint;

/**
 * A point in stored (unzoomed, unpanned) coordinates.
 */
public class Point {
	public float x;
	public float y;

	/**
	 * Leaves x and y at 0 until callers assign them.
	 */
	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The lineTo segment of a pen path, e.g. "L12.0 30.5"; GesturePaint writes it after the first
	 * point and reads it back between the 'L's.
	 */
	@Override
	public String toString() {
		return "L" + x + " " + y;
	}
}
