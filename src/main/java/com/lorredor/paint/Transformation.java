package com.lorredor.paint;

/**
 * 图形的变换，包括旋转、缩放和坐标的移动
 */
public class Transformation {
	//旋转的角度
	public float angle = 0f;
	//横坐标相对与原来的尺寸进行缩放的比率
	public float widthScale = 1.0f;
	//纵坐标相对于原来的尺寸进行缩放的比率
	public float heightScale = 1.0f;
	//移动的向量，x,y的移动量
	public Vector vector = new Vector();
}
