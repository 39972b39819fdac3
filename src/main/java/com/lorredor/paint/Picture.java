/*
 * Represents a picture on the whiteboard. setFilePath decodes a file through BitmapManager and
 * records its size. draw, drawWithBoarder and isPointContained all use the same box: topLeft moved
 * by the inherited transformation vector, stretched to the screen size when the decode reported a
 * large picture. toXml sends the pixels as Base64, while writeToStream stores only the file path,
 * and parseFromXml(Node) reads that second form back by reloading the file. toXml needs the
 * bitmap, so it cannot follow freeMemory.
 */
package com.lorredor.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;

import com.lorredor.util.BitmapManager;
import com.lorredor.util.LogUtility;
import com.lorredor.util.PublicConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Picture extends PaintDrawer{

	private final String TAG = "picture";
	private Bitmap drawedBitmap;
	
	private int width = 0;
	private int height = 0;
	private String filePath;
	/**
	 * Set on every decode; it decides whether draw, drawWithBoarder and isPointContained stretch
	 * the bitmap to the screen.
	 */
	private boolean isCompressed = false;
	
	/**
	 * Position before moving; each use adds transformation.vector on top.
	 */
	private Point topLeft = new Point();
	/**
	 * Result codes returned by setFilePath.
	 */
	public static final int ERR_PICTURE_NOT_EXIST = 1;
	public static final int ERR_LOW_MEMORY = 2;
	public static final int INSERT_PICTURE_SUCCESS = 3;
	private Matrix transMatrix = new Matrix();
	/**
	 * Only setBasePoint writes this; getBasePoint returns getTopLeft and does not read it.
	 */
	private Point basePoint = new Point();
	
	
	public void setBasePoint(float x, float y)
	{
		basePoint.x = x;
		basePoint.y = y;
	}
	/**
	 * Returns ERR_PICTURE_NOT_EXIST for a missing path or a directory, INSERT_PICTURE_SUCCESS when
	 * a bitmap decoded, and ERR_LOW_MEMORY when the file exists but getBitmap returned null.
	 * filePath is stored in every case, and width and height keep their old values on failure.
	 */
	public int setFilePath(String path)
	{
		int result = ERR_LOW_MEMORY;
		filePath = path;
		File file = new File(path);
		if(file.exists() && !file.isDirectory())
		{
			int[] decodeResult = new int[1];
			drawedBitmap = BitmapManager.getBitmap(path,decodeResult);
			// a large picture was scaled down while decoding, or is larger than the screen
			if(decodeResult[0] == BitmapManager.DECODE_RESULT_LARGE_PICTURE)
			{
				isCompressed = true;
			}else
			{
				isCompressed = false;
			}
			if(drawedBitmap != null)
			{
				width = drawedBitmap.getWidth();
				height = drawedBitmap.getHeight();
				LogUtility.LOGI(TAG, "the width is" + width + ",the height is " + height);
				result = INSERT_PICTURE_SUCCESS;
			}
			
		}else
		{
			result = ERR_PICTURE_NOT_EXIST;
		}
		
		
		return result;
	}
	public int getWidth()
	{
		return width;
	}
	public int getHeight()
	{
		return height;
	}
	
	public Point getTopLeft()
	{
		// A new point is returned, so changing it does not move the picture.
		Point tlPoint = new Point();
		tlPoint.x = topLeft.x + transformation.vector.x;
		tlPoint.y = topLeft.y + transformation.vector.y;
		return tlPoint;
	}
	
	
	public int getBitmapMemeroySize()
	{
		// Four bytes per pixel from the stored size, the same count getData allocates; a 100 x 50
		// picture gives 20000.
		return width * height * 4;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// The matrix is reused across draws, so without a reset each frame's scale and translation
		// would pile onto the last.
		transMatrix.reset();
		
		
		if(isCompressed)
		{
			// Each axis is stretched to fill the screen: a 2000-wide bitmap on a 1080-wide screen
			// gets 0.54 and is drawn 1080 wide. The scale comes before the translation so the
			// offset itself is not scaled.
			float  scaleX = (float)PublicConfig.screenWidth / width;
			float  scaleY = (float)PublicConfig.screenHeight / height;
			transMatrix.postScale(scaleX, scaleY);
			
		}
		transMatrix.postTranslate(transformation.vector.x + topLeft.x, transformation.vector.y + topLeft.y);
		canvas.drawBitmap(drawedBitmap, transMatrix, paint);
		
		canvas.restore();
	}

	@Override
	public void drawWithBoarder(Canvas canvas) {
		draw(canvas);
		
		// The border sits 2 pixels outside each edge: left and top move back by 2, so right and
		// bottom add the size plus 4.
		float tmpWidth = width;
		float tmpHeight = height;
		
		float left = topLeft.x + transformation.vector.x - 2;
		float top = topLeft.y + transformation.vector.y - 2;
		
		if(isCompressed)
		{
			float  scaleX = (float)PublicConfig.screenWidth / width;
			float  scaleY = (float)PublicConfig.screenHeight / height;
			tmpWidth = tmpWidth * scaleX;
			tmpHeight = tmpHeight * scaleY;
			
			LogUtility.LOGI(TAG, "the width is " + tmpWidth + ",the height is " + tmpHeight);
		}
	
		
		
		float right = left + tmpWidth + 4;
		float bottom = top + tmpHeight + 4;
		
		canvas.drawRect(left, top, right, bottom, boarderPaint);
	}

	@Override
	public void parseFromXml(String xmlString) {

	}

	@Override
	public String toXml() {
		// Embeds the full pixel buffer from getData, so the message grows with width times height.
		StringBuffer out = new StringBuffer();
		out.append("<message id=\"\" to=\"\" from=\"\">\n");
		out.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		out.append("\t\t<image id=\"" + getId() + "\" ");
		out.append("x=\"" + topLeft.x + "\" ");
		out.append("y=\"" + topLeft.y + "\" ");
		out.append("width=\"" + getWidth() + "\" ");
		out.append("height=\"" + getHeight() + "\" ");
	
		out.append(">\n");
		out.append("\t\t\t");
		out.append(getData());
		out.append('\n');
		out.append("\t\t</image>\n");
		out.append("\t</x>\n");
		out.append("</message>\n");
		return out.toString();
	}

	/**
	 * Writes the file path, escaped for XML, in place of pixel data. An IOException is printed and
	 * passed on, so the caller knows the stream may hold only the header.
	 */
	public void writeToStream(FileOutputStream fos) throws IOException {
		
		StringBuffer out = new StringBuffer();
		try {
			out.append("<message id=\"\" to=\"\" from=\"\">\n");
			out.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
			out.append("\t\t<image id=\"" + getId() + "\" ");
			out.append("x=\"" + topLeft.x + "\" ");
			out.append("y=\"" + topLeft.y + "\" ");
			out.append("width=\"" + getWidth() + "\" ");
			out.append("height=\"" + getHeight() + "\" ");
		
			out.append(">\n");
			out.append("\t\t\t");
			fos.write(out.toString().getBytes("UTF-8"));

			// the pixel data is not written; the file path is stored instead
			out = new StringBuffer();
			out.append('\n');
			out.append("\t\t</image>\n");
			out.append("\t\t<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">\n");
			out.append("\t\t\t<property name=\"filename\">");
			// A picture with no path writes an empty filename, which parseFromXml then cannot
			// reload.
			if(filePath == null)
			{
				out.append("");
			}else
			{
				out.append(TextUtils.htmlEncode(filePath));
			}
			
			out.append("\t\t\t</property>\n");
			out.append("\t\t</properties>\n");
			out.append("\t</x>\n");
			out.append("</message>\n");
			fos.write(out.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean isPointContained(Point point) {
		boolean isContained = false;
		float tmpWidth = width;
		float tmpHeight = height;
		
		if(isCompressed)
		{
			
			float  scaleX = (float)PublicConfig.screenWidth / width;
			float  scaleY = (float)PublicConfig.screenHeight / height;
			tmpWidth = tmpWidth * scaleX;
			tmpHeight = tmpHeight * scaleY;
		}
		
		float left = topLeft.x + transformation.vector.x;
		float top = topLeft.y + transformation.vector.y;
		float right = left + tmpWidth;
		float bottom = top + tmpHeight;
		
		// Points on an edge count as inside.
		if(point.x < left || point.y < top || point.x > right || point.y > bottom )
		{
			isContained = false;
		}else
		{
			isContained = true;
		}
		
		return isContained;
	}
	
	private String getData()
	{
		// copyPixelsToBuffer writes raw pixels; the buffer is sized from width and height, which
		// setFilePath takes from this same bitmap.
		ByteBuffer bbuffer = ByteBuffer.allocate(width * height * 4);
		drawedBitmap.copyPixelsToBuffer(bbuffer);
		return Base64.encodeToString(bbuffer.array(),Base64.DEFAULT);
	}

	@Override
	public Point getBasePoint() {
		return getTopLeft();
	}
	

	@Override
	public String getAttributeString(Point basePoint, Vector vector) {
		
		float left = basePoint.x + vector.x;
		float top = basePoint.y + vector.y;
		
		LogUtility.LOGI("devlog", "the left is " + left + ",the top is " + top);
		StringBuffer out = new StringBuffer();
		
		out.append("\t\t\t<attribute name=\"x\">" + left + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"y\">" + top + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"width\">" + getWidth() + "</attribute>\n");
		out.append("\t\t\t<attribute name=\"height\">" + getHeight() + "</attribute>\n");
		return out.toString();
	}
	
	/**
	 * Walks the child elements: "image" supplies the id, position and size, and "properties"
	 * supplies the file to load. setFilePath then replaces width and height with the decoded size.
	 * Returns null when no file was found or the decode failed.
	 */
	public static Picture parseFromXml(Node node)
	{
		Picture picture = new Picture();
		NodeList imageList = node.getChildNodes();
		
		int size = imageList.getLength();
		for(int index = 0; index < size; ++index)
		{
			Node image = imageList.item(index);
			if(image.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			String nodeName = image.getNodeName();
			
			if(nodeName.equals("image"))
			{
				NamedNodeMap map = image.getAttributes();
				
				// Each attribute must be present and numeric; a missing one gives a null node, and
				// the parse throws.
				Node tnode = map.getNamedItem("id");
				picture.setId(Long.parseLong(tnode.getNodeValue()));
				
				
				tnode = map.getNamedItem("x");
				picture.topLeft.x = Float.parseFloat(tnode.getNodeValue());
				
				tnode = map.getNamedItem("y");
				picture.topLeft.y = Float.parseFloat(tnode.getNodeValue());
				
				tnode = map.getNamedItem("width");
				picture.width = Integer.parseInt(tnode.getNodeValue());
				
				tnode = map.getNamedItem("height");
				picture.height = Integer.parseInt(tnode.getNodeValue());
				
				tnode = map.getNamedItem("style");
			}
			if(nodeName.equals("properties"))
			{
				String fn = getFileName(image);
				File file = new File(fn);
				if(file.exists())
				{
					// A missing file is skipped here rather than reported, so it ends in the null
					// return below.
					picture.setFilePath(fn);
				}
				

			}
		}
		
		if(picture.drawedBitmap == null) // no bitmap could be loaded
		{
			picture = null;
		}
		return picture;
	}
	
	/**
	 * Takes the first element child of properties and returns its first child's text, trimmed.
	 */
	private static String getFileName(Node properties)
	{
		NodeList children = properties.getChildNodes();
		Node filename = null;
		int size = children.getLength();
		for(int index = 0; index < size; ++index)
		{
			filename = children.item(index);
			if(filename.getNodeType() == Node.ELEMENT_NODE)
			{
				break;
			}
		}
		
		
		if(filename == null)
			return null;
		String name = filename.getChildNodes().item(0).getNodeValue();
		return name.trim();
	}

	/**
	 * Releases the bitmap and gives its bytes back to BitmapManager; a second call does nothing.
	 */
	public void freeMemory() {
		if (drawedBitmap != null) {
			// The byte count is released before recycle, while the bitmap can still report it.
			BitmapManager.removeMemory(drawedBitmap.getByteCount());
			drawedBitmap.recycle();
			drawedBitmap = null;
		}
	}

	@Override
	public void onDrawing(MotionEvent event) {
		
	}
	@Override
	public void onScaled(MotionEvent envet) {
		
	}


	
}
