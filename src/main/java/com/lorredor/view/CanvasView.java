package com.lorredor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorredor.paint.Angle120;
import com.lorredor.paint.Angle30;
import com.lorredor.paint.Angle60;
import com.lorredor.paint.Angle90;
import com.lorredor.paint.Circle;
import com.lorredor.paint.Delete;
import com.lorredor.paint.Ellipse;
import com.lorredor.paint.GesturePaint;
import com.lorredor.paint.Line;
import com.lorredor.paint.Move;
import com.lorredor.paint.Operation;
import com.lorredor.paint.PaintDrawer;
import com.lorredor.paint.PaintEditor;
import com.lorredor.paint.PaintManager;
import com.lorredor.paint.PaintUnit;
import com.lorredor.paint.Picture;
import com.lorredor.paint.Point;
import com.lorredor.paint.Rectangle;
import com.lorredor.paint.Square;
import com.lorredor.paint.Text;
import com.lorredor.paint.Triangle;
import com.lorredor.shouketong.MainActivity;
import com.lorredor.shouketong.MyApplication;
import com.lorredor.ui.Style;
import com.lorredor.util.FileManager;
import com.lorredor.util.LogUtility;
import com.lorredor.util.PublicConfig;

import java.io.File;

/**
 * 画布类
 * 
 */
public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = "CanvasView";
	private SurfaceHolder holder;
	private Style style;// 画布风格
	private Paint paint;// 画笔，主要用户画缓存图
	private static Bitmap cacheBitmap;// 缓存图
	private static Canvas cacheCanvas;
	private boolean isDrawingCompleted = true;// 绘图是否已经已完成
	private boolean isSurfaceCreated = false;// surface是否已创建
	private boolean isPainting = false;// 是否正在绘图
	private boolean isEraseEnabled = false;// 是否为橡皮擦模式

	private Context context;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		this.context = context;
	}

	public CanvasView(Context context) {
		super(context);
		initialize();
		this.context = context;
	}

	private Handler mHandler;

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private void initialize() {
		holder = getHolder();
		holder.addCallback(this);
		style = new Style();
		paintManager = new PaintManager();
		paint = new Paint();
		pTmp = new Point();
		operation = new Operation();
	}

	/**
	 * This is true once any instance has reached surfaceChanged. Methods that draw into
	 * cacheCanvas, such as readFile, insertPicture, insertText and clearScreen, need it to be true
	 * first.
	 */
	public boolean isInitCompleted() {
		return cacheCanvas != null;
	}

	/**
	 * 触发绘图事件
	 */
	private void paint() {
		onPaint();
	}

	/**
	 * 绘图事件
	 */
	private void onPaint() {
		LogUtility.LOGI(TAG, "canvasView paint");
		// Each request starts a new thread. The thread polls every 100 ms until surfaceChanged has
		// run, so a request made before the surface exists is delayed rather than dropped.
		Thread paintThread = new Thread() {
			public void run() {
				while (!isSurfaceCreated) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// If a frame is already being drawn, the request is dropped unless isUrgent is
				// set. Moves, stroke completion, file reads and inserted pictures set isUrgent so
				// their frames are not lost, and the flag is cleared once it has been used.
				if (isPainting && !isUrgent) {
					return;
				} else {
					isPainting = true;
					// 如果当前有事件请求，则放弃之前的绘图待执行。
					isUrgent = false;
				}

				Canvas canvas = holder.lockCanvas();
				// The cached finished strokes are drawn first. The shape still being drawn, or
				// being edited, is then drawn on top of them. Both are read once, because the UI
				// thread may clear them while this frame is drawn.
				if (cacheBitmap != null) {
					canvas.drawBitmap(cacheBitmap, 0, 0, paint);
				}
				PaintDrawer drawer = CanvasView.this.drawer;
				PaintEditor editor = CanvasView.this.editor;
				if (Style.isModeEdit(getMode()) ? editor == null : drawer == null) {
					holder.unlockCanvasAndPost(canvas);
					isPainting = false;
					return;
				}

				if (!isDrawingCompleted) {
					switch (getMode()) {
					case Style.MODE_GESTURE:
					case Style.MODE_LINE:
					case Style.MODE_ELLIPSE:
					case Style.MODE_RECTANGLE:
					case Style.MODE_CIRCLE:
					case Style.MODE_SQUARE:
					case Style.MODE_TRIANGLE:
					case Style.MODE_ANGLE_30:
					case Style.MODE_ANGLE_60:
					case Style.MODE_ANGLE_90:
					case Style.MODE_ANGLE_120:
						drawer.draw(canvas);
						break;
					case Style.MODE_TEXT:
						drawer.drawWithBoarder(canvas);
						break;
					case Style.MODE_MOVE:
					case Style.MODE_DELETE:
						editor.drawWithBoarder(canvas);
						break;

					default:
						break;
					}
				}
				holder.unlockCanvasAndPost(canvas);
				isPainting = false;
			}
		};
		paintThread.start();
	}

	/**
	 * 设置画布的画笔模式
	 * 
	 * @param mode
	 * @return
	 */
	public boolean setMode(int mode) {
		if (!Style.isModeSupportted(mode)) {
			return false;
		}
		// Leaving text mode sends MSG_COMPLETE_INPUT_TEXT to the handler. mHandler must already be set by the
		// time this happens.
		if (style.mode == Style.MODE_TEXT) {
			// 从文本模式切换出去时通知Handler
			mHandler.sendEmptyMessage(MainActivity.MSG_COMPLETE_INPUT_TEXT);
		}
		// 在模式切换时，恢复保存在临时变量中的粗细度
		if (style.mode != Style.MODE_ERASE) {
			style.strokeWidth = tmpLineWidth;
		}
		style.mode = mode;
		return true;
	}

	private static final int ERASE_WIDTH = 40;

	/**
	 * @return the isEraseEnabled
	 */
	public boolean isEraseEnabled() {
		return isEraseEnabled;
	}

	/**
	 * 启用橡皮擦模式，底层实现很简单，就是把线条的颜色设置为白色
	 */
	public void enableErase() {
		// setMode must run before the eraser colour and width are set. Otherwise its width restore
		// would overwrite ERASE_WIDTH.
		setMode(Style.MODE_GESTURE);

		tmpColor = style.color;
		style.color = Color.WHITE;
		style.strokeWidth = ERASE_WIDTH;
		isEraseEnabled = true;
	}

	/**
	 * 禁用橡皮模式，返回原来的颜色
	 */
	public void disableErase() {
		// These setters also refresh tmpColor and tmpLineWidth, so the saved values become the
		// current ones.
		setCurrentColor(tmpColor);
		setLineWidth(tmpLineWidth);
		isEraseEnabled = false;
	}

	/**
	 * 获取当前的画笔模式
	 * 
	 * @return 当前画笔模式，画笔模式定义见Style
	 */
	public int getMode() {
		return style.mode;
	}

	/**
	 * 设置是否全部背景填充。
	 * 
	 * @param isSolid
	 *            true表示背景填充
	 */
	public void setIsSolidMode(boolean isSolid) {
		style.isSolid = isSolid;
	}

	/**
	 * 查询画布是否是背景填充状态
	 * 
	 * @return true表示背景填充状态
	 */
	public boolean isSolidMode() {
		return style.isSolid;
	}

	/**
	 * 保存当前笔记到文件
	 * 
	 * @param name
	 *            文件名
	 * @return 保存结果
	 */
	public int saveIntoFile(String name) {
		return paintManager.saveIntoFile(name);
	}

	/**
	 * 从文件中导入一个笔记到canvas中。
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean readFile(String fileName) {
		// The cache is cleared before parsing, so a failed parse leaves a blank cache. This needs
		// cacheCanvas, which exists only after surfaceChanged.
		cacheCanvas.drawColor(Color.WHITE);

		String filePath = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/paint/" + fileName;
		if (!paintManager.parseFile(filePath)) {
			return false;
		}
		paintManager.getPaintStack().rePaint(cacheCanvas);
		isUrgent = true;
		paint();
		return true;
	}

	/**
	 * 执行save命令，保存后清除canvas里面的笔记堆栈
	 */

	public boolean saveTmpFile() {
		LogUtility.LOGI(TAG, "write tmp file");
		if (!paintManager.isStackChanged()) {
			LogUtility.LOGI(TAG,
					"the stack is not changed,no need to rewrite file");
			return false;
		}
		// Return values by outcome: false when the stack is unchanged, and false after a save that
		// does not succeed (the tmp file is then deleted). It returns true only when the save
		// succeeds, after freeing the manager's memory.
		if (saveIntoFile("tmp.xml") != FileManager.FILE_OPERATION_SUCCESS) {
			String filePath = FileManager.getSDCardPath()
					+ "/com.lorredor.shouketong/paint/" + "tmp.xml";
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		} else {
			paintManager.freeMemory();
			return true;
		}
		return false;
	}

	/**
	 * 恢复保存到临时文件中的内容
	 */
	public boolean readTmpFile() {
		LogUtility.LOGI("devuser", "readtmp file");
		return readFile("tmp.xml");
	}

	/**
	 * 插入一幅图片在canvas指定的位置，并将这个操作记录在堆栈中
	 */
	public int insertPicture(String filePath) {
		Picture picture = new Picture();
		int rtn = picture.setFilePath(filePath);
		// Only INSERT_PICTURE_SUCCESS records and draws the picture. Any other value is handed back to the
		// caller and leaves the stack unchanged.
		if (rtn == Picture.INSERT_PICTURE_SUCCESS) {
			paintManager.sinkIn(picture);
			picture.draw(cacheCanvas);
			isUrgent = true;
			paint();
			if (!paintManager.isRedoStackEmpty()) {
				paintManager.clearRedoStack();
			}
		}
		return rtn;
	}

	/**
	 * 在canvas上插入一段文本并画出来
	 * 
	 * @param str
	 *            文本段
	 * @param x
	 *            文本起始横坐标
	 * @param y
	 *            文本起始纵坐标
	 */
	public void insertText(String str, int x, int y) {
		Text te = new Text(x, y);
		// Each line goes in separately, followed by "\b". The text rectangle is computed only
		// after all input, so it covers every line.
		String[] strs = str.split("\n");
		for (int i = 0; i < strs.length; i++) {
			te.inputText(strs[i]);
			te.inputText("\b");
		}
		te.computeTextRect();
		paintManager.sinkIn(te);
		te.draw(cacheCanvas);
		paint();
		// A new action invalidates redo history. The same rule applies wherever a unit is sunk
		// into the stack.
		if (!paintManager.isRedoStackEmpty()) {
			paintManager.clearRedoStack();
		}
	}

	/**
	 * 如果是在文字模式下，则新建一个文本实例
	 */
	public void createText() {
		isDrawingCompleted = false;
		Text te = new Text();
		te.setColor(style.color);
		drawer = te;
		paint();
	}

	/**
	 * 往当前实例中输入文本
	 * 
	 * @param str
	 *            文本字符串
	 */
	public void inputText(String str) {
		// drawer must be the Text made by createText. Any other drawer fails the cast, and null
		// fails on the call.
		Text te = (Text) drawer;
		te.inputText(str);
		paint();
	}

	/**
	 * 往当前实例中输入字符
	 * 
	 * @param chr
	 *            输入字符
	 */
	public void inputText(char chr) {
		Text te = (Text) drawer;
		te.inputText(chr);
		paint();
	}

	/**
	 * 完成文本输入，将文本入栈
	 */
	public void createTextCompleted() {
		// The finished text is stored and baked into the cache, and drawer is then released.
		// Switching to MODE_GESTURE ends text mode.
		isDrawingCompleted = true;
		paintManager.sinkIn(drawer);
		drawer.draw(cacheCanvas);
		drawer = null;
		paint();
		if (!paintManager.isRedoStackEmpty()) {
			paintManager.clearRedoStack();
		}
		// 完成文本输入后禁用文本模式
		setMode(Style.MODE_GESTURE);
	}

	public void deleteChar() {
		Text te = (Text) drawer;
		te.deleteChar();
		paint();
	}

	/**
	 * 清除canvas
	 */
	public void clearScreen() {
		paintManager.clearStack();
		cacheCanvas.drawColor(Color.WHITE);
		paint();
	}

	/**
	 * 把上一次undo的操作取消掉
	 */
	public void redo() {
		if (!paintManager.isRedoStackEmpty()) {
			paintManager.redo();
			paintManager.getPaintStack().rePaint(cacheCanvas);
			paint();
		}
	}

	/**
	 * 回退上一步的操作
	 */
	public void undo() {
		if (!paintManager.isStackEmpty()) {
			paintManager.undo();
			paintManager.getPaintStack().rePaint(cacheCanvas);
			paint();
		}
	}

	/**
	 * 触摸事件接口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 锁屏或文本模式下，触屏和手势均不响应
		if (MyApplication.isLockScreen
				|| getMode() == Style.MODE_TEXT) {
			return false;
		}
		// 判断是否是编辑模式
		boolean isModeEdited = Style.isModeEdit(style.mode);
		if (mHandler != null) {
			// 通知Handler画布被触摸
			mHandler.sendEmptyMessage(MainActivity.MSG_CLEAR_SCREEN);
		}
		// ACTION_MASK strips the pointer index, so a second or later finger matches
		// POINTER_DOWN/UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isGesturing) {
				if (isModeEdited) {
					onEditPaintStart(event.getX(), event.getY());
				} else {
					createNewInstance(event);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isGesturing) {
				// In a drawing mode, a move or up with no current drawer is consumed and has no
				// effect; the edit modes work without a drawer.
				if (drawer == null && !isModeEdited) {
					return true;
				}
				if (isModeEdited) {
					onEditPaint(event.getX(), event.getY());
				} else {
					modifyInstance(event);
				}
				break;
			}
			onGesturing(event);
			break;
		case MotionEvent.ACTION_UP:
			if (isGesturing)
				break;
			if (drawer == null && !isModeEdited) {
				return true;
			}
			if (isModeEdited) {
				onEditPaintCompleted(event.getX(), event.getY());
			} else {
				completeDrawing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onGestureStart(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onGestureEnd(event);
			break;
		default:
			break;
		}
		return true;
	}

	private static final int GESTURE_SENSITY = 30;
	private static final int MOVE_SENSITY = 10;
	private float tmpScale, tmpMovX, tmpMovY;
	private boolean isGesturing = false, isMoving = false;
	private Point startPoint1 = new Point();
	private Point startPoint2 = new Point();
	private Point centerPoint = new Point();
	private Point moveBase = new Point();
	private float startDistance = 0;
	private static final int MAX_SCALE = 10;
	private static final float MIN_SCALE = (float) 0.1;
	private static final float SCALE_STEP = (float) 0.05;

	/**
	 * 手势开始事件回调，当有第二指按到屏幕上时触发
	 * 
	 * @param event
	 */
	private void onGestureStart(MotionEvent event) {
		// A second finger cancels the shape being drawn, so nothing half-drawn is committed. The
		// current scale and offset are snapshotted, and zoom is later computed from this snapshot
		// rather than step by step.
		isGesturing = true;
		if (drawer != null) {
			drawer = null;
		}
		startPoint1.x = event.getX(0);
		startPoint2.x = event.getX(1);
		startPoint1.y = event.getY(0);
		startPoint2.y = event.getY(1);
		centerPoint.x = (startPoint1.x + startPoint2.x) / 2;
		centerPoint.y = (startPoint1.y + startPoint2.y) / 2;
		moveBase.x = startPoint1.x;
		moveBase.y = startPoint1.y;
		startDistance = (float) (Math.sqrt(Math.pow(startPoint1.x
				- startPoint2.x, 2)
				+ Math.pow(startPoint1.y - startPoint2.y, 2)));
		tmpScale = PaintDrawer.mOperation.scale;
		tmpMovX = PaintDrawer.mOperation.moveX;
		tmpMovY = PaintDrawer.mOperation.moveY;
	}

	/**
	 * 手势结束
	 * 
	 * @param event
	 */
	private void onGestureEnd(MotionEvent event) {
		onGesturing(event);
		isGesturing = false;
		isMoving = false;
	}

	/**
	 * 手势操作中的回调函数，如果是缩放，则需要计算当前实际的缩放比例，并且同步更改画布的偏移
	 * 
	 * @param event
	 */
	private void onGesturing(MotionEvent event) {
		Point p1 = new Point();
		Point p2 = new Point();
		p1.x = event.getX(0);
		p2.x = event.getX(1);
		p1.y = event.getY(0);
		p2.y = event.getY(1);
		float currentDistance = (float) (Math.sqrt(Math.pow(p1.x - p2.x, 2)
				+ Math.pow(p1.y - p2.y, 2)));
		float distanceDelta = currentDistance - startDistance;
		float dx = p1.x - moveBase.x;
		// Zoom needs the finger distance to change by more than 30 px. Panning needs the first
		// finger to move more than 10 px horizontally since the last pan step. Vertical movement
		// is applied only together with such a horizontal step. Once a pan step is taken, the
		// gesture does not zoom until the fingers lift.
		if (Math.abs(distanceDelta) > GESTURE_SENSITY && !isMoving) {
			// The bounds are checked before the update, so scale can pass 10 or drop below 0.1 by
			// one step. Past a bound, only zooming further in that direction is refused.
			if (PaintDrawer.mOperation.scale > MAX_SCALE
					&& currentDistance > startDistance) {
				return;
			}
			if (PaintDrawer.mOperation.scale < MIN_SCALE
					&& currentDistance < startDistance) {
				return;
			}
			PaintDrawer.mOperation.scale = tmpScale * currentDistance
					/ startDistance;
			// k1 and k2 are the content coordinates under the pinch centre, taking screen =
			// (content + move) * scale. The new offsets keep that point still. For example,
			// tmpScale 1, tmpMovX 0, centre x 200 and a new scale of 2 give moveX = (200 -
			// 2*200)/2 = -100, and (200 - 100) * 2 = 200.
			float k1 = centerPoint.x / tmpScale - tmpMovX;
			float k2 = centerPoint.y / tmpScale - tmpMovY;
			PaintDrawer.mOperation.moveX = (centerPoint.x - PaintDrawer.mOperation.scale
					* k1)
					/ PaintDrawer.mOperation.scale;
			PaintDrawer.mOperation.moveY = (centerPoint.y - PaintDrawer.mOperation.scale
					* k2)
					/ PaintDrawer.mOperation.scale;
			LogUtility.LOGI("devuser", "scale is "
					+ PaintDrawer.mOperation.scale);
		} else if (Math.abs(dx) > MOVE_SENSITY) {
			isMoving = true;
			LogUtility.LOGI("devuser", "move canvas");
			float dy = p1.y - moveBase.y;
			if (Math.abs(dx) > MOVE_SENSITY) {
				PaintDrawer.mOperation.moveX += dx / PaintDrawer.mOperation.scale;
				PaintDrawer.mOperation.moveY += dy / PaintDrawer.mOperation.scale;
				// moveBase follows the finger after each step, so panning adds up small
				// increments.
				moveBase.x = p1.x;
				moveBase.y = p1.y;
			}
		}
		// While a frame is in progress, the cache is not rebuilt. The next gesture event picks up
		// the change.
		if (!isPainting) {
			paintManager.getPaintStack().rePaint(cacheCanvas);
			paint();
			if (drawer != null) {
				drawer = null;
			}
		}
	}

	private PaintDrawer drawer;// 当前操作句柄
	private PaintEditor editor;// 编辑操作句柄

	/**
	 * 根据当前画笔，创建绘图实例对象
	 */
	private void createNewInstance(MotionEvent event) {
		LogUtility.LOGI(TAG, "createNewInstance");
		isDrawingCompleted = false;
		switch (getMode()) {
		case Style.MODE_GESTURE:
			createPencil(event);
			break;
		case Style.MODE_LINE:
			createLine(event);
			break;
		case Style.MODE_ELLIPSE:
			createEllipse(event);
			break;
		case Style.MODE_RECTANGLE:
			createRectangle(event);
			break;
		case Style.MODE_CIRCLE:
			createCircle(event);
			break;
		case Style.MODE_SQUARE:
			createSquare(event);
			break;
		case Style.MODE_TRIANGLE:
			createTriangle(event);
			break;
		case Style.MODE_ANGLE_30:
			createAngle30(event);
			break;
		case Style.MODE_ANGLE_60:
			createAngle60(event);
			break;
		case Style.MODE_ANGLE_90:
			createAngle90(event);
			break;
		case Style.MODE_ANGLE_120:
			createAngle120(event);
			break;
		default:
			break;
		}
		paint();
	}

	/**
	 * 创建矩形绘图实例
	 * 
	 * @param event
	 */
	private void createRectangle(MotionEvent event) {
		Rectangle rectangle = new Rectangle();
		rectangle.setColor(style.color);
		if (isSolidMode()) {
			rectangle.setIsSolid(true);
		} else {
			rectangle.setIsSolid(false);
			rectangle.setStrokeWidth(style.strokeWidth);
		}
		rectangle.setPoint1(event.getX(), event.getY());
		drawer = rectangle;
	}

	/**
	 * 创建方形绘制实例
	 * 
	 * @param event
	 */
	private void createSquare(MotionEvent event) {
		Square square = new Square();
		square.setColor(style.color);
		if (isSolidMode()) {
			square.setIsSolid(true);
		} else {
			square.setIsSolid(false);
			square.setStrokeWidth(style.strokeWidth);
		}
		square.setPoint1(event.getX(), event.getY());
		drawer = square;
	}

	/**
	 * 创建圆形绘制实例
	 * 
	 * @param event
	 */
	private void createCircle(MotionEvent event) {
		Circle circle = new Circle();
		circle.setColor(style.color);
		if (isSolidMode()) {
			circle.setIsSolid(true);
		} else {
			circle.setIsSolid(false);
			circle.setStrokeWidth(style.strokeWidth);
		}
		circle.setCenter(event.getX(), event.getY());
		drawer = circle;
	}

	/**
	 * 创建椭圆绘图实例
	 * 
	 * @param event
	 */
	private void createEllipse(MotionEvent event) {
		Ellipse ellipse = new Ellipse();
		ellipse.setColor(style.color);
		if (isSolidMode()) {
			ellipse.setIsSolid(true);
		} else {
			ellipse.setIsSolid(false);
			ellipse.setStrokeWidth(style.strokeWidth);
		}
		ellipse.setPoint1(event.getX(), event.getY());
		drawer = ellipse;
	}

	/**
	 * 创建线段绘图实例
	 * 
	 * @param event
	 */
	private void createLine(MotionEvent event) {
		Line line = new Line();
		line.setColor(style.color);
		if (isSolidMode()) {
			line.setIsSolid(true);
			line.setStrokeWidth(style.strokeWidth);
		} else {
			line.setIsSolid(false);
			line.setStrokeWidth(style.strokeWidth);
		}
		line.setPoint1(event.getX(), event.getY());
		drawer = line;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createTriangle(MotionEvent event) {
		Triangle triangle = new Triangle();
		triangle.setColor(style.color);
		if (isSolidMode()) {
			triangle.setIsSolid(true);
			triangle.setStrokeWidth(style.strokeWidth);
		} else {
			triangle.setIsSolid(false);
			triangle.setStrokeWidth(style.strokeWidth);
		}
		triangle.setPoint1(event.getX(), event.getY());
		drawer = triangle;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createAngle30(MotionEvent event) {
		Angle30 ang30 = new Angle30();
		ang30.setColor(style.color);
		if (isSolidMode()) {
			ang30.setIsSolid(true);
			ang30.setStrokeWidth(style.strokeWidth);
		} else {
			ang30.setIsSolid(false);
			ang30.setStrokeWidth(style.strokeWidth);
		}
		ang30.setPoint1(event.getX(), event.getY());
		drawer = ang30;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createAngle120(MotionEvent event) {
		Angle120 ang120 = new Angle120();
		ang120.setColor(style.color);
		if (isSolidMode()) {
			ang120.setIsSolid(true);
			ang120.setStrokeWidth(style.strokeWidth);
		} else {
			ang120.setIsSolid(false);
			ang120.setStrokeWidth(style.strokeWidth);
		}
		ang120.setPoint1(event.getX(), event.getY());
		drawer = ang120;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createAngle60(MotionEvent event) {
		Angle60 ang60 = new Angle60();
		ang60.setColor(style.color);
		if (isSolidMode()) {
			ang60.setIsSolid(true);
			ang60.setStrokeWidth(style.strokeWidth);
		} else {
			ang60.setIsSolid(false);
			ang60.setStrokeWidth(style.strokeWidth);
		}
		ang60.setPoint1(event.getX(), event.getY());
		drawer = ang60;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createAngle90(MotionEvent event) {
		Angle90 ang90 = new Angle90();
		ang90.setColor(style.color);
		if (isSolidMode()) {
			ang90.setIsSolid(true);
			ang90.setStrokeWidth(style.strokeWidth);
		} else {
			ang90.setIsSolid(false);
			ang90.setStrokeWidth(style.strokeWidth);
		}
		ang90.setPoint1(event.getX(), event.getY());
		drawer = ang90;
	}

	/**
	 * 根据当前的画笔类型，画笔风格和画笔大小，创建当前的绘图实例。
	 * 
	 * @param event
	 *            MotionEvent对象
	 */
	private void createPencil(MotionEvent event) {
		GesturePaint pencil = new GesturePaint();
		pencil.setColor(style.color);
		// In MODE_GESTURE the pencil always uses a stroke, even when solid mode is on.
		if (isSolidMode() && (style.mode != Style.MODE_GESTURE)) {
			pencil.setIsSolid(true);
		} else {
			pencil.setIsSolid(false);
			pencil.setStrokeWidth(style.strokeWidth);
		}
		pencil.onDrawing(event);
		drawer = pencil;
	}

	/**
	 * 修改当前绘图实例的属性，包含画笔颜色，画笔风格，画笔粗细，以及绘图点
	 * 
	 * @param event
	 */
	private void modifyInstance(MotionEvent event) {
		LogUtility.LOGI(TAG, "modifyInstance");
		drawer.onDrawing(event);
		isUrgent = true;
		paint();
	}

	/**
	 * 完成绘图实例的绘制，标记这个绘图已完成。
	 * 
	 * @param event
	 */
	private void completeDrawing(MotionEvent event) {
		LogUtility.LOGI(TAG, "completeDrawing");
		isDrawingCompleted = true;
		drawer.onDrawing(event);
		paintManager.sinkIn(drawer);
		drawer.draw(cacheCanvas);
		drawer = null;
		isUrgent = true;
		paint();
		if (!paintManager.isRedoStackEmpty()) {
			paintManager.clearRedoStack();
		}
	}

	private Operation operation;
	private PaintUnit tmpPaintForEdit;
	private Point pTmp;
	private PaintManager paintManager;

	/**
	 * 选择编辑当前图层已经存在的图层实例
	 */
	private void onEditPaintStart(float x, float y) {
		// The hit unit is disabled so that rePaint leaves it out while the editor draws it. When
		// the hit is an earlier editor, its target is edited instead, so repeated moves act on the
		// original shape.
		tmpPaintForEdit = paintManager.seekLastPaintWithCoor(x, y);
		if (tmpPaintForEdit != null) {
			pTmp.x = x;
			pTmp.y = y;
			isDrawingCompleted = false;
			tmpPaintForEdit.setEnabled(false);
			if (style.mode == Style.MODE_DELETE) {
				editor = new Delete();
			} else {
				editor = new Move();
			}
			PaintDrawer target;
			if (tmpPaintForEdit instanceof PaintDrawer) {
				target = (PaintDrawer) tmpPaintForEdit;
			} else {
				PaintEditor tmpEditor = (PaintEditor) tmpPaintForEdit;
				target = tmpEditor.getTarget();
			}
			editor.setTarget(target);
			editor.setBasePoint(target.getBasePoint());
			paintManager.getPaintStack().rePaint(cacheCanvas);
			paint();
		}
	}

	/**
	 * 对当前已经存在的对象进行编辑变换
	 */
	private void onEditPaint(float x, float y) {
		if (tmpPaintForEdit == null || style.mode == Style.MODE_DELETE) {
			return;
		}
		float dx, dy;
		switch (style.mode) {
		case Style.MODE_MOVE:
			dx = x - pTmp.x;
			dy = y - pTmp.y;
			// pTmp is updated after each move, so the editor receives small deltas rather than a
			// total offset.
			pTmp.x = x;
			pTmp.y = y;
			Move mMove = (Move) editor;
			mMove.move(dx / PaintDrawer.mOperation.scale, dy / PaintDrawer.mOperation.scale);
			break;
		default:
			break;
		}
		paint();
	}

	/**
	 * 完成编辑操作
	 */
	private void onEditPaintCompleted(float x, float y) {
		isDrawingCompleted = true;
		if (tmpPaintForEdit == null) {
			return;
		}
		float dx, dy;
		switch (style.mode) {
		case Style.MODE_MOVE:
			// The last delta runs from the final move point to the up point. The editor is then
			// stored even when it is a Delete.
			dx = x - pTmp.x;
			dy = y - pTmp.y;
			Move mMove = (Move) editor;
			mMove.move(dx / PaintDrawer.mOperation.scale, dy / PaintDrawer.mOperation.scale);
			mMove.draw(cacheCanvas);
			break;
		default:
			break;
		}
		paintManager.sinkIn(editor);
		tmpPaintForEdit = null;

		paintManager.getPaintStack().rePaint(cacheCanvas);
		paint();
		if (!paintManager.isRedoStackEmpty()) {
			paintManager.clearRedoStack();
		}
	}

	/**
	 * 截屏并保存
	 * 
	 * @return
	 */
	public String capture() {
		String path = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/captures/" + System.currentTimeMillis()
				+ ".png";
		// On failure this returns an empty string instead of a path. The file name comes from the
		// current time in milliseconds.
		boolean ret = FileManager.saveBitmapToFile(cacheBitmap, path);
		if (!ret) {
			path = "";
		}
		return path;
	}

	/**
	 * 设置surface
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.WHITE);
		holder.unlockCanvasAndPost(canvas);
		this.holder = holder;
		// The surface counts as created only here, once its size is known. Paint threads therefore
		// wait until the cache bitmap can also exist.
		isSurfaceCreated = true;
		PublicConfig.screenWidth = width;
		PublicConfig.screenHeight = height;
		Math.max(PublicConfig.screenHeight, PublicConfig.screenWidth);

		// The cache is created only once, at the first surface size. A later size change keeps
		// that bitmap, redraws the stack into it and shows it again.
		if (cacheBitmap == null) {
			cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			cacheCanvas = new Canvas(cacheBitmap);
			cacheCanvas.drawColor(Color.WHITE);
		} else {
			paintManager.getPaintStack().rePaint(cacheCanvas);
			paint();
		}
		LogUtility.LOGI(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		LogUtility.LOGI(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtility.LOGI(TAG, "surfaceDestroyed");
		isSurfaceCreated = false;
	}

	/**
	 * 获取当前画笔颜色
	 * 
	 * @return
	 */
	public int getCurrentColor() {
		return style.color;
	}

	private int tmpColor = Color.BLACK;

	/**
	 * 设置当前画笔颜色
	 * 
	 * @param color
	 */
	public void setCurrentColor(int color) {
		// A colour picked while erasing also becomes the colour that disableErase restores.
		tmpColor = color;
		style.color = color;
	}

	private int tmpLineWidth = 2;

	/**
	 * 获取当前画笔粗细度
	 * 
	 * @return
	 */
	public int getLineWidth() {
		return style.strokeWidth;
	}

	/**
	 * 设置当前画笔的粗细度
	 * 
	 * @param lineWidth
	 */
	public void setLineWidth(int lineWidth) {
		tmpLineWidth = lineWidth;
		style.strokeWidth = lineWidth;
	}

	private boolean isUrgent = false;
}
