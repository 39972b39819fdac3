/*
 * Holds one text item on the board. Characters go into a buffer where '\b' separates lines, and
 * the text is anchored at point1 and shifted by the transformation's vector. computeTextRect
 * measures the lines with the paint to set width and height. isPointContained uses that size for
 * hit testing, and both draw methods use it as their clip box. toXml writes the anchor, font style
 * and escaped content inside a message envelope, and the static parseFromXml rebuilds an item from
 * such an element and measures it at once.
 */
package com.lorredor.paint;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 文字输入框，支持并且显示多行文字输入 而且能够绘制边框，
 * 当与XML结合的时候只需要一个参考点。
 */
public class Text extends PaintDrawer{
	private final int DEFAULT_WIDTH = 300;
	private final int DEFAULT_HEIGHT = 150;
	private final int LINE_SPACE = 8;//行间距8个像素
	//文字实际占用的宽度和高度，由computeTextRect计算
	private float width = 0f;
	/**
	 * Both start at 0 and only change in computeTextRect, so until it runs isPointContained
	 * matches just the shifted anchor and draw clips to a 2-by-2 pixel box.
	 */
	private float height = 0f;
	
	//文字输出的内容
	private StringBuffer textContent = null;
	//文字输入框的初始点
	private Point point1 = null;
	
	public Text(){
		super();
		textContent = new StringBuffer();
		point1 = new Point();
	}
	
	public Text(int xCoor , int yCoor){
		super();
		textContent = new StringBuffer();
		point1 = new Point();
		point1.x = xCoor;
		point1.y = yCoor;
	}
	
	/**
	 * Adds the vector to the base point and formats each coordinate as a float, so base (10, 20)
	 * with vector (5, -3) gives x 15.0 and y 17.0.
	 */
	public String getAttributeString(Point basePoint , Vector vector){
		float xCoor = basePoint.x + vector.x;
		float yCoor = basePoint.y + vector.y;
		
		StringBuffer result = new StringBuffer();

		result.append("\t\t\t<attribute name=\"x\">" + xCoor + "</attribute>\n" );
		result.append("\t\t\t<attribute name=\"y\">" + yCoor + "</attribute>\n" );
		
		return result.toString();
	}

	@Override
	public void onDrawing(MotionEvent event) {
		
	}

	/**
	 * Writes point1 as stored, without adding the transformation vector, and puts the escaped
	 * content between the text tags.
	 */
	public String toXml(){
		StringBuffer result = new StringBuffer();
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("	<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		result.append("		<text id=\"" + this.getId() + "\" ");
		result.append("x=\"" + point1.x + "\" ");
		result.append("y=\"" + point1.y + "\" ");
		
		result.append("style=\"");
		
		result.append(this.params.toFontSizeString()+'\"');
		result.append(">");
		// trim also strips '\b', which sorts below the space character, so "hi\b" is written as
		// "hi".
		result.append(escapeXmlText(textContent.toString().trim()));//如果尾部有空格的话那么就去除掉，不显示空格
		result.append("		</text>\n");
		result.append("	</x>\n");
		result.append("</message>\n");
		return result.toString();
	}

	/**
	 * This replaces &, < and > with entities, so "a<b" becomes "a&lt;b". Quotes are kept, which is
	 * valid in element content.
	 */
	private static String escapeXmlText(String value){
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0 ; i < value.length() ; ++i){
			char c = value.charAt(i);
			switch(c){
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void parseFromXml(String xml) {
		
	}
	
	/**
	 * Each of id, x, y and style must be present, because getNamedItem returns null for a missing
	 * one and getNodeValue is then called on it; a non-numeric id or coordinate throws
	 * NumberFormatException.
	 */
	public static Text parseFromXml(Node content){
		Text text = new Text();
		NamedNodeMap attributes = content.getAttributes();
		Node attribute = attributes.getNamedItem("id");
		text.setId(Long.parseLong(attribute.getNodeValue()));
		
		attribute = attributes.getNamedItem("x");
		text.point1.x = Float.parseFloat(attribute.getNodeValue());
		
		attribute = attributes.getNamedItem("y");
		text.point1.y = Float.parseFloat(attribute.getNodeValue());
		
		PaintParam param = PaintParam.parseToFontParam(attributes.getNamedItem("style").getNodeValue());
		text.setPaintParam(param);
		
		// getTextContent returns the content with entities already resolved, so text escaped by
		// toXml comes back as typed; measuring must follow this call because computeTextRect reads
		// the buffer.
		text.inputText(content.getTextContent());
		//不为了显示，只是为了把选中的范围确定
		text.computeTextRect();
		
		return text;
		
	}
	
	@Override
	public boolean isPointContained(Point point) {
		float left = point1.x;
		float top = point1.y;
		float right = left + width;
		float bottom = top + height;
		//根据向量进行平移修正
		left += transformation.vector.x;
		right += transformation.vector.x;
		top += transformation.vector.y;
		bottom += transformation.vector.y;
		// Edges count as inside and the scales are not applied, so with point1 (100, 50), width
		// 40, height 20 and vector (10, 0) a point matches for x in 110..150 and y in 50..70.
		if((point.x < left || point.x > right )||(point.y < top || point.y > bottom)){
			return false;
		}
		return true;
	}
	
	/**
	 * 追加文字，各行之间以\b分隔
	 * @param text 追加的文字
	 */
	public void inputText(String text){
		this.textContent.append(text);
	}
	
	/**
	 * 追加一个字符
	 * @param text 追加的字符
	 */
	public void inputText(char text){
		this.textContent.append(text);
	}
	
	/**
	 * 删除最后面的一个字符，如果结尾是"&10"则删除最后3个字符
	 */
	public void deleteChar(){
		String content = textContent.toString();
		int length = content.length();
		
		if(length == 0){
			return;
		}
		
		if(content.endsWith("&10")){
			textContent.delete(length - 3, length);
		}else {
			textContent.deleteCharAt(length - 1);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		float left = point1.x + transformation.vector.x;
		float top = point1.y + transformation.vector.y;
		float right = left + width * transformation.widthScale + 2;//+2这个作为余量
		float bottom = top + height * transformation.heightScale + 2;
		canvas.clipRect(left , top , right , bottom );
		
		//画笔的左边位置
		left += 2;
		top += 2;
		String[] contents = textContent.toString().split("\b");
		int length = contents.length;
		
		for(int i = 0 ; i < length ; ++i){
			// Baselines step by the text size, not by LINE_SPACE: with an inset top of 52 and a
			// text size of 20, lines sit at 72, 92 and so on.
			int tmpTop = (int) (top + (i + 1) * paint.getTextSize());
			canvas.drawText(contents[i], left, tmpTop, paint);
		}
		canvas.restore();
	}

	

	@Override
	public void drawWithBoarder(Canvas canvas) {
		canvas.save();
		float left = point1.x + transformation.vector.x;
		float top = point1.y + transformation.vector.y;
		float right = left + width * transformation.widthScale + 2;//+2这个作为余量
		float bottom = top + height * transformation.heightScale + 2;
		canvas.clipRect(left , top , right , bottom );
		
		//画笔的左边位置
		left += 2;
		top += 2;
		String[] contents = textContent.toString().split("\b");
		int length = contents.length;
		
		
		for(int i = 0 ; i < length ; ++i){
			int tmpTop = (int) (top + (i + 1) * paint.getTextSize());
			canvas.drawText(contents[i], left, tmpTop, paint);
		}
		
		// The border starts 2 pixels inside the clip's left and top edges, while right and bottom
		// are still the clip edges computed above.
		left = point1.x + transformation.vector.x + 2;
		top = point1.y + transformation.vector.y + 2;
		
		//画出来控制的矩形
		canvas.drawRect(left, top , right , bottom , boarderPaint);
		canvas.restore();
	}
	
	/**
	 * 计算文字的实际位置占用，
	 * 没有考虑换行符号占用的行
	 */
	public void computeTextRect(){
		// Splitting on '\b' drops trailing empty lines, and an empty buffer still yields one empty
		// line.
		String[] contents = textContent.toString().split("\b");
		int length = contents.length;
		Rect rect = new Rect();
		for(int i = 0 ; i < length ; ++i){
			paint.getTextBounds(contents[i], 0, contents[i].length(), rect);
			int textWidth = rect.width();
			if(textWidth > width){
				width = textWidth;
			}
			height += rect.height() ;
		}
		//加上每行的行间距和半行的余量
		height += length * LINE_SPACE + rect.height() / 2;
		width += 5;
	}

	@Override
	public Point getBasePoint() {
		Point basePoint = new Point();
		basePoint.x = point1.x + transformation.vector.x;
		basePoint.y = point1.y + transformation.vector.y;
		return basePoint;
	}

	@Override
	public void onScaled(MotionEvent envet) {
		
	}



}
