/*
 * A rectangle stored as two opposite corners in unscaled, unmoved coordinates. setPoint1 and
 * setPoint2 convert screen input by dividing by mOperation.scale and subtracting the move, and
 * draw inverts that conversion. The corners may be in any order: each method sorts them, so a drag
 * in any direction gives the same box. toXml writes the box as its smallest corner plus its size,
 * and parseFromXml rebuilds point2 from that.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Rectangle extends PaintDrawer{

	private static final float DEFAULT_HEIGHT = 5.0F;
	private static final float DEFAULT_WIDTH = 5.0F;
	protected Point point1 = new Point();
	protected Point point2 = new Point();
	
	public void setPoint1(float x, float y)
	{
		point1.x = x;
		point1.y = y;
		
		// point2 starts 5 units right of and below point1, so a tap with no drag still gives a
		// visible box.
		point2.x = x + DEFAULT_WIDTH;
		point2.y = y + DEFAULT_HEIGHT;
		// convert screen coordinates into unscaled, unmoved coordinates
		point1.x /= mOperation.scale;
		point1.y /= mOperation.scale;
		point1.x -= mOperation.moveX;
		point1.y -= mOperation.moveY;
		
		point2.x /= mOperation.scale;
		point2.y /= mOperation.scale;
		point2.x -= mOperation.moveX;
		point2.y -= mOperation.moveY;
	}
	
	public void setPoint2(float x, float y)
	{
		point2.x = x;
		point2.y = y;
		// convert screen coordinates into unscaled, unmoved coordinates
		point2.x /= mOperation.scale;
		point2.y /= mOperation.scale;
		point2.x -= mOperation.moveX;
		point2.y -= mOperation.moveY;
	}
	
	public float getWidth()
	{
		// The absolute value keeps the size positive whichever corner is larger.
		return Math.abs(point2.x - point1.x);
	}
	
	public float getHeight()
	{
		return Math.abs(point2.y - point1.y);
	}
	
	@Override
	public void parseFromXml(String xmlString) {
		
		
	}
	
	@Override
	public String toXml() {
		StringBuffer out = new StringBuffer(); 
		out.append("<message id=\"\" to=\"\" from=\"\">\n");
		out.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		out.append("\t\t<rect id=\"" + getId() + "\" ");
		// The smaller coordinates and the absolute sizes make the output independent of the drag
		// direction.
		out.append("x=\"" + Math.min(point1.x, point2.x) + "\" ");
		out.append("y=\"" + Math.min(point1.y, point2.y) + "\" ");
		out.append("width=\"" + getWidth() + "\" ");
		out.append("height=\"" + getHeight() + "\" ");    
		out.append("style=\"" + params.toString() + '"');
		out.append( "/>\n");
		out.append("\t</x>\n");
		out.append("</message>\n");
		return out.toString();
	}

	public static Rectangle parseFromXml(Node rect)
	{
		Rectangle rectangle = new Rectangle();
		NamedNodeMap map = rect.getAttributes();
		
		Node node = map.getNamedItem("id");
		rectangle.setId(Long.parseLong(node.getNodeValue()));
		
		node = map.getNamedItem("x");
		// Every attribute is required; point1 becomes the stored corner and point2 is that corner
		// plus the stored size.
		rectangle.point1.x = Float.parseFloat(node.getNodeValue());
		
		node = map.getNamedItem("y");
		rectangle.point1.y = Float.parseFloat(node.getNodeValue());
		
		node = map.getNamedItem("width");
		float width = Float.parseFloat(node.getNodeValue());
		rectangle.point2.x = rectangle.point1.x + width;
		
		node = map.getNamedItem("height");
		float height = Float.parseFloat(node.getNodeValue());
		rectangle.point2.y = rectangle.point1.y + height;
		
		node = map.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(node.getNodeValue());
		rectangle.setPaintParam(param);
		return rectangle;
	}
	
	@Override
	public boolean isPointContained(Point point) {
		boolean result = true;
		float x1 = 0;
		float x2 = 0;
		float y1 = 0;
		float y2 = 0;
		
		if(point1.x > point2.x)
		{
			x1 = point2.x;
			x2 = point1.x;
		}else
		{
			x1 = point1.x;
			x2 = point2.x;
		}
		
		if(point1.y > point2.y)
		{
			y1 = point2.y;
			y2 = point1.y;
		}else
		{
			y2 = point2.y;
			y1 = point1.y;
		}
		
		// The test runs in unscaled coordinates plus the vector, so the point passed in must be in
		// that space too.
		y1 += transformation.vector.y;
		y2 += transformation.vector.y;
		x1 += transformation.vector.x;
		x2 += transformation.vector.x;
		
		// A box thinner than 30 units is widened by 15 on each side, so a 10-wide box answers over
		// 40.
		if(x2 - x1 < 30) // increase the response region
		{
			x1 -= 15;
			x2 += 15;
		}
		
		if(y2 - y1 < 30) // increase the response region
		{
			y1 -= 15;
			y2 += 15;
		}
		
		if(point.x < x1 || point.x > x2 || point.y < y1 || point.y > y2 )
		{
			result = false;
		}
		
		return result;
	}
	
	public Point getLeftTop()
	{
		Point topLeft = new Point();
		if(point1.x < point2.x)
		{
			topLeft.x = point1.x;
		}else
		{
			topLeft.x = point2.x;
		}
		
		if(point1.y < point2.y)
		{
			topLeft.y = point1.y;
		}else
		{
			topLeft.y = point2.y;
		}
		topLeft.x += transformation.vector.x;
		topLeft.y += transformation.vector.y;
		
		return topLeft;
	}
	
	@Override
	public void draw(Canvas canvas) {
		float left = 0 ;
		float right = 0 ;
		float top = 0;
		float bottom = 0;
		
		if(point1.x > point2.x)
		{
			right = point1.x;
			left = point2.x;
		}else
		{
			left = point1.x;
			right = point2.x;
		}
		
		if(point1.y > point2.y)
		{
			bottom = point1.y;
			top = point2.y;
		}else
		{
			bottom = point2.y;
			top = point1.y;
		}
		
		left += transformation.vector.x;
		right += transformation.vector.x;
		
		top += transformation.vector.y;
		bottom += transformation.vector.y;
		
		
		// The stroke grows with the zoom so its look matches the shape's size.
		paint.setStrokeWidth(params.strokeWidth * mOperation.scale);
		
		// map back to screen coordinates
		left = mOperation.scale * left + mOperation.moveX * mOperation.scale;
		right = mOperation.scale * right + mOperation.moveX * mOperation.scale;
		top = mOperation.scale * top + mOperation.moveY * mOperation.scale;
		bottom = mOperation.scale * bottom + mOperation.moveY * mOperation.scale;
		canvas.drawRect( left, top, right, bottom, paint);
		
		
	}

	/**
	 * Draws where draw does. The border sits 2 pixels outside the shape, plus half the stroke for
	 * an outline, because a stroke straddles the edge.
	 */
	@Override
	public void drawWithBoarder(Canvas canvas) {
		float left = 0 ;
		float right = 0 ;
		float top = 0;
		float bottom = 0;
		
		if(point1.x > point2.x)
		{
			right = point1.x;
			left = point2.x;
		}else
		{
			left = point1.x;
			right = point2.x;
		}
		
		if(point1.y > point2.y)
		{
			bottom = point1.y;
			top = point2.y;
		}else
		{
			bottom = point2.y;
			top = point1.y;
		}
		
		left += transformation.vector.x;
		right += transformation.vector.x;
		
		top += transformation.vector.y;
		bottom += transformation.vector.y;
		left = mOperation.scale * left + mOperation.moveX * mOperation.scale;
		right = mOperation.scale * right + mOperation.moveX * mOperation.scale;
		top = mOperation.scale * top + mOperation.moveY * mOperation.scale;
		bottom = mOperation.scale * bottom + mOperation.moveY * mOperation.scale;
		canvas.drawRect( left, top, right, bottom, paint);
		
		if(isSolid())
		{
			left -= 2;
			top -= 2;
			right += 2;
			bottom += 2;
		}else
		{
			left -= 2;
			left -= getStrokeWidth() / 2;
			top -= 2;
			top -= getStrokeWidth() / 2;
			
			right += 2;
			right += getStrokeWidth() / 2;
			
			bottom += 2;
			bottom += getStrokeWidth() / 2;
		}
		
		canvas.drawRect( left, top, right, bottom, boarderPaint);
	}


	@Override
	public Point getBasePoint() {
		return getLeftTop();
	}

	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		float xCoor = basePoint.x + vector.x;
		float yCoor = basePoint.y + vector.y;
	
		StringBuffer out = new StringBuffer();
		
		out.append("\t\t\t<attribute name=\"x\">" + xCoor + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"y\">" + yCoor + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"width\">" + getWidth() + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"height\">" + getHeight() + "</attribute>\n");
		return out.toString();
	}
	@Override
	public void onDrawing(MotionEvent event) {
		// Dragging moves only point2; point1 stays where setPoint1 put it.
		setPoint2(event.getX(), event.getY());
	}
	@Override
	public void onScaled(MotionEvent envet) {
		
	}
}
