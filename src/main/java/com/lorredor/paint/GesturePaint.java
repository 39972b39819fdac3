/*
 * Records a freehand stroke as a list of world-coordinate points and tracks its bounding box for
 * hit-testing and highlighting. onDrawing converts each touch to world coordinates and hands it to
 * addPoint, which drops points that continue a straight line. draw rebuilds a smoothed path from
 * the list with quadratic curves and maps it to the screen through mOperation and
 * transformation.vector. toXml writes the points as a path d string from M to Z, and the static
 * parseFromXml rebuilds a stroke by splitting such a string at L separators and replaying each
 * point through addPoint.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

import com.lorredor.util.LogUtility;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GesturePaint extends PaintDrawer{
	final private String TAG = "Pencil";
	/**
	 * Minimum step, in world units on either axis, before draw adds a curve segment; smaller moves
	 * are folded into later segments.
	 */
	private static final float TOUCH_TOLERANCE = 4f;
	private ArrayList<Point> pointList = new ArrayList<Point>(); // 链表保存坐标点数据
	/**
	 * The constructor starts the bounds inverted at plus and minus Float.MAX_VALUE, so the first
	 * added point sets all four edges.
	 */
	private Point topLeft = new Point(); // 整个图形的左上角点坐标
	private Point rightBottom = new Point();
	
	public GesturePaint(){
		topLeft.x = Float.MAX_VALUE;
		topLeft.y = Float.MAX_VALUE;
		rightBottom.x = -Float.MAX_VALUE;
		rightBottom.y = -Float.MAX_VALUE;
	}
	
	/**
	 * 将点坐标添加到集合中,当两点构成直线时,不会记录斜率相同的点以保证集合的长度, 会根据移动量动态更新图形边界
	 */
	public void addPoint(float x, float y) {
		// The bounds take in every point passed here, including one that is later dropped as
		// collinear.
		if (topLeft.x > x) // 更新图形边界
			topLeft.x = x;
		if (topLeft.y > y)
			topLeft.y = y;
		if (rightBottom.x < x)
			rightBottom.x = x;
		if (rightBottom.y < y)
			rightBottom.y = y;
		int size = pointList.size(); // 集合大小
		Point point = new Point(x,y);
		// The first two points are always kept, since the slope check needs two earlier points.
		if (size <= 1) {
			pointList.add(point);
		} else {
			/* 当新增的点与倒数2点在同一直线时,删除倒数1点,
			 * 之后总是记录新增的点 */
			Point last = pointList.get(size-1);
			Point secondLast = pointList.get(size-2);
			float slopeBF = getSlope(last, secondLast);
			float slopeBE = getSlope(last, point);
			// Exact float equality, so only a perfectly straight continuation is merged: with
			// (0,0) and (1,1) stored, adding (2,2) gives slope 1 both ways, so (1,1) is removed
			// and the list holds (0,0),(2,2).
			if (slopeBF == slopeBE) {
				pointList.remove(size-1);
			}
			pointList.add(point);
		}
	}
	
	/**
	 * 获取两点斜率
	 * @param before
	 * @param later
	 * @return 两点斜率
	 */
	private float getSlope(Point before, Point later) {
		// A vertical pair, including two equal points, returns positive infinity, so two vertical
		// steps in a row compare equal and merge.
		final float slopeDenominator = before.x-later.x;
		if (slopeDenominator == 0) // 处理分母为0的情况
			return Float.POSITIVE_INFINITY;
		else
			return (before.y-later.y)/slopeDenominator;
	}
	
	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		// Only sx and sy are written, the start point moved by vector; the other points are not
		// listed.
		float startX = basePoint.x + vector.x;
		float startY = basePoint.y + vector.y;
		StringBuffer result = new StringBuffer();
		result.append("\t\t\t<attribute name=\"sx\">" + startX + "</attribute>\n");
		result.append("\t\t\t<attribute name=\"sy\">" + startY + "</attribute>\n");	
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#onScaled(android.view.MotionEvent)
	 */
	@Override
	public void onScaled(MotionEvent envet) {}
	
	@Override
	public void onDrawing(MotionEvent event) {
		// Inverse of the mapping in draw, where screen x is (x+moveX)*scale.
		float x = event.getX()/mOperation.scale-mOperation.moveX;
		float y = event.getY()/mOperation.scale-mOperation.moveY;			
		addPoint(x, y);
	}
	
	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		result.append("\t\t<path id=\"" + getId() + "\" ");
		// An empty point list gives an empty d value.
		result.append("d=\"" + getPointsInStr() + "\" ");
		result.append("style=\"");
		result.append(params.toString() + '"');
		result.append("/>\n");
		result.append("\t</x>\n");
		result.append("</message>\n");
		return result.toString();
	}

	/**
	 * 获得关于坐标数据的内容字符串
	 * @return 坐标数据描述字符串
	 */
	private String getPointsInStr() {
		StringBuffer result = new StringBuffer();
		// The first point follows M directly as "x y "; later points come from Point.toString, and
		// getPointsByStr expects each point before the last to end in L.
		result.append('M'); // 表明是MoveTo指令
		int size = pointList.size();
		if (size >= 1) {
			Point point = pointList.get(0); // 第一个点是MoveTo,忽略字母M
			result.append(point.x + " " + point.y + " ");
			// 第一个点之后的所有点都是lineTo指令,因此可以省略字母
			for (int idx = 1; idx < size; idx ++) {
				point = pointList.get(idx);
				result.append(point.toString());
			}
			// getPointsByStr needs this Z to find the end of the final point.
			result.append('Z');
		} else {
			return "";
		}
		return result.toString();
	}
	
	@Override
	public void parseFromXml(String xml){
		
	}
	
	/**
	 * 将xml节点构成画笔对象
	 * @return 画笔
	 */
	public static GesturePaint parseFromXml(Node content) {
		// Replaying the points through addPoint recomputes the bounding box and merges collinear
		// points again.
		GesturePaint pencil = new GesturePaint();
		NamedNodeMap attributes = content.getAttributes();
		Node attribute = attributes.getNamedItem("id");
		pencil.setId(Long.parseLong(attribute.getNodeValue()));
		attribute = attributes.getNamedItem("d");
		getPointsByStr(attribute.getNodeValue(), pencil);
		attribute = attributes.getNamedItem("style");
		PaintParam param = PaintParam.parseFromString(attribute.getNodeValue());
		pencil.setPaintParam(param);
		return pencil;		
	}
	/**
	 * 从字符串中构建画笔中的点集合
	 * @param pointsInStr
	 */
	private static void getPointsByStr(String pointsInStr, GesturePaint pencil) {
		Point point;
		int idx, tmp;
		String sub;
		// The scan below stops when it reaches this last L; the text after it, up to Z, holds the
		// final point.
		final int lastLIndex = pointsInStr.lastIndexOf('L'); // 最后一个L的位置
		
		if (pointsInStr.length() == 0) {
			return; // 字符串解析出错
		}
		// The first point lies between the leading M (either case) and the first L; without an L
		// no points are added.
		if (pointsInStr.charAt(0) == 'M' || pointsInStr.charAt(0) == 'm') {
			idx = pointsInStr.indexOf('L', 0);
			if (idx == -1) {
				return; // 字符串解析出错
			}
			tmp = idx+1;
			// 点坐标已经转化后的字符串
			sub = pointsInStr.substring(1, idx);
			point = parsePoint(sub);
			if (point != null)
				pencil.addPoint(point.x, point.y);
		} else {
			return; // 字符串解析出错
		}
		// Each pass reads the text between one L and the next. For "M1 2L3 4L5 6Z" the first point
		// read is (1,2), the loop reads (3,4), and (5,6) is read after it.
		while (idx != lastLIndex) {
			idx = pointsInStr.indexOf('L', tmp);
			sub = pointsInStr.substring(tmp, idx);
			point = parsePoint(sub);
			if (point != null)
				pencil.addPoint(point.x, point.y);
			tmp = idx+1;
		}
		// 读取Z之前的最后一个坐标
		idx = pointsInStr.indexOf('Z', tmp);
		// Without a Z the points read so far are kept and the last one is dropped.
		if (idx == -1) {
			return; // 字符串解析出错
		}
		sub = pointsInStr.substring(tmp, idx);
		point = parsePoint(sub);
		if (point != null)
			pencil.addPoint(point.x, point.y);
	}
	
	/**
	 * 解析字符串以构成点的坐标内容
	 * @param content 点坐标的字符串
	 * @return Point点坐标
	 */
	private static Point parsePoint(String content) {
		final Point point = new Point();
		// Splits at the first space; the y part keeps that space, which Float.parseFloat ignores.
		// Text without a space, or with a bad number, gives null and that point is skipped.
		final int idx = content.indexOf(' ');
		if (idx == -1) {
			return null; // 解析错误
		}
		String x = content.substring(0, idx);
		String y = content.substring(idx);
		try {
			point.x = Float.parseFloat(x);
			point.y = Float.parseFloat(y);
		} catch (NumberFormatException e) {
			return null; // 解析错误
		}
		return point;
	}
	@Override
	public boolean isPointContained(Point point) {
		float right, left, top, bottom;
		// Bounds are shifted by the move offset and compared in world coordinates, unscaled.
		left = topLeft.x+transformation.vector.x;
		top = topLeft.y+transformation.vector.y;
		right = rightBottom.x+transformation.vector.x;
		bottom = rightBottom.y+transformation.vector.y;
		/* 当默认detectorWidth大于图形本身时, 调整边界大小 */
		float detectorWidth = 30;
		float detectorHeight = 30;
		// A thin stroke gets a box at least 30 across: a horizontal line at y 50 is hit from y 35
		// to 65.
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
		if (point.y < top)
			return false;
		if (point.x > right)
			return false;
		if (point.y > bottom)
			return false;
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		int size = pointList.size();
		// At least two points are needed; a single point draws nothing.
		if (size >= 2) {
			Point point = pointList.get(0);
			Path path = new Path();
			LogUtility.LOGI(TAG, "the first point is (" + point.x + "," + point.y + ")");
			// Each point maps to the screen as (p+move)*scale; transformation.vector is added
			// later by offsetting the whole path.
			path.moveTo((point.x+mOperation.moveX)*mOperation.scale, (point.y+mOperation.moveY)*mOperation.scale);
			float mX = point.x;
			float mY = point.y;
			// Each inner point adds up to two curves, one toward its midpoint with the anchor (mX,
			// mY) and one toward the point itself. Each curve is added only if the step reaches
			// TOUCH_TOLERANCE on either axis, and the anchor advances only when a curve is drawn.
			for (int idx = 1; idx < size-1; idx++) {
				point = pointList.get(idx);
				Point midPoint = new Point();
				midPoint.x = (point.x+mX)/2;
				midPoint.y = (point.y+mY)/2;
				float dx = Math.abs(midPoint.x - mX);
				float dy = Math.abs(mY - midPoint.y);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					path.quadTo((mX+mOperation.moveX)*mOperation.scale, (mY+mOperation.moveY)*mOperation.scale,
							((mX+midPoint.x)/2+mOperation.moveX)*mOperation.scale, 
							((mY+midPoint.y)/2+mOperation.moveY)*mOperation.scale);
					mX = midPoint.x;
					mY = midPoint.y;
				}
				dx = Math.abs(point.x - mX);
				dy = Math.abs(mY - point.y);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					path.quadTo((mX+mOperation.moveX)*mOperation.scale, (mY+mOperation.moveY)*mOperation.scale,
							((mX+point.x)/2+mOperation.moveX)*mOperation.scale, 
							((mY+point.y)/2+mOperation.moveY)*mOperation.scale);
					mX = point.x;
					mY = point.y;
				}
			}
			// The path always ends exactly at the last stored point, whatever the tolerance
			// skipped.
			point = pointList.get(size-1); // 路径止于最后一点
			path.quadTo((mX+mOperation.moveX)*mOperation.scale, (mY+mOperation.moveY)*mOperation.scale,
					(point.x+mOperation.moveX)*mOperation.scale, (point.y+mOperation.moveY)*mOperation.scale);
			// The offset is scaled as well, because the path is already in screen units.
			path.offset(transformation.vector.x*mOperation.scale, transformation.vector.y*mOperation.scale);
			paint.setStrokeWidth(params.strokeWidth*mOperation.scale);
			canvas.drawPath(path, paint);
		}
	}
	
	@Override
	public void drawWithBoarder(Canvas canvas) {
		draw(canvas);
		// The box is the stroke's bounds widened by half the stroke width, then shifted and mapped
		// to the screen like the path.
		float left = (topLeft.x-getStrokeWidth()/2+transformation.vector.x+mOperation.moveX)*mOperation.scale;
		float top = (topLeft.y-getStrokeWidth()/2+transformation.vector.y+mOperation.moveY)*mOperation.scale;
		float right = (rightBottom.x+getStrokeWidth()/2+transformation.vector.x+mOperation.moveX)*mOperation.scale;
		float bottom = (rightBottom.y+getStrokeWidth()/2+transformation.vector.y+mOperation.moveY)*mOperation.scale;
		canvas.drawRect(left, top, right, bottom, boarderPaint);
	}
	@Override
	public Point getBasePoint() {
		Point startPoint = new Point();
		// ArrayList.get throws IndexOutOfBoundsException when no point has been recorded.
		startPoint.x = pointList.get(0).x;
		startPoint.y = pointList.get(0).y;
		startPoint.x += transformation.vector.x;
		startPoint.y += transformation.vector.y;
		return startPoint;
	}
}
