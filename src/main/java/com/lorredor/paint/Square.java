/*
 * A rectangle whose drag keeps the sides equal. setPoint2 converts the screen point the same way
 * Rectangle does, then takes the larger of the two differences from point1 as the side. The XML
 * form is the rectangle's, read back into a Square.
 */
package com.lorredor.paint;

import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Square extends Rectangle{

	/**
	 * Hides Rectangle.parseFromXml so that this name gives a Square; the declared return type
	 * stays Rectangle.
	 */
	public static Rectangle parseFromXml(Node node)
	{
		return parseSquareFromXml(node);
	}
	
	@Override
	public void setPoint2(float x, float y)
	{
		Point point = new Point();
		point.x = x;
		point.y = y;
		// convert screen coordinates into unscaled, unmoved coordinates
		point.x /= mOperation.scale;
		point.y /= mOperation.scale;
		point.x -= mOperation.moveX;
		point.y -= mOperation.moveY;
		
		// The larger difference sets the side, and the square lies on the side of the drag. From
		// (0,0), a drag to (30,10) gives point2 (30,30), and a drag to (30,-10) gives (30,-30).
		float wx = point.x - point1.x;
		float hy = point.y - point1.y;
		if(Math.abs(wx) > Math.abs(hy))
		{
			point2.x = point.x;
			point2.y = point1.y + Math.copySign(wx, hy);
		}else
		{
			point2.x = point1.x + Math.copySign(hy, wx);
			point2.y = point.y;
		}
	}
	 
	/**
	 * Parses like Rectangle.parseFromXml. The stored width and height are used as given, not
	 * checked for being equal.
	 */
	public static Square parseSquareFromXml(Node rect)
	{
		Square square = new Square();
		NamedNodeMap map = rect.getAttributes();
		
		Node node = map.getNamedItem("id");
		square.setId(Long.parseLong(node.getNodeValue()));
		
		node = map.getNamedItem("x");
		square.point1.x = Float.parseFloat(node.getNodeValue());
		
		node = map.getNamedItem("y");
		square.point1.y = Float.parseFloat(node.getNodeValue());
		
		node = map.getNamedItem("width");
		float width = Float.parseFloat(node.getNodeValue());
		square.point2.x = square.point1.x + width;
		
		node = map.getNamedItem("height");
		float height = Float.parseFloat(node.getNodeValue());
		square.point2.y = square.point1.y + height;
		
		node = map.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(node.getNodeValue());
		square.setPaintParam(param);
		return square;
	}
	
	@Override
	public void onDrawing(MotionEvent event) {
		setPoint2(event.getX(), event.getY());
	}
	
}
