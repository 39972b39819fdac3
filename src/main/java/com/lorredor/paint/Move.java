/*
 * Moves an existing drawer by an offset and keeps that offset, so the edit can be sent, undone and
 * redone. Live edits call move, which adds to vector and shifts the target by the same amount.
 * parseFromXml(Node, PaintQueue) rebuilds a received edit: it finds the target by id, captures its
 * anchor as basePoint, reads the new anchor from child elements, sets vector to new minus old, and
 * moves the target. toXml passes basePoint and vector to the target's getAttributeString.
 */
package com.lorredor.paint;

import android.graphics.Canvas;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Move extends PaintEditor{
    
    /**
     * Total offset this edit applies; starts at zero and is changed only by move or the
     * computeVector methods.
     */
    private Vector vector;

    public Move() {
        vector = new Vector();
    }
    
    /**
     * The target must be set first; the same delta goes to vector and to the target, so undo stays
     * in step.
     */
    public void move(float x, float y){
        vector.x += x;
        vector.y += y;
        target.move(x, y);
    }
    
    @Override
    public String toXml() {
    	StringBuffer buffer = new StringBuffer();
		buffer.append("<message id=\"\" to=\"\" from=\"\">\n");
			buffer.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
			// 编辑动作中，移动是用于辅助编辑的一种，用configure来作为动作的标记
				buffer.append("\t\t<configure target=\"" + target.getId() + "\" random=\"\">\n");
					buffer.append(target.getAttributeString(basePoint, vector));
				buffer.append("\t\t</configure>\n");
			buffer.append("\t</x>\n");
		buffer.append("</message>\n");
		return buffer.toString();
    }

    @Override
    public void parseFromXml(String xml) {
    }
    
    /**
     * Returns null when no unit has the target id or the target has no base point. The found unit
     * is disabled, and if it is an editor, this move acts on that editor's drawer, so repeated
     * moves shift one drawer.
     */
    public static Move parseFromXml(Node node, PaintQueue stack){
    	Move move = new Move();
    	NamedNodeMap namedNodeMap = node.getAttributes();
		Node nodeItem = namedNodeMap.getNamedItem("target");
		
		long targetID = Long.parseLong(nodeItem.getNodeValue());
		
        PaintUnit target = stack.getPaintById(targetID, true);
        if (target == null) return null;
		target.setEnabled(false);
        if (target instanceof PaintEditor){
			PaintEditor editor = (PaintEditor) target;
			move.setTarget(editor.getTarget());
		}else
			move.setTarget((PaintDrawer)target);
        
        // Read before any computeVector call moves the target, so it is the pre-move anchor toXml
        // needs.
        Point p = move.target.getBasePoint();
        if(p == null)return null;
        move.setBasePoint(p);
        // A target of none of these types keeps a zero vector and is not moved.
        if(move.target instanceof Circle){
        	computeVectorByCircle(node,move);
        }
        if(move.target instanceof Rectangle){
        	computeVectorByRectangle(node,move);
        }
        if(move.target instanceof Ellipse){
        	computeVectorByEllipse(node,move);
        }
        if(move.target instanceof Line){
        	computeVectorByLine(node, move);
        }
        if(move.target instanceof Picture){
        	computeVectorByPicture(node,move);
        }
		if (move.target instanceof Text) {
			computeVectorByText(node, move);
		}
		if (move.target instanceof GesturePaint) {
			computeVectorByPencil(node, move);
		}
		return move;
    }
    
    /**
     * Children named x and y give the new left-top, minus the current base point; e.g. base
     * (10,20) with x 40 and y 25 gives (30,5). A missing x or y stays 0 in newZoomPoint. Each
     * element child needs a name attribute and numeric text or parsing throws; whitespace text
     * nodes fail the node type check.
     */
    private static void computeVectorByRectangle(Node node, Move move) {
    	Rectangle rectangle = (Rectangle)move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point newZoomPoint = new Point();
		for (int i = 0; i < childCount; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("x")){
					newZoomPoint.x = value;
				}
				if(name.equals("y")){
					newZoomPoint.y = value;
				}
			}
		}

	    move.vector.x = newZoomPoint.x - rectangle.getBasePoint().x;
		move.vector.y = newZoomPoint.y - rectangle.getBasePoint().y;
		rectangle.move(move.vector.x, move.vector.y);
	}

	/**
	 * Unlike the rectangle case, each component is computed as its child is read, so a missing x
	 * or y leaves that component 0 and that axis unmoved.
	 */
	private static void computeVectorByPicture(Node node, Move move){
    	Picture picture = (Picture)move.target;
    	   	
    	NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point p = picture.getBasePoint();
		
		for (int i = 0; i < childCount ; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("x")){
					move.vector.x = value - p.x;
				}
				if(name.equals("y")){
					move.vector.y = value - p.y;
				}
			}
		}
    	picture.move(move.vector.x, move.vector.y);
    }

	/**
	 * Same per-component rule as the picture case, measured from the text's base point.
	 */
	public static void computeVectorByText(Node node, Move move) {
		Text text = (Text) move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point p = text.getBasePoint();

		for (int i = 0; i < childCount; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes().getNamedItem("name")
						.getNodeValue();

				if (name.equals("x")) {
					move.vector.x = value - p.x;
				}
				if (name.equals("y")) {
					move.vector.y = value - p.y;
				}
			}
		}
		text.move(move.vector.x, move.vector.y);
	}

	/**
	 * Measures cx and cy from the circle's center rather than its base point.
	 */
	private static void computeVectorByCircle(Node node, Move move) {
		Circle circle = (Circle) move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point newCenter = new Point();
		for (int i = 0; i < childCount ; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("cx")){
					newCenter.x = value;
				}
				if(name.equals("cy")){
					newCenter.y = value;
				}
			}
		}

		move.vector.x = newCenter.x - circle.getCenter().x;
		move.vector.y = newCenter.y - circle.getCenter().y;
		circle.move(move.vector.x, move.vector.y);
	}

	/**
	 * Takes sx and sy as the new start, one component per child as in the picture case.
	 */
	private static void computeVectorByPencil(Node node, Move move) {
		GesturePaint pencil = (GesturePaint) move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point oldStartPoint = pencil.getBasePoint();
		for (int i = 0; i < childCount ; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("sx")){
					move.vector.x = value - oldStartPoint.x;
				}
				if(name.equals("sy")){
					move.vector.y = value - oldStartPoint.y;
				}
			}
		}

		pencil.move(move.vector.x, move.vector.y);
	}

	/**
	 * Measures cx and cy from the ellipse's base point; as with the rectangle, a missing one
	 * counts as 0.
	 */
	private static void computeVectorByEllipse(Node node, Move move) {
		Ellipse ellipse = (Ellipse) move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point newPoint = new Point();
		for (int i = 0; i < childCount ; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("cx")){
					newPoint.x = value;
				}
				if(name.equals("cy")){
					newPoint.y = value;
				}
			}
		}

		move.vector.x = newPoint.x - ellipse.getBasePoint().x;
		move.vector.y = newPoint.y - ellipse.getBasePoint().y;
		ellipse.move(move.vector.x, move.vector.y);
	}

	/**
	 * Line.getAttributeString writes the box's left-top as x1,y1, the same corner getBasePoint
	 * returns; e.g. base (10,20) with x1 15, y1 25 gives (5,5). x2 and y2 are ignored.
	 */
	private static void computeVectorByLine(Node node, Move move) {
		Line line = (Line) move.target;

		NodeList children = node.getChildNodes();
		int childCount = children.getLength();

		Point newPoint = new Point();
		for (int i = 0; i < childCount ; i++) {
			Node childItem = children.item(i);
			if (childItem.getNodeType() == Node.ELEMENT_NODE) {
				Float value = Float.parseFloat(childItem.getTextContent());
				String name = childItem.getAttributes()
						.getNamedItem("name").getNodeValue();
				
				if(name.equals("x1")){
					newPoint.x = value;
				}
				if(name.equals("y1")){
					newPoint.y = value;
				}
			}
		}

		move.vector.x = newPoint.x - line.getBasePoint().x;
		move.vector.y = newPoint.y - line.getBasePoint().y;
		line.move(move.vector.x, move.vector.y);
	}

	@Override
	public boolean isPointContained(Point point) {
		return target.isPointContained(point);
	}
	
	@Override
	public void draw(Canvas canvas) {
		target.draw(canvas);
	}

	@Override
	public void drawWithBoarder(Canvas canvas) {
		target.drawWithBoarder(canvas);
	}

	@Override
	public void restoreDrawer() {
		target.move(-vector.x, -vector.y);
	}

	@Override
	public void reEditDrawer() {
		target.move(vector.x, vector.y);
	}
}
