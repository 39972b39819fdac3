/*
 * Models an ellipse fitted inside the box spanned by two corners: point1 from the first touch and
 * point2 from the drag. Every method first sorts the corners into left, right, top and bottom, so
 * the points may lie in any order. The move offset transformation.vector is added for drawing,
 * hit-testing and the base point, but not in toXml. toXml and the static parseFromXml exchange an
 * ellipse element whose cx, cy, rx and ry attributes carry the box's left, top, right and bottom
 * edges rather than a centre and radii.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Ellipse extends PaintDrawer {
	/**
	 * Initial size set by setPoint1, so a fresh ellipse has a 5 by 5 box before the first drag.
	 */
	private static final float DEFAULT_WIDTH = 5;
	private static final float DEFAULT_HEIGHT = 5;
	private Point point1 = new Point();
	private Point point2 = new Point();
	
	/**
	 * 设置椭圆上的点1
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @note 当设置点1时，会设置点2为默认工作状态
	 */
	public void setPoint1(float x, float y) {
		point1.x = x;
		point1.y = y;
		// Example: setPoint1(100, 40) puts point2 at (105, 45).
		point2.x = x+Ellipse.DEFAULT_WIDTH;
		point2.y = y+Ellipse.DEFAULT_HEIGHT;
	}

	/**
	 * 设置椭圆上的点2
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public void setPoint2(float x, float y) {
		point2.x = x;
		point2.y = y;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		float right, left, top, bottom;
		// Sorting keeps the RectF well-formed: with point1 (50,10) and point2 (20,30) the box is
		// left 20, right 50, top 10, bottom 30.
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			left = point1.x;
			right = point2.x;
		}
		if (point1.y > point2.y) {
			bottom = point1.y;
			top = point2.y;
		} else {
			bottom = point2.y;
			top = point1.y;
		}
		left += transformation.vector.x;
		right += transformation.vector.x;
		top += transformation.vector.y;
		bottom += transformation.vector.y;
		RectF oval = new RectF(left, top, right, bottom);  
		canvas.drawOval(oval, paint);  
	}
	/**
	 * 图形高亮,会根据线条是否有效,选择不同的矩形框大小.
	 * @param canvas 画笔工具
	 */
	@Override
	public void drawWithBoarder(Canvas canvas) {
		float right, left, top, bottom;
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			left = point1.x;
			right = point2.x;
		}
		if (point1.y > point2.y) {
			bottom = point1.y;
			top = point2.y;
		} else {
			bottom = point2.y;
			top = point1.y;
		}
		left+=transformation.vector.x;
		right+=transformation.vector.x;
		top+=transformation.vector.y;
		bottom+=transformation.vector.y;		
		RectF oval = new RectF(left, top, right, bottom);
		canvas.drawOval(oval, paint); // 画出图形本身
		// The outline box grows by 2 on each side, plus half the stroke width when isSolid() is
		// false, so it clears the stroked edge.
		if (isSolid()) {
			oval.left = left-2;
			oval.top = top-2;
			oval.right = right+2;
			oval.bottom = bottom+2;
		} else {
			oval.left = left-2-getStrokeWidth()/2;
			oval.top = top-2-getStrokeWidth()/2;
			oval.right = right+2+getStrokeWidth()/2;
			oval.bottom = bottom+2+getStrokeWidth()/2;
		}
		canvas.drawOval(oval, boarderPaint); // 画出图形轮廓
	}
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#toXml()
	 */
	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		float right, left, top, bottom;
		// The written edges omit transformation.vector, so the message holds the position before
		// any move.
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			left = point1.x;
			right = point2.x;
		}
		if (point1.y > point2.y) {
			bottom = point1.y;
			top = point2.y;
		} else {
			bottom = point2.y;
			top = point1.y;
		}
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		result.append("\t\t<ellipse id=\"" + getId() + "\" ");
		// cx and cy hold left and top, rx and ry hold right and bottom; parseFromXml reads them
		// back into point1 and point2 the same way.
		result.append("cx=\"" + left + "\" ");
		result.append("cy=\"" + top + "\" ");
		result.append("rx=\"" + right + "\" ");
		result.append("ry=\"" + bottom + "\" ");
		result.append("style=\"");
		result.append(params.toString() + '"');
		result.append("/>\n");
		result.append("\t</x>\n");
		result.append("</message>\n");
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#parseFromXml(java.lang.String)
	 */
	@Override
	public void parseFromXml(String xml){
		
	}
	
	/**
	 * 以解析出椭圆对象
	 * @param content 内容节点
	 * @return 椭圆对象
	 */
	public static Ellipse parseFromXml(Node content) {
		// getNamedItem returns null for a missing attribute, which throws NullPointerException
		// here; malformed numbers throw NumberFormatException.
		Ellipse ellipse = new Ellipse();
		NamedNodeMap attributes = content.getAttributes();
		Node attribute = attributes.getNamedItem("id");
		ellipse.setId(Long.parseLong(attribute.getNodeValue()));
		attribute = attributes.getNamedItem("cx");
		// The parsed corners are stored as given; since every reader sorts them, either order
		// works.
		ellipse.point1.x = Float.parseFloat(attribute.getNodeValue());
		attribute = attributes.getNamedItem("cy");
		ellipse.point1.y = Float.parseFloat(attribute.getNodeValue());	
		attribute = attributes.getNamedItem("rx");
		ellipse.point2.x = Float.parseFloat(attribute.getNodeValue());
		attribute = attributes.getNamedItem("ry");
		ellipse.point2.y = Float.parseFloat(attribute.getNodeValue());
		attribute = attributes.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(attribute.getNodeValue());
		ellipse.setPaintParam(param);
		return ellipse;		
	}
	/**
	 * 获得图形边界的左上角坐标点
	 * @return 左上角坐标点
	 */
	public Point getLeftTop() {
		// Builds a new Point from the box's smallest x and y plus the move offset; getBasePoint
		// returns this.
		Point leftTop = new Point();
		if (point1.x < point2.x) {
			leftTop.x = point1.x;
		} else {
			leftTop.x = point2.x;
		}
		if (point1.y < point2.y) {
			leftTop.y = point1.y;
		} else {
			leftTop.y = point2.y;
		}
		leftTop.x+=transformation.vector.x;
		leftTop.y+=transformation.vector.y;
		return leftTop;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#isPointContained(com.lorredor.paint.Point)
	 */
	@Override
	public boolean isPointContained(Point point) {
		// The hit test uses the sorted, moved bounding box rather than the ellipse curve, so the
		// box corners also count as hits.
		float right, left, top, bottom;
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			left = point1.x;
			right = point2.x;
		}
		if (point1.y > point2.y) {
			bottom = point1.y;
			top = point2.y;
		} else {
			bottom = point2.y;
			top = point1.y;
		}
		left+=transformation.vector.x;
		right+=transformation.vector.x;
		top+=transformation.vector.y;
		bottom+=transformation.vector.y;
		/* 当默认detectorWidth大于图形本身时, 调整边界大小 */
		float detectorWidth = 30;
		float detectorHeight = 30;
		// A span under 30 is widened by 15 on each side: a flat ellipse from y 100 to 104 is hit
		// from y 85 to 119.
		if (right-left < detectorWidth) {
			right += detectorWidth/2;
			left -= detectorWidth/2;
		}
		if (bottom-top < detectorHeight) {
			top -= detectorHeight/2;
			bottom += detectorHeight/2;
		}
		if (point.x < left)
			return false;
		if (point.x > right)
			return false;
		if (point.y < top)
			return false;
		if (point.y > bottom)
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#getAttributeString(com.lorredor.paint.Point, com.lorredor.paint.Vector)
	 */
	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		float right, left, top, bottom;
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			left = point1.x;
			right = point2.x;
		}
		if (point1.y > point2.y) {
			bottom = point1.y;
			top = point2.y;
		} else {
			bottom = point2.y;
			top = point1.y;
		}
		// The box's offset from basePoint lets it be relocated to basePoint plus vector while
		// keeping its width and height.
		float xOffset = left-basePoint.x;
		float yOffset = top-basePoint.y;
		// With left 10, right 50, basePoint.x 10 and vector.x 5, the new left is 15 and the new
		// right 55, keeping the width of 40.
		left = basePoint.x+vector.x;
		top = basePoint.y+vector.y;
		right = right-xOffset+vector.x;
		bottom = bottom-yOffset+vector.y;
		
		StringBuffer result = new StringBuffer();
		result.append("\t\t\t<attribute name=\"cx\">" + left + "</attribute>\n");
		result.append("\t\t\t<attribute name=\"cy\">" + top + "</attribute>\n");	
		result.append("\t\t\t<attribute name=\"rx\">" + right + "</attribute>\n");	
		result.append("\t\t\t<attribute name=\"ry\">" + bottom + "</attribute>\n");
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#onDrawing(android.view.MotionEvent)
	 */
	@Override
	public void onDrawing(MotionEvent event) {
		// Raw event coordinates are used, with no conversion through mOperation.
		setPoint2(event.getX(), event.getY());
	}
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#getBasePoint()
	 */
	@Override
	public Point getBasePoint() {
		return getLeftTop();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#onScaled(android.view.MotionEvent)
	 */
	@Override
	public void onScaled(MotionEvent envet) {}
}
