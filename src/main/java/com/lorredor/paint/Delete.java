/*
 * Represents removing a shape. It holds the target drawer, sends a remove message naming the
 * target's id, and is itself invisible and never picked by a touch. parseFromXml resolves the id
 * against the PaintQueue, always points the Delete at a drawer, and disables the unit it found.
 */
package com.lorredor.paint;

import android.graphics.Canvas;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Delete extends PaintEditor {

	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintUnit#toXml()
	 */
	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		result.append("<message id=\"\" to=\"\" from=\"\">\n");
		result.append("\t<x xmlns=\"http://version2software.com/protocol/whiteborad\">\n");
		// Only the target id is written; no geometry or style goes into the message.
		result.append("\t\t<remove target=\""+target.getId()+"\"/>\n");
		result.append("\t</x>\n");
		result.append("</message>\n");
		return result.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintUnit#parseFromXml()
	 */
	@Override
	public void parseFromXml(String xml){
		
	}
	
	/**
	 * 以节点node为内容,解析出删除对象
	 * @param node
	 * @return 删除对象
	 */
	public static Delete parseFromXml(Node node, PaintQueue stack) {
		Delete delete = new Delete();
		NamedNodeMap attributes = node.getAttributes();
		Node targetAttribute = attributes.getNamedItem("target");
		final long targetId = Long.parseLong(targetAttribute.getNodeValue());
		PaintUnit target = stack.getPaintById(targetId, true); // 获取目标
		// An unknown id yields null instead of a Delete, so callers must check the result.
		if (target == null) {
			delete = null;
		} else { // 创建删除对象
			// When the id belongs to an edit, the Delete aims at the shape that edit changed, so
			// target is always a drawer.
			if (target instanceof PaintEditor) {
				PaintEditor editor = (PaintEditor) target;
				delete.setTarget(editor.getTarget());
			} else {
				delete.setTarget((PaintDrawer) target);
			}
			// setEnabled(false) is applied to the unit that was looked up, which may be the editor
			// rather than the drawer now set as target.
			target.setEnabled(false); // 原目标对象变为沉默
		}
		return delete;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintUnit#isPointContained(com.lorredor.paint.Point)
	 */
	@Override
	public boolean isPointContained(Point point) {
		// Returning false keeps a Delete from being selected by a touch.
		return false; // 沉默
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {} // 沉默
	
	/* 只重现边框
	 * (non-Javadoc)
	 * @see com.lorredor.paint.PaintDrawer#drawWithBoarder(android.graphics.Canvas)
	 */
	@Override
	public void drawWithBoarder(Canvas canvas) {
		// Highlighting a Delete shows its target's outline and shape instead.
		target.drawWithBoarder(canvas);
	}

	@Override
	public void restoreDrawer() {}

	@Override
	public void reEditDrawer() {}
}
