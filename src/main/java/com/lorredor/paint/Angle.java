package com.lorredor.paint;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.lorredor.util.LogUtility;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Two rays from point1: one to point2, which follows the touch, and one to point3, rotated by
 * angle degrees. Points are stored with the view scale and move removed.
 */
public class Angle extends PaintDrawer {

	private Point point1 = new Point();
	private Point point2 = new Point();
	private Point point3 = new Point();
	
	
	protected float angle = 0f;
	

	
	/**
	 * All three points start at the touch, so both rays have zero length until the first move.
	 */
	public void setPoint1(float x, float y) {
		// Screen to model: divide by scale, then subtract the move. draw() reverses this.
		point1.x = x / mOperation.scale - mOperation.moveX;
		point1.y = y / mOperation.scale - mOperation.moveY;
		point2.x = x / mOperation.scale - mOperation.moveX;
		point2.y = y / mOperation.scale - mOperation.moveY;
		point3.x = x / mOperation.scale - mOperation.moveX;
		point3.y = y / mOperation.scale - mOperation.moveY;
	}

	private void setPoint2(float x, float y) {
		point2.x = x / mOperation.scale - mOperation.moveX;
		point2.y = y / mOperation.scale - mOperation.moveY;
		double xDiffer = Math.pow(point1.x - point2.x, 2);
		double yDiffer = Math.pow(point1.y - point2.y, 2);
		// If point2 equals point1, hypotenuse is 0 and 0/0 would be NaN, so point3 stays on point1.
		double hypotenuse = Math.sqrt(xDiffer + yDiffer);
		if (hypotenuse == 0) {
			point3.x = point1.x;
			point3.y = point1.y;
			return;
		}
		// asin only yields -90..90 degrees, so leftward rays are handled by mirroring x below.
		double sinDegree = (point2.y - point1.y) / hypotenuse;
		double degree = Math.asin(sinDegree) * 180 / Math.PI;
		
		LogUtility.LOGI("debug","angle is "+degree);
		
		// For a rightward ray, point3 sits at degree + angle. For example, with degree 0 and angle
		// 90, point3 lies straight below point1 (screen y grows downward), at the same length.
		if(point1.x < point2.x){
			point3.x = (float) (point1.x + hypotenuse * Math.cos((angle + degree) * Math.PI / 180));
			point3.y = (float) (point1.y + hypotenuse * Math.sin((angle + degree) * Math.PI / 180));
		}else{
			point3.x = (float) (point1.x - hypotenuse * Math.cos((angle + degree) * Math.PI / 180));
			point3.y = (float) (point1.y + hypotenuse * Math.sin((angle + degree) * Math.PI / 180));
		}
	}
	
	
	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		return null;
	}

	@Override
	public void onDrawing(MotionEvent event) {
		setPoint2(event.getX(), event.getY());
	}

	@Override
	public void onScaled(MotionEvent envet) {
		
	}

	/**
	 * Includes the translation vector but not the view scale or move.
	 */
	@Override
	public Point getBasePoint() {
		Point p = new Point();
		p.x = point1.x;
		p.y = point1.y;
		p.x += transformation.vector.x;
		p.y += transformation.vector.y;
		return p;
	}

	@Override
	public String toXml() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<message id=\"\" to=\"\" from=\"\">\n");
		buffer.append("	<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		buffer.append("		<angle id=\""+this.getId()+"\" ");
		buffer.append("x1=\""+point1.x+"\" ");
		buffer.append("y1=\""+point1.y+"\" ");
		buffer.append("x2=\""+point2.x+"\" ");
		buffer.append("y2=\""+point2.y+"\" ");
		buffer.append("x3=\""+point3.x+"\" ");
		buffer.append("y3=\""+point3.y+"\" ");
		buffer.append("angle=\""+this.angle+"\" ");
		
		buffer.append("style=\"");
		buffer.append(params.toString() + '"');
		buffer.append("/>\n");
		buffer.append("	</x>\n");
		buffer.append("</message>\n");

		return buffer.toString();
	}

	/**
	 * A missing attribute gives a NullPointerException, and a malformed number throws
	 * NumberFormatException.
	 */
	public static Angle parseFromXml(Node content){
		Angle angle = new Angle();
		NamedNodeMap attrs = content.getAttributes();
		Node idNode = attrs.getNamedItem("id");
		angle.setId(Long.parseLong(idNode.getNodeValue()));
		idNode = attrs.getNamedItem("x1");
		angle.point1.x = Float.parseFloat(idNode.getNodeValue());
		idNode = attrs.getNamedItem("y1");
		angle.point1.y = Float.parseFloat(idNode.getNodeValue());
		idNode = attrs.getNamedItem("x2");
		angle.point2.x = Float.parseFloat(idNode.getNodeValue());
		idNode = attrs.getNamedItem("y2");
		angle.point2.y = Float.parseFloat(idNode.getNodeValue());
		
		idNode = attrs.getNamedItem("x3");
		angle.point3.x = Float.parseFloat(idNode.getNodeValue());
		idNode = attrs.getNamedItem("y3");
		angle.point3.y = Float.parseFloat(idNode.getNodeValue());
		
		
		angle.angle = Float.parseFloat(attrs.getNamedItem("angle").getNodeValue());
		idNode = attrs.getNamedItem("style");
		PaintParam params = PaintParam.parseFromString(idNode.getNodeValue());
		angle.setPaintParam(params);
		return angle;
	}
	
	
	@Override
	public void parseFromXml(String content) {
		
	}

	@Override
	public boolean isPointContained(Point point) {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		float x1 = point1.x + transformation.vector.x;
		float y1 = point1.y + transformation.vector.y;
		
		float x2 = point2.x + transformation.vector.x;
		float y2 = point2.y + transformation.vector.y;
		
		float x3 = point3.x + transformation.vector.x;
		float y3 = point3.y + transformation.vector.y;
		
		LogUtility.LOGI("debug", "moveX is "+mOperation.moveX+",moveY is "+mOperation.moveY+"scale is "+mOperation.scale);
		
		// Model to screen: (p + move) * scale, the inverse of the mapping in setPoint1.
		x1 = x1 * mOperation.scale + mOperation.moveX * mOperation.scale;
		x2 = x2 * mOperation.scale + mOperation.moveX * mOperation.scale;
		x3 = x3 * mOperation.scale + mOperation.moveX * mOperation.scale;
		y1 = y1 * mOperation.scale + mOperation.moveY * mOperation.scale;
		y2 = y2 * mOperation.scale + mOperation.moveY * mOperation.scale;
		y3 = y3 * mOperation.scale + mOperation.moveY * mOperation.scale;
		paint.setStrokeWidth(params.strokeWidth * mOperation.scale);
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x1, y1, x3, y3, paint);
	}

	@Override
	public void drawWithBoarder(Canvas canvas) {
		boarderPaint.setStrokeWidth(10);
		
		float x1 = point1.x + transformation.vector.x;
		float y1 = point1.y + transformation.vector.y;
		
		float x2 = point2.x + transformation.vector.x;
		float y2 = point2.y + transformation.vector.y;
		
		x1 = x1 * mOperation.scale + mOperation.moveX * mOperation.scale;
		x2 = x2 * mOperation.scale + mOperation.moveX * mOperation.scale;
		y1 = y1 * mOperation.scale + mOperation.moveY * mOperation.scale;
		y2 = y2 * mOperation.scale + mOperation.moveY * mOperation.scale;
		canvas.drawLine(x1, y1, x2, y2, paint);
		
		canvas.drawPoint(x1, y1, boarderPaint);
		
		canvas.drawPoint(x2, y2, boarderPaint);		
		
		boarderPaint.setStrokeWidth(BOARD_WIDTH);
	}

	
}
