/*
 * Holds a straight segment as two endpoints in canvas space (touch positions with the pan and zoom
 * of mOperation removed), plus a per-shape translation in transformation.vector. setPoint1 places
 * the start with a short default segment, and onDrawing drags the second endpoint. Drawing, hit
 * testing and getLeftTop add the translation to the stored points, and only the draw methods then
 * apply pan and zoom. toXml and parseFromXml(Node) carry the stored endpoints, while
 * getAttributeString supplies the moved bounding box for Move.toXml.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Line extends PaintDrawer{
    /**
     * Added to both coordinates in screen units before conversion, so a new segment is never
     * zero-length; at scale 2 it becomes 2.5 stored units.
     */
    private final float DEFAULT_LINE_LENGTH = 5.0f;
    
    public Line() {
       point1 = new Point();
       point2 = new Point();
    }

    /**
     * Both endpoints are first set in screen units, point2 down and right of point1, and only then
     * converted together.
     */
    public void setPoint1(float x, float y){
        point1.x = x;       
        point1.y = y;
        
        
        point2.x = x + DEFAULT_LINE_LENGTH;
        point2.y = y + DEFAULT_LINE_LENGTH;
	
	    // Turns touch coordinates into stored ones with the shared pan and zoom, e.g. scale 2,
	    // moveX 10, x 50 gives 50/2 - 10 = 15, which draw maps back to (15 + 10) * 2 = 50.
	    point1.x = point1.x / mOperation.scale - mOperation.moveX;
	    point1.y = point1.y / mOperation.scale - mOperation.moveY;
	    point2.x = point2.x / mOperation.scale - mOperation.moveX;
	    point2.y = point2.y / mOperation.scale - mOperation.moveY;    
    }
    /**
     * Only the second endpoint changes, using the same conversion as setPoint1, so both points
     * share one space.
     */
    public void setPoint2(float x, float y){
	    point2.x = x / mOperation.scale - mOperation.moveX;
	    point2.y = y / mOperation.scale - mOperation.moveY;
    }
    
    /**
     * Either endpoint may be the left or top one, which is why the box-based methods sort them
     * first.
     */
    private  Point point1,point2;
    
    @Override
    public String getAttributeString(Point basePoint, Vector vector) {
		float left,right,top,bottom;
        if(point1.x > point2.x){
            right = point1.x;
            left = point2.x;
        }else{
            right = point2.x;
            left = point1.x;
        }
        if (point1.y > point2.y) {
            bottom = point1.y;
            top = point2.y;
        }else{
            bottom = point2.y;
            top = point1.y;
        }
        
        // The gap between basePoint and the near edges is removed from the far edges, so they
        // shift as far as the near ones; e.g. points (10,20) and (40,60) with basePoint (10,20)
        // and vector (5,5) give 15, 25, 45, 65.
        float deltaX1 = left - basePoint.x;
        float deltaY1 = top - basePoint.y;
        
        left = basePoint.x + vector.x;
        top = basePoint.y + vector.y;
        
        right = right - deltaX1 + vector.x;
        bottom = bottom - deltaY1 + vector.y;
        
		StringBuffer sb = new StringBuffer();
		sb.append("\t\t\t<attribute name=\"x1\">" + left + "</attribute>\n");
		sb.append("\t\t\t<attribute name=\"y1\">" + top + "</attribute>\n");
		sb.append("\t\t\t<attribute name=\"x2\">" + right + "</attribute>\n");
		sb.append("\t\t\t<attribute name=\"y2\">" + bottom + "</attribute>\n");
		return sb.toString();
	}

	@Override
	public void onDrawing(MotionEvent event) {
		setPoint2( event.getX(), event.getY() );
	}

	@Override
	public void onScaled(MotionEvent envet) {

	}

	@Override
	public String toXml() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<message id=\"\" to=\"\" from=\"\">\n");
			buffer.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
				buffer.append("\t\t<line id=\"" + getId() + "\" ");
					buffer.append("x1=\"" + point1.x + "\" ");
					buffer.append("y1=\"" + point1.y + "\" ");
					buffer.append("x2=\"" + point2.x + "\" ");
					buffer.append("y2=\"" + point2.y + "\" ");
					buffer.append("style=\"" + (params.toString()) + "\"");
				buffer.append("/>\n");
			buffer.append("\t</x>\n");
		buffer.append("</message>\n");
		return buffer.toString();
	}

	@Override
	public void parseFromXml(String xml) {
	}

	/**
	 * Every attribute read here must be present and numeric: for a missing one getNamedItem
	 * returns null and getNodeValue throws, and a bad number throws NumberFormatException.
	 */
	public static Line parseFromXml(Node node) {
		
		Line line = new Line();
		
		NamedNodeMap namedNodeMap = node.getAttributes();
		
		Node nodeItem = namedNodeMap.getNamedItem("id");
		
		line.setId(Long.parseLong(nodeItem.getNodeValue()));

		nodeItem = namedNodeMap.getNamedItem("x1");
		line.point1.x = Float.parseFloat(nodeItem.getNodeValue());
		
		nodeItem = namedNodeMap.getNamedItem("y1");
		line.point1.y = Float.parseFloat(nodeItem.getNodeValue());
		
		nodeItem = namedNodeMap.getNamedItem("x2");
		line.point2.x = Float.parseFloat(nodeItem.getNodeValue());
		
		nodeItem = namedNodeMap.getNamedItem("y2");
		line.point2.y = Float.parseFloat(nodeItem.getNodeValue());
		
		nodeItem = namedNodeMap.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(nodeItem.getNodeValue());
		
		line.setPaintParam(param);
		return line;
	}

	@Override
	public boolean isPointContained(Point point) {
		float left, right, top, bottom;
		if (point1.x > point2.x) {
			right = point1.x;
			left = point2.x;
		} else {
			right = point2.x;
			left = point1.x;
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

		// widen very thin bounds so near-horizontal or near-vertical lines can still be hit
		if (right - left < 30) {
			right += 15;
			left -= 15;
		}
		// E.g. a segment from (0,50) to (100,50) keeps its x range 0..100, while its y range grows
		// to 35..65.
		if (bottom - top < 30) {
			top -= 15;
			bottom += 15;
		}

		if (point.x < left || point.x > right || point.y < top
				|| point.y > bottom)
			return false;

		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		float x1 = point1.x + transformation.vector.x;
		float y1 = point1.y + transformation.vector.y;
		float x2 = point2.x + transformation.vector.x;
		float y2 = point2.y + transformation.vector.y;
		paint.setStrokeWidth(params.strokeWidth*mOperation.scale);
		
		x1 = x1*mOperation.scale + mOperation.moveX*mOperation.scale;
		x2 = x2*mOperation.scale + mOperation.moveX*mOperation.scale;
		y1 = y1*mOperation.scale + mOperation.moveY*mOperation.scale;
		y2 = y2*mOperation.scale + mOperation.moveY*mOperation.scale;
		
		canvas.drawLine(x1, y1, x2, y2, paint);
		
	}
	
	@Override
	public void drawWithBoarder(Canvas canvas) {
		boarderPaint.setStrokeWidth(10);
		float x1 = point1.x + transformation.vector.x;
		float y1 = point1.y + transformation.vector.y;
		float x2 = point2.x + transformation.vector.x;
		float y2 = point2.y + transformation.vector.y;
		x1 = x1*mOperation.scale + mOperation.moveX*mOperation.scale;
		x2 = x2*mOperation.scale + mOperation.moveX*mOperation.scale;
		y1 = y1*mOperation.scale + mOperation.moveY*mOperation.scale;
		y2 = y2*mOperation.scale + mOperation.moveY*mOperation.scale;
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawPoint(x1, y1, boarderPaint);
		canvas.drawPoint(x2, y2, boarderPaint);
		boarderPaint.setStrokeWidth(BOARD_WIDTH);
		
	}

	/**
	 * Smallest x and y of the endpoints plus the translation; getBasePoint returns it, and Move
	 * measures offsets from it.
	 */
	public Point getLeftTop(){
		Point leftTop = new Point();
        if(point1.x < point2.x){
            leftTop.x = point1.x;
        }else{
            leftTop.x = point2.x;
        }
        if (point1.y < point2.y) {
            leftTop.y = point1.y;
        }else{
            leftTop.y = point2.y;
        }
		leftTop.x += transformation.vector.x;
		leftTop.y += transformation.vector.y;
        return leftTop;
    }

	@Override
	public Point getBasePoint() {
	    return getLeftTop();
    }
}
