/*
 * Models a circle on the shared drawing surface. The centre is kept in world coordinates. The
 * view's scale and pan (mOperation) and the shape's own move offset (transformation.vector) are
 * applied only when drawing, hit-testing or reporting. While drawing, setCenter fixes the centre
 * from the first touch and onDrawing then stretches the radius to each later touch. toXml and the
 * static parseFromXml turn the circle into, and back from, a circle element carrying id, cx, cy, r
 * and style.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Circle extends PaintDrawer {
	private float radius = 0;
	/**
	 * Stored without transformation.vector; getCenter and draw add the offset each time they read
	 * it.
	 */
	private Point center = new Point(); // 圆心的位置
	
	/**
	 * 设置圆心的位置，参数是点的坐标 
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public void setCenter(float x, float y) {
		// Converts screen to world coordinates, the inverse of the mapping in draw: with scale 2
		// and moveX 10, screen x 60 gives 60/2-10 = 20.
		center.x = x/mOperation.scale-mOperation.moveX;
		center.y = y/mOperation.scale-mOperation.moveY;
	}

	/**
	 * 获取圆心坐标
	 * @return 圆心的坐标点
	 * @note 以左上角为原点的世界坐标系
	 */
	public Point getCenter() {
		// Returns a new Point, so callers can change it without moving the circle.
		Point centerPoint = new Point();
		centerPoint.x = center.x+transformation.vector.x;
		centerPoint.y = center.y+transformation.vector.y;
		return centerPoint;
	}
	
	/**
	 * 设置圆的半径
	 * @param radius
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	/**
	 * 获取圆的半径
	 * @return
	 */
	public float getRadius() {
		return radius;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// The stroke width is multiplied by the view scale so lines thicken and thin with zoom.
		paint.setStrokeWidth(params.strokeWidth*mOperation.scale);
		float x = center.x+transformation.vector.x;
		float y = center.y+transformation.vector.y;
		// World to screen is (x+moveX)*scale: world 20 with moveX 10 and scale 2 lands at screen
		// 60.
		x = mOperation.scale*x+mOperation.moveX*mOperation.scale;
		y = mOperation.scale*y+mOperation.moveY*mOperation.scale;
		float radius = this.radius*mOperation.scale;
		canvas.drawCircle(x, y, radius, paint);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#drawWithBoarder(android.graphics.Canvas)
	 */
	@Override
	public void drawWithBoarder(Canvas canvas) {
		float x = center.x+transformation.vector.x;
		float y = center.y+transformation.vector.y;
		x = mOperation.scale*x+mOperation.moveX*mOperation.scale;
		y = mOperation.scale*y+mOperation.moveY*mOperation.scale;
		float radius = this.radius*mOperation.scale;
		canvas.drawCircle(x, y, radius, paint);
		// When isSolid() is true the highlight ring sits 2 units outside the edge; otherwise it
		// also clears half the stroke width, because the stroke straddles the edge.
		if (isSolid()) {
			canvas.drawCircle(x, y, radius+2, boarderPaint);
		} else {
			canvas.drawCircle(x, y, radius+2+getStrokeWidth()/2, boarderPaint);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintUnit#toXml()
	 */
	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		result.append("\t\t<circle id=\"" + getId() + "\" ");
		// The centre is written without transformation.vector, so the message holds the position
		// before any move.
		result.append("cx=\"" + center.x + "\" ");
		result.append("cy=\"" + center.y + "\" ");
		result.append("r=\"" + getRadius() + "\" ");
		result.append("style=\"");
		result.append(params.toString() + '"');
		result.append("/>\n");
		result.append("\t</x>\n");
		result.append("</message>\n");
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintUnit#parseFromXml(java.lang.String)
	 */
	@Override
	public void parseFromXml(String xml){
		
	}
	
	/**
	 * 以node为内容,解析出圆形对象
	 * @param content
	 * @return 圆形对象
	 */	
	public static Circle parseFromXml(Node content) {
		// getNamedItem returns null for a missing attribute, so a node lacking id, cx, cy, r or
		// style throws NullPointerException; malformed numbers throw NumberFormatException.
		Circle circle = new Circle();
		NamedNodeMap attributes = content.getAttributes();
		Node attribute = attributes.getNamedItem("id");
		circle.setId(Long.parseLong(attribute.getNodeValue()));
		attribute = attributes.getNamedItem("cx");
		// Fields are set directly rather than through setCenter because the stored values are
		// already world coordinates and need no screen conversion.
		circle.center.x = Float.parseFloat(attribute.getNodeValue());
		attribute = attributes.getNamedItem("cy");
		circle.center.y = Float.parseFloat(attribute.getNodeValue());	
		attribute = attributes.getNamedItem("r");
		circle.radius = Float.parseFloat(attribute.getNodeValue());
		attribute = attributes.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(attribute.getNodeValue());
		circle.setPaintParam(param);
		return circle;		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#isPointContained(com.lorredor.paint.Point)
	 */
	@Override
	public boolean isPointContained(Point point) {
		// The point is compared with the moved centre in world coordinates, with no scale or pan
		// applied.
		double xDiffer = Math.pow(center.x+transformation.vector.x-point.x, 2);
		double yDiffer = Math.pow(center.y+transformation.vector.y-point.y, 2);
		final float distance = (float) Math.sqrt(xDiffer+yDiffer);
		float radius = this.radius;
		// Small circles get a 30-unit pick radius so they stay easy to touch: with radius 10, a
		// point 25 away still counts as inside.
		if (radius < 30)
			radius = 30;
		return distance <= radius;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#getAttributeString(com.lorredor.paint.Point, com.lorredor.paint.Vector)
	 */
	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		// The new centre is basePoint shifted by vector; the radius is written unchanged.
		float centerX = basePoint.x+vector.x;
		float centerY = basePoint.y+vector.y;
		StringBuffer result = new StringBuffer();
		result.append("\t\t\t<attribute name=\"cx\">" + centerX + "</attribute>\n");
		result.append("\t\t\t<attribute name=\"cy\">" + centerY + "</attribute>\n");	
		result.append("\t\t\t<attribute name=\"r\">" + radius + "</attribute>\n");	
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#onDrawing(android.view.MotionEvent)
	 */
	@Override
	public void onDrawing(MotionEvent event) {
		// The touch is converted to world coordinates, and the radius becomes its distance from
		// the centre, e.g. centre (0,0) and touch (3,4) give radius 5.
		final float x = event.getX()/mOperation.scale-mOperation.moveX;
		final float y = event.getY()/mOperation.scale-mOperation.moveY;
		final double xDiffer = Math.pow(center.x-x, 2);
		final double yDiffer = Math.pow(center.y-y, 2);
		float radius = (float) Math.sqrt(xDiffer+yDiffer);
		setRadius(radius);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#getBasePoint()
	 */
	@Override
	public Point getBasePoint() {
		// The base point for moves is the centre including the current offset.
		return getCenter();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#onScaled(android.view.MotionEvent)
	 */
	@Override
	public void onScaled(MotionEvent envet) {}
}
