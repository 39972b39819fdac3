/*
 * Builds a triangle from a drag. setPoint1 places all three points at the touch, and each
 * onDrawing move sets point2 and then derives point3 by turning the side point1 to point2 by 60
 * degrees about point1 at the same length, which makes all sides equal. Points are stored in board
 * coordinates: divided by mOperation.scale and offset by its move values. draw adds the
 * transformation vector and maps the points back to screen pixels. toXml and the static
 * parseFromXml carry all six coordinates and the style string.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.lorredor.util.LogUtility;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 一个三角形，需要设置两个点，第三个点根据这两个点计算出来
 */
public class Triangle extends PaintDrawer {
	private Point point1 ;
	private Point point2 ;
	private Point point3 ;
	
	public Triangle(){
		point1 = new Point();
		point2 = new Point();
		point3 = new Point();
	}
	
	public void setPoint1(float x , float y){
		// Converts a screen position to board coordinates: with scale 2, moveX 10 and x 100, each
		// point gets x = 100/2 - 10 = 40.
		point1.x = x / mOperation.scale - mOperation.moveX;
		point1.y = y / mOperation.scale - mOperation.moveY;
		
		//三个点先都设为起点，拖动时再确定第二、第三个点
		point2.x = x / mOperation.scale - mOperation.moveX;
		point2.y = y / mOperation.scale - mOperation.moveY;
		
		point3.x = x / mOperation.scale - mOperation.moveX;
		point3.y = y / mOperation.scale - mOperation.moveY;
	}
	
	private void setPoint2(float x , float y){
		point2.x = x /mOperation.scale  - mOperation.moveX;
		point2.y = y /mOperation.scale  - mOperation.moveY;
		double  angle = 0;
		
		// If point2 equals point1, the distance is 0 and 0/0 would be NaN, so point3 stays on point1.
		double distance = Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
		if (distance == 0) {
			point3.x = point1.x;
			point3.y = point1.y;
			return;
		}
		// asin gives the side's angle only within -90..90 degrees and loses whether point2 lies
		// left or right of point1, which the branch below restores.
		angle = 180 * Math.asin((double)(point2.y - point1.y) / distance) / Math.PI;
		LogUtility.LOGI("paintlog", "angle is " + angle);
		
		//第三个点由第一个点沿着与边夹角60度的方向、同样的距离确定
		if(point1.x < point2.x){
			point3.x = (float) (point1.x + distance * Math.cos(Math.PI * (angle + 60) / 180));
			point3.y = (float) (point1.y + distance * Math.sin(Math.PI * (angle + 60) / 180));
		}else{
			point3.x = (float) (point1.x  - distance * Math.cos(Math.PI * (angle + 60) / 180));
			point3.y = (float) (point1.y + distance * Math.sin(Math.PI * (angle + 60) / 180));
		}
	}
	
	@Override
	public void onScaled(MotionEvent envet) {
		
	}

	@Override
	public Point getBasePoint() {
		// Anchors the triangle at point1 shifted by the vector, without the mOperation screen
		// mapping.
		Point basePoint = new Point() ;
		basePoint.x = point1.x;
		basePoint.y = point1.y;
		basePoint.x += this.transformation.vector.x;
		basePoint.y += this.transformation.vector.y;
		return basePoint;
	}

	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("	<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		result.append("		<triangle id=\"" + this.getId() + "\" ");
		result.append("x1=\"" + point1.x + "\" ");
		result.append("y1=\"" + point1.y + "\" ");
		result.append("x2=\"" + point2.x + "\" ");
		result.append("y2=\"" + point2.y + "\" ");
		result.append("x3=\"" + point3.x + "\" ");
		result.append("y3=\"" + point3.y + "\" ");
		
		result.append("style=\"");
		
		result.append(this.params.toString()+'\"');
		result.append("/>\n");
		result.append("	</x>\n");
		result.append("</message>\n");
		return result.toString();
	}

	@Override
	public void parseFromXml(String xml) {
		
	}

	
	/**
	 * Every attribute must be present, since a missing one makes getNodeValue run on null; the
	 * values are taken as board coordinates with no screen conversion, unlike setPoint1.
	 */
	public static Triangle parseFromXml(Node content){
		Triangle triangle = new Triangle();
		NamedNodeMap attributes = content.getAttributes();
		Node attribute = attributes.getNamedItem("id");
		triangle.setId(Long.parseLong(attribute.getNodeValue()));
		
		attribute = attributes.getNamedItem("x1");
		triangle.point1.x = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("y1");
		triangle.point1.y = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("x2");
		triangle.point2.x = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("y2");
		triangle.point2.y = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("x3");
		triangle.point3.x = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("y3");
		triangle.point3.y = Float.parseFloat(attribute.getNodeValue());
		
		PaintParam param = PaintParam.parseFromString(attributes.getNamedItem("style").getNodeValue());
		triangle.setPaintParam(param);
		return triangle;
	}
	@Override
	public boolean isPointContained(Point point) {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		float point1X = point1.x + transformation.vector.x;
		float point1Y = point1.y + transformation.vector.y;
		float point2X = point2.x + transformation.vector.x;
		float point2Y = point2.y + transformation.vector.y;
		float point3X = point3.x  + transformation.vector.x;
		float point3Y = point3.y + transformation.vector.y;

		
		//换算成屏幕坐标
		point1X = point1X * mOperation.scale + mOperation.moveX * mOperation.scale; 
		point2X = point2X * mOperation.scale + mOperation.moveX * mOperation.scale; 
		point3X = point3X * mOperation.scale + mOperation.moveX * mOperation.scale; 
		point1Y = point1Y * mOperation.scale + mOperation.moveY * mOperation.scale; 
		point2Y = point2Y * mOperation.scale + mOperation.moveY * mOperation.scale; 
		point3Y = point3Y * mOperation.scale + mOperation.moveY * mOperation.scale; 
		
		// The stroke is multiplied by scale, so a width of 3 at scale 2 draws 6 pixels wide.
		paint.setStrokeWidth(params.strokeWidth * mOperation.scale);
		canvas.drawLine(point1X, point1Y, point2X, point2Y, paint);
		canvas.drawLine(point2X, point2Y, point3X, point3Y, paint);
		canvas.drawLine(point1X, point1Y, point3X, point3Y, paint);
	}

	@Override
	public void drawWithBoarder(Canvas canvas) {
		// The border paint is widened to 10 for the vertex dots and set back to BOARD_WIDTH at the
		// end, so later uses see that width again.
		boarderPaint.setStrokeWidth(10);
		
		float point1X = point1.x + transformation.vector.x;
		float point1Y = point1.y + transformation.vector.y;
		float point2X = point2.x + transformation.vector.x;
		float point2Y = point2.y + transformation.vector.y;
		float point3X = point3.x + transformation.vector.x;
		float point3Y = point3.y + transformation.vector.y;
		
		//换算成屏幕坐标
		point1X = point1X * mOperation.scale + mOperation.moveX * mOperation.scale;
		point2X = point2X * mOperation.scale + mOperation.moveX * mOperation.scale;
		point3X = point3X * mOperation.scale + mOperation.moveX * mOperation.scale;
		point1Y = point1Y * mOperation.scale + mOperation.moveY * mOperation.scale;
		point2Y = point2Y * mOperation.scale + mOperation.moveY * mOperation.scale;
		point3Y = point3Y * mOperation.scale + mOperation.moveY * mOperation.scale;
		
		// Edges use paint at whatever stroke width it last had, because unlike draw this method
		// does not set it.
		canvas.drawLine(point1X, point1Y, point2X, point2Y, paint);
		canvas.drawLine(point2X, point2Y, point3X, point3Y, paint);
		canvas.drawLine(point1X, point1Y, point3X, point3Y, paint);
		canvas.drawPoint(point1X, point1Y, boarderPaint);
		canvas.drawPoint(point2X, point2Y, boarderPaint);
		canvas.drawPoint(point3X, point3Y, boarderPaint);
		boarderPaint.setStrokeWidth(BOARD_WIDTH);
	}

	@Override
	public void onDrawing(MotionEvent event) {
		// Each move recomputes point2 and point3 from the raw event position, while point1 stays
		// where setPoint1 put it.
		setPoint2(event.getX(), event.getY());
	}

	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		return null;
	}
	


}
