/*
 * Keeps the drawing history as two PaintQueue stacks. New units go onto the undo stack through
 * sinkIn. Undo moves the top unit to the redo stack and redo moves it back, and for an editor unit
 * each move also flips the enabled flag of the newest unit tied to its target. parseFile rebuilds
 * the undo stack from an XML file, and saveIntoFile writes it back in stack order. A static layer
 * counter, read by PaintQueue.rePaint, gives each drawn shape a rising layer number that redrawing
 * and hit testing use to order shapes.
 */
package com.lorredor.paint;

import com.lorredor.util.BitmapManager;
import com.lorredor.util.FileManager;
import com.lorredor.util.LogUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 绘画管理类
 * 定义绘画栈基本操作，将每一步操作保存到栈里，提供添加、弹出、重做、撤销、清空栈功能,
 * 计算当前绘图图层深度，协助绘画单元的xml化和重建
 * 
 */
public class PaintManager {
    private final String TAG = "PaintManager";
    //绘图的深度
    private static int currentPaintLayerDepth = 0;
    //表明栈是否修改过
    private boolean isStackChanged = false;
    //撤销栈
    private PaintQueue undoQueue;
    //重做栈
    private PaintQueue redoQueue;

    public PaintManager() {
        undoQueue = new PaintQueue();
        redoQueue = new PaintQueue();
    }

    public static int getCurrentPaintLayerDepth() {
        return currentPaintLayerDepth;
    }

    /** 
     * 取出根节点后，检查有没有孙子节点，然后遍历孙子节点，并识别图形类型
     * @param fileName  需要打开的文件名
     * @return true 如果打开成功，否则返回false
     */
    public boolean parseFile(String fileName) {
        // The old drawing is dropped before anything is read, so a failure reported below leaves
        // it gone. Pictures are freed first, while the stacks still reach them.
        currentPaintLayerDepth = 0;
        freeMemory();
        undoQueue.clearStack();
        redoQueue.clearStack();
        BitmapManager.clear();
        
        LogUtility.LOGI(TAG, "parseFile in");
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        try {
            factory = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE声明，防止外部实体注入
            try {
                // Rejecting every DOCTYPE stops the parser from loading external entities. A
                // parser that does not know this feature throws here, and then only entity
                // expansion is switched off instead.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            builder = factory.newDocumentBuilder();
            File file = FileManager.getFile(fileName);
            if (file == null) {
                return false;
            }
            Document document = builder.parse(file);
            Element root = document.getDocumentElement();
            NodeList childes = root.getChildNodes();
            // A root with no child nodes counts as a failed open, even though the stacks are
            // already cleared.
            if (childes == null || childes.getLength() == 0) {
                return false;
            }
            int length = childes.getLength();
            for (int i = 0; i < length; i++) {
                Node child = childes.item(i);
                // Only direct children of the root named message are read. The element two levels
                // inside a message names the unit's kind.
                if (!child.getNodeName().equals("message")) {
                    continue;
                }
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Node element = getSecondaryElement(child);
                if (element == null) {
                    continue;
                }
                String nodeName = element.getNodeName();
                if (nodeName.equals("rect")) {
                    LogUtility.LOGI(TAG, "it is a rectangle");
                    // Each parsed shape takes the next layer number in file order, so later shapes
                    // sit above earlier ones. A unit that fails to parse is skipped and uses no
                    // layer number. Unlike sinkIn, no new id is assigned here.
                    Rectangle rectangle = Rectangle.parseFromXml(element);
                    if (rectangle == null) {
                        continue;
                    }
                    rectangle.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(rectangle);
                    continue;
                }
                if (nodeName.equals("circle")) {
                    LogUtility.LOGI(TAG, "it is a circle");
                    Circle circle = Circle.parseFromXml(element);
                    if (circle == null) {
                        continue;
                    }
                    circle.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(circle);
                    continue;
                }
                if (nodeName.equals("ellipse")) {
                    LogUtility.LOGI(TAG, "it is a ellipse");
                    Ellipse ellipse = Ellipse.parseFromXml(element);
                    if (ellipse == null) {
                        continue;
                    }
                    ellipse.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(ellipse);
                    continue;
                }
                if (nodeName.equals("line")) {
                    LogUtility.LOGI(TAG, "it is a line");
                    Line line = Line.parseFromXml(element);
                    if (line == null) {
                        continue;
                    }
                    line.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(line);
                    continue;
                }
                if (nodeName.equals("image")) {
                    LogUtility.LOGI(TAG, "it is a picture");
                    // Picture is handed the element one level above the image element, not the
                    // image element itself.
                    Picture picture = Picture.parseFromXml(element.getParentNode());
                    if (picture == null) {
                        continue;
                    }
                    picture.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(picture);
                    continue;
                }
                if (nodeName.equals("triangle")) {
                    LogUtility.LOGI(TAG, "it is a triangle");
                    Triangle triangle = Triangle.parseFromXml(element);
                    if (triangle == null) {
                        continue;
                    }
                    triangle.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(triangle);
                }

                if (nodeName.equals("angle")) {
                    LogUtility.LOGI(TAG, "it is a angle");
                    Angle angle = Angle.parseFromXml(element);
                    if (angle == null) {
                        continue;
                    }
                    angle.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(angle);
                    continue;
                }

                if (nodeName.equals("text")) {
                    LogUtility.LOGI(TAG, "it is a text");
                    Text text = Text.parseFromXml(element);
                    if (text == null) {
                        continue;
                    }
                    text.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(text);
                    continue;
                }

                if (nodeName.equals("path")) {
                    LogUtility.LOGI(TAG, "it is a pencil");
                    GesturePaint pencil = GesturePaint.parseFromXml(element);
                    if (pencil == null) {
                        continue;
                    }
                    pencil.setPaintLayerID(currentPaintLayerDepth);
                    currentPaintLayerDepth++;
                    undoQueue.push(pencil);
                    continue;
                }

                if (nodeName.equals("configure")) {
                    LogUtility.LOGI(TAG, "it is a move");
                    // Editors are given the undo stack as it stands at this point in the file,
                    // holding only units read before them, and they take no layer number.
                    Move move = Move.parseFromXml(element, undoQueue);
                    if (move == null) {
                        continue;
                    }
                    undoQueue.push(move);
                    continue;
                }

                if (nodeName.equals("remove")) {
                    LogUtility.LOGI(TAG, "it is a delete");
                    Delete delete = Delete.parseFromXml(element, undoQueue);
                    if (delete == null) {
                        continue;
                    }
                    undoQueue.push(delete);
                }
            }
        } catch (SAXException e) {
            // 文件解析错误
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // 文件打开错误
            e.printStackTrace();
            return false;
        } catch (ParserConfigurationException e) {
            // 解析器配置错误
            e.printStackTrace();
            return false;
        }

        LogUtility.LOGI(TAG, "parseFile out");
        return true;
    }

    /**
     * 获取某节点的孙子节点
     * @param node 需要解析的节点
     * @return 节点的孙子节点
     */
    private Node getSecondaryElement(Node node) {
        // Follows the first element child twice, passing over text nodes such as whitespace
        // between tags. Returns null if either level has no element child.
        Node element = getFirstElement(node);
        if (element == null) {
            return null;
        }
        element = getFirstElement(element);
        return element;
    }

    /**
     * 获取某节点的第一个子节点
     * @param baseNode 需要解析的节点
     * @return 返回baseNode的第一个子节点
     */
    private Node getFirstElement(Node baseNode) {
        // Stays null when the node has no element children.
        Node element = null;
        NodeList childes = baseNode.getChildNodes();
        int length = childes.getLength();
        for (int i = 0; i < length; i++) {
            Node child = childes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                element = child;
                break;
            }
        }
        return element;
    }
    
    /**
     * 将绘图数据保存为xml文件，保存类型为utf-8,保存在com.lorredor.shouketong/paint/filename目录下
     * @param fileName 需要保存的文件名
     * @return FileManager.FILE_OPERATION_SUCCESS 如果保存成功，否则返回错误码
     */
    public int saveIntoFile(String fileName) {
        LogUtility.LOGI(TAG, "save into file");
        // Only the undo stack is written, so units on the redo stack are not saved. An empty undo
        // stack is refused instead of writing an empty file.
        if (isStackEmpty()) {
            LogUtility.LOGI(TAG, "the stack is empty");
            return FileManager.ERR_FILE_STACK_EMPTY;
        }
        String path = FileManager.getSDCardPath();
        // An empty path from FileManager means no SD card is present.
        if (path.equals("")) {
            LogUtility.LOGI(TAG, "there is no sdcard");
            return FileManager.ERR_NO_SDCARD;
        }

        path += "/com.lorredor.shouketong/paint/";
        path += fileName;
        File file = new File(path);
        // The old file is removed before writing, so if the write below fails, its old content is
        // lost.
        if (file.exists()) {
            file.delete();
        }
        File fileDirs = file.getParentFile();
        if (!fileDirs.exists()) {
            if (!fileDirs.mkdirs()) {
                LogUtility.LOGI(TAG, "error to create dirctory");
                return FileManager.ERR_CREATE_DIRCTORY_FAIL;
            }
        }
        // try-with-resources closes the stream on every path, including the error returns below.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            StringBuffer header = new StringBuffer();
            header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            header.append("<proctol>\n");

            fos.write(header.toString().getBytes("UTF-8"));
            
            // Units are written bottom to top, the same order parseFile pushes them back, so a
            // reload restores stack order and numbers the layers in that sequence. A picture
            // writes itself straight to the stream; every other unit is turned into a string by
            // toXml first.
            int length = undoQueue.getQueueSize();
            for (int i = 0; i < length; i++) {
                PaintUnit paint = undoQueue.getPaint(i);
                if (paint instanceof Picture) {
                    Picture pic = (Picture) paint;
                    pic.writeToStream(fos);
                } else {
                    fos.write(paint.toXml().getBytes("UTF-8"));
                }
            }
            
            String footer = "</proctol>";
            fos.write(footer.getBytes("UTF-8"));
            fos.flush();
        } catch (FileNotFoundException e) {
            LogUtility.LOGI(TAG, "file not found exception");
            e.printStackTrace();
            return FileManager.ERR_FILE_OPERATION_FAIL;
        } catch (IOException e) {
            LogUtility.LOGI(TAG, "IOException occurs");
            e.printStackTrace();
            return FileManager.ERR_FILE_OPERATION_FAIL;
        }
        
        LogUtility.LOGI(TAG, "saving file successes");
        return FileManager.FILE_OPERATION_SUCCESS;
    }

    /**
     * 重做操作，该方法有撤销栈和重做栈相互协作完成
     * 每重做一次将从重做栈弹出一个绘制单元，然后放入撤销栈
     */
    public void redo() {
        // The caller must check isRedoStackEmpty first, because popping an empty stack throws from
        // the list.
        PaintUnit paint = redoQueue.pop();

        // A drawer needs nothing more: it shows again simply because it is back on the undo stack.
        if (paint instanceof PaintDrawer) {
            LogUtility.LOGI(TAG, "paint is instance of PaintDrawer");
        } else {
            LogUtility.LOGI(TAG, "paint is instance of PaintEditor");
            PaintEditor editor = (PaintEditor) paint;
            // The editor is not on the undo stack yet, so the search finds the newest unit below
            // it, as undo does.
            PaintUnit tmpPaint = undoQueue.getPaintById(editor.getTarget().getId(), true);
            // Example: the stack holds Rect#1 and Move#2 with target 1. Redoing Move#3, also with
            // target 1, finds Move#2 and disables it before Move#3 is pushed, so only the newest
            // edit of a target stays enabled.
            tmpPaint.setEnabled(false);
            editor.reEditDrawer();
        }
        undoQueue.push(paint);
    }
    
    /**
     * 撤销操作，协同重做进行操作
     * 每撤销一次将从撤销栈弹出一个绘制单元，然后放入重做栈
     */
    public void undo() {
        // Throws on an empty undo stack. The unit goes to the redo stack before anything else, so
        // redo gets it back unchanged.
        PaintUnit paint = undoQueue.pop();
        redoQueue.push(paint);
        if (paint instanceof PaintDrawer) {
            LogUtility.LOGI(TAG, "paint is instance of PaintDrawer");
            return;
        } else {
            LogUtility.LOGI(TAG, "paint is instance of PaintEditor");
            PaintEditor editor = (PaintEditor) paint;
            // The editor is already off the stack, so the search finds the previous version of its
            // target. With Rect#1, Move#2 and Move#3 both on target 1, undoing Move#3 re-enables
            // Move#2. With only Move#2 present, undoing it re-enables Rect#1 itself.
            PaintUnit tmpPaint = undoQueue.getPaintById(editor.getTarget().getId(), true);
            tmpPaint.setEnabled(true);
            editor.restoreDrawer();
        }
    }

    public PaintQueue getPaintStack() {
        return undoQueue;
    }

    /**
     * 放入新的绘图单元，初始化id值，得到唯一标识当前的Id后，将绘图单元放入绘图栈
     */
    public void sinkIn(PaintUnit paint) {
        // Every new unit gets a fresh id from IDFactory. Only drawers consume a layer number;
        // editors are given none here. The redo stack is left as it is.
        paint.setId(IDFactory.createID());

        if (paint instanceof PaintDrawer) {
            paint.setPaintLayerID(currentPaintLayerDepth);
            currentPaintLayerDepth++;
        }

        undoQueue.push(paint);
        isStackChanged = true;
    }

    public void remove() {
        // Drops the top unit outright: it goes to neither stack and the layer counter is not
        // lowered. Throws on an empty stack.
        undoQueue.pop();
        isStackChanged = true;
    }

    public boolean isStackEmpty() {
        // Looks only at the undo stack; the redo stack may still hold units.
        return undoQueue.getQueueSize() == 0 ? true : false;
    }

    public boolean isRedoStackEmpty() {
        return redoQueue.getQueueSize() == 0 ? true : false;
    }

    public boolean isStackChanged() {
        return isStackChanged;
    }
    
    /**
     * 清空重做栈，如果里面有图片，需对图片占有的资源进行释放
     */
    public void clearRedoStack() {
        // Only pictures need releasing; every other unit is simply dropped with the list.
        int length = redoQueue.getQueueSize();
        for (int i = 0; i < length; i++) {
            PaintUnit paint = redoQueue.getPaint(i);
            if (paint instanceof Picture) {
                Picture paintImage = (Picture) paint;
                paintImage.freeMemory();
            }
        }
        redoQueue.clearStack();
    }
    
    /**
     * 清空图纸栈，包括重做栈和撤销栈，同时释放图片所占有的资源
     */
    public void clearStack() {
        // The layer depth counter is not reset here, so new units keep numbering above the cleared
        // ones. Pictures are freed first, because afterwards they can no longer be reached.
        freeMemory();
        redoQueue.clearStack();
        undoQueue.clearStack();
        BitmapManager.clear();
        // Marks the drawing as changed even when both stacks were already empty.
        isStackChanged = true;
    }
    
    /**
     * 检索包含某个点的最上层的图层, 该功能得益于建立的图层深度值
     * 里面包含点创建的绘画单元都被集合起来，然后通过次方法进行维护
     * @param x 点在屏幕上的x坐标，按当前的缩放和平移换算后检索
     * @param y 点在屏幕上的y坐标
     * @return 返回被检索到的绘图单元
     */
    public PaintUnit seekLastPaintWithCoor(float x, float y) {
        // Turns a screen point into drawing coordinates using the static view state in
        // PaintDrawer.mOperation: it divides by scale, then subtracts the pan. With scale 2 and
        // moveX 10, screen x 100 becomes 100 / 2 - 10 = 40.
        Point point = new Point(x / PaintDrawer.mOperation.scale - PaintDrawer.mOperation.moveX,
                y / PaintDrawer.mOperation.scale - PaintDrawer.mOperation.moveY);
        ArrayList<PaintUnit>seekedPaints = new ArrayList<PaintUnit>();
        
        PaintUnit paintUnit = null;
        int index = undoQueue.getQueueSize() - 1;
        while (index >= 0) {
            PaintUnit paint = undoQueue.getPaint(index);
            // Disabled units are skipped, so a unit that an editor has switched off cannot be
            // picked.
            if (paint.isEnabled() == false) {
                index--;
                continue;
            }
            if (paint instanceof PaintDrawer) {
                PaintDrawer paintDrawer = (PaintDrawer)paint;
                if(paintDrawer.isPointContained(point)){
                    seekedPaints.add(paintDrawer); 
                }
            }
            
            // Besides drawers, only Move units are hit-tested; no other editor is ever returned.
            if(paint instanceof Move)
            {
                Move move = (Move) paint;
                if(move.isPointContained(point)){
                    seekedPaints.add(move); 
                }
            }
            index--;
        }
        
        //寻找包含该点的最上层的图形
        int length = seekedPaints.size();
        if(length == 0) {
            return null;
        }
        // The list is built from the top of the stack down, and the strict comparison keeps the
        // first of equal layer numbers, so ties go to the unit nearer the top.
        paintUnit  = seekedPaints.get(0);
        for(int i = 1; i < length; i++){
            PaintUnit tmpPainUnit = seekedPaints.get(i);
            if(tmpPainUnit.getPaintLayerID() > paintUnit.getPaintLayerID()){
                paintUnit = tmpPainUnit;
            }
        }
        
        return paintUnit;
    }
    
    /**
     * 释放撤销栈和重做栈中图片所占有的资源
     */
    public void freeMemory(){
        // Releases picture resources only; the units themselves stay in both stacks. parseFile and
        // clearStack therefore clear the stacks right after calling this.
        int length = undoQueue.getQueueSize();
        for (int i = 0; i < length; i++) {
            PaintUnit paint = undoQueue.getPaint(i);
            if (paint instanceof Picture) {
                Picture paintImage = (Picture) paint;
                paintImage.freeMemory();
            }
        }
        
        length = redoQueue.getQueueSize();
        for (int i = 0; i < length; i++) {
            PaintUnit paint = redoQueue.getPaint(i);
            if (paint instanceof Picture) {
                Picture paintImage = (Picture) paint;
                paintImage.freeMemory();
            }
        }
    }
}
