/*
 * Runs the drawing screen. It connects the bottom, left and top toolbars to a CanvasView and
 * switches the canvas between pen, gesture, shape, text, move, delete and erase modes. Files are
 * read and written by worker threads: ReadFileThread, SaveFileThread, OpenFileThread, and a
 * temporary-save thread started in onPause. These threads report back only by posting message
 * codes to mHandler, which updates dialogs, toasts and views on the main thread. onPause saves the
 * canvas to a temporary file. onResume then starts a ReadFileThread that waits on the static flag
 * isSaveTmpFileCompleted before it restores that file, opens PublicConfig.fileToOpen or inserts
 * PublicConfig.insertedPicture. The listeners and onKeyDown check the lock flag in MyApplication,
 * and creation also starts an update check that can download and install a package signed like the
 * installed one.
 */
package com.lorredor.shouketong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.paint.PaintDrawer;
import com.lorredor.paint.Picture;
import com.lorredor.ui.ColorDialog;
import com.lorredor.ui.DirectoryDialog;
import com.lorredor.ui.DownloadDialog;
import com.lorredor.ui.FileListAdapter;
import com.lorredor.ui.SaveFileDialog;
import com.lorredor.ui.Style;
import com.lorredor.util.BitmapManager;
import com.lorredor.util.ClientUpdater;
import com.lorredor.util.FileManager;
import com.lorredor.util.LogUtility;
import com.lorredor.util.PublicConfig;
import com.lorredor.util.UserDataUtil;
import com.lorredor.view.CanvasView;
import com.lorredor.view.DotView;
import com.lorredor.view.RectangleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Implements View.OnClickListener so every bottom and left toolbar button is routed into onClick;
 * the top panels use the separate listener fields declared further down.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Location of the version description that ClientUpdater fetches when onCreate starts the
	 * update check.
	 */
	private static final String CHECK_URL = "http://update.example/Teach/Stu/android_version.xml";
	private final String TAG = "MainActivity";
	/**
	 * Request code passed to startActivityForResult for the gallery pick; onActivityResult reads a
	 * picture only when this code comes back.
	 */
	private final int REQUEST_CODE_PIC_URI = 1;

	/** 临时文件是否保存完成，读取文件线程据此等待 */
	private static volatile boolean isSaveTmpFileCompleted = true;
	/**
	 * The current restore thread. onResume calls onDestroy on the previous one before replacing
	 * it, so a stale thread that is still waiting stops waiting and skips its read.
	 */
	private ReadFileThread readFileThread;
	/**
	 * Message codes handled by mHandler; each must stay distinct because handleMessage switches on
	 * msg.what. This one and MSG_COMPLETE_INPUT_TEXT are public, and the canvas, which receives
	 * mHandler in initView, can post them.
	 */
	public static final int MSG_CLEAR_SCREEN = 8;
	private static final int MSG_SHOW_READING_PROGRESS = 1;
	private static final int MSG_READ_FILE_FAIL = 2;
	private static final int MSG_READ_TMP_FILE_SUCCESS = 3;
	private static final int MSG_LOW_MEMORY = 4;
	private static final int MSG_SAVE_FILE = 5;
	private static final int MSG_SAVE_FILE_SUCCESS = 6;
	private static final int MSG_SAVE_FILE_FAIL = 7;
	public static final int MSG_COMPLETE_INPUT_TEXT = 241;

	/** 底部操作栏画笔模式：1 为画笔，2 为手势 */
	private int paintMode = 1;
	/** 顶部状态栏宽度调节模式 */
	private LinearLayout lineWidthPanel;
	/**
	 * Width choices in the top panel; initLengthView assigns their widths, and lineLengthListener
	 * keeps one of them selected.
	 */
	private RectangleView extraSmallLineRect, smallLineRect, mediumLineRect, bigLineRect;
	/** 顶部状态栏颜色调节模式 */
	private LinearLayout colorPanel;
	/**
	 * Palette dots; initColorView assigns their colours, and colorListener keeps one selected and
	 * copies its colour to the canvas.
	 */
	private DotView redDot, blueDot, yellowDot, blackDot, orangeDot, grayDot, purpleDot, greenDot;
	/** 顶部状态栏文件模式 */
	private LinearLayout fileContainer;
	/**
	 * Lists the files of fileDirectory through fileAdapter; tapping an entry opens that file with
	 * OpenFileThread.
	 */
	private ListView fileList;
	private FileListAdapter fileAdapter;
	/** 底部状态栏功能按钮 */
	private ImageView penImg, penSwitchImg, eraseImg, drawingImg;

	/** 底部状态栏形状粘贴模式 */
	private LinearLayout shapePanel;
	/**
	 * Shape stamps in the shape panel; shapeListener highlights the chosen one, and clearSelect
	 * restores the plain images.
	 */
	private ImageView circleTxt, squareTxt, triangleTxt, rectangeTxt, _30angleTxt, _60angleTxt,
			_90angleTxt, _120angleTxt;

	private LinearLayout lockScreenPanel;
	/**
	 * Directory whose files the list shows and under which the path of an opened file is built;
	 * onCreate sets it to today's date in yyMMdd form, and the directory dialog can replace it.
	 */
	private String fileDirectory = "";
	private DirectoryDialog mDirectoryDialog;
	/** 画布区 */
	private CanvasView canvasView;

	private ScrollView moreBar;

	private SaveFileDialog saveFileDialog;

	private ColorDialog colorDialog;

	private ScrollView shapeBar;
	private EditText textInputEdt;
	private LinearLayout inputTextContainer;
	private MyApplication mApplication;

	/** 顶部姓名布局 */
	private TextView nameTxt;

	/**
	 * Name of the file opened from the list, or empty; while it is non-empty, the add button saves
	 * back to fileDirectory plus this name and then clears it.
	 */
	private String openedFileName = "";

	/**
	 * Shared by the reading and saving messages; it is created on first use and reused, and
	 * onPause sets it to null so a later message builds a fresh one.
	 */
	private ProgressDialog progressDialog;

	private ClientUpdater mUpdater;

	private DownloadDialog downloadDialog;

	/**
	 * Receives the results of the version check and of the download from ClientUpdater.
	 */
	private ClientUpdater.Callback mCallback = new ClientUpdater.Callback() {

		@Override
		public void onGetVersion(final String currentVersion, final ClientUpdater.Version version,
				boolean shouldUpdate) {
			// When no update is needed, nothing is shown.
			if (shouldUpdate) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(R.string.on_new_version);
				builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The package goes to a fixed path under the SD card, and the
						// DownloadDialog opened here is the one that onDownloading and
						// onDownloadCompleted update.
						final String savedPath = FileManager.getSDCardPath()
								+ "/com.lorredor.shouketong/update/update.apk";
						mUpdater.downLoadVersion(version.downloadUrl, savedPath);
						downloadDialog = new DownloadDialog(MainActivity.this);
						downloadDialog.show();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
					}
				});
				// The builder is shown through runOnUiThread so the dialog appears on the main
				// thread whichever thread delivers this callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						builder.show();
					}
				});
			}
		}

		@Override
		public void onFailed(String description) {
			// A failure is reported only after a download dialog has been created; a failed
			// version check alone stays silent.
			if (null != downloadDialog) {
				downloadDialog.dismiss();
				Toast.makeText(MainActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onDownloading(int progress) {
			downloadDialog.setProgress(progress);
		}

		@Override
		public void onDownloadCompleted(String savedPath) {
			downloadDialog.dismiss();
			File file = new File(savedPath);
			// The downloaded file is installed only if its package name and signatures match this
			// app; otherwise it is deleted and the update is reported as failed.
			if (!matchesInstalledSignature(savedPath)) {
				file.delete();
				Toast.makeText(MainActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = Uri.fromFile(file);
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type and a new task passes the file to the
			// system installer.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(i);
		}
	};

	/**
	 * Returns true only when the archive at apkPath parses, declares this app's package name,
	 * carries at least one signature, and has a signature array equal to the installed one element
	 * by element. Because Arrays.equals compares element by element, a different count or order
	 * also fails, and if the installed package is not found the result is false.
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** MSG_CLEAR_SCREEN 清空画布和清除等操作之后的回调
	 * 	MSG_SHOW_READING_PROGRESS 文件读取的进度显示
	 *  MSG_READ_FILE_FAIL 文件读取失败的回调
	 *  MSG_READ_TMP_FILE_SUCCESS 读取临时文件成功的回调
	 *  MSG_LOW_MEMORY 内存使用不足
	 * */
	private Handler mHandler = new Handler() {

		// The handler is created as a field while the activity is constructed on the main thread,
		// so handleMessage runs there. Worker threads post only message codes, and every dialog,
		// toast and view change happens in this method.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_READING_PROGRESS:
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(MainActivity.this);
						progressDialog.setMessage(getString(R.string.reading_file));
					} else {
						progressDialog.setMessage(getString(R.string.reading_file));
					}
					progressDialog.show();
					break;

				case MSG_READ_FILE_FAIL:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(MainActivity.this, getString(R.string.read_file_fail),
							Toast.LENGTH_SHORT).show();
					break;

				// On success the method only closes the progress dialog.
				case MSG_READ_TMP_FILE_SUCCESS:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;

				case MSG_LOW_MEMORY:
					Toast.makeText(MainActivity.this, getString(R.string.err_low_memory),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_SAVE_FILE:
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(MainActivity.this);
						progressDialog.setMessage(getString(R.string.saving_file));
					} else {
						progressDialog.setMessage(getString(R.string.saving_file));
					}
					progressDialog.show();
					break;

				case MSG_SAVE_FILE_SUCCESS:
					// SaveFileThread always sends MSG_SAVE_FILE first, but onPause drops the dialog,
					// so it may be null by the time this runs.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(MainActivity.this, getString(R.string.save_file_success),
							Toast.LENGTH_SHORT).show();

					// After a save started by the add button, the canvas is cleared and the shared
					// PaintDrawer transform is reset to scale 1 with no offset, so the next
					// drawing starts unscaled at the origin.
					canvasView.clearScreen();
					PaintDrawer.mOperation.scale = 1f;
					PaintDrawer.mOperation.moveX = 0;
					PaintDrawer.mOperation.moveY = 0;
					break;
				case MSG_SAVE_FILE_FAIL:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(MainActivity.this, getString(R.string.save_file_fail),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_CLEAR_SCREEN:
					clearScreen();
					break;
				case MSG_COMPLETE_INPUT_TEXT:
					// Leaves MODE_TEXT, so the next touch on the container starts a
					// new entry.
					canvasView.setMode(Style.MODE_GESTURE);
					// The insertion point comes from the margins that containerTouchListener set
					// on the edit box; for example, a touch at (120.7, 45.2) gave margins 120 and
					// 45, so the text goes in at (120, 45). Text that is empty after trimming
					// inserts nothing, but the box is still cleared and hidden either way.
					String inputText = textInputEdt.getText().toString().trim();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textInputEdt.getLayoutParams();
					int xCoor = layoutParams.leftMargin;
					int yCoor = layoutParams.topMargin;
					textInputEdt.setText("");
					inputTextContainer.removeAllViews();
					inputTextContainer.setVisibility(View.GONE);
					LogUtility.LOGI(TAG, "the text size is " + textInputEdt.getTextSize());
					if (inputText != null && !inputText.equals("")) {
						canvasView.insertText(inputText, xCoor, yCoor);
						canvasView.requestFocus();
					}
					break;

				default:
					break;
			}
		}
	};

	/** 上锁功能 */
	public void lockScreen() {

		//clear top bar more view shape
		fileContainer.setVisibility(View.GONE);
		shapePanel.setVisibility(View.GONE);

		// The floating window's panel is hidden before the lock panel is shown.
		// unlockScreen only hides the lock panel and restores nothing.
		mApplication.hideFunctionPanel();
		//show lock screen panel
		lockScreenPanel.setVisibility(View.VISIBLE);

	}

	/** 解锁功能 */
	public void unlockScreen() {
		// Neither lockScreen nor unlockScreen changes MyApplication.isLockScreen, the flag that
		// the listeners and onKeyDown test.
		lockScreenPanel.setVisibility(View.GONE);
	}

	public void setName(String name) {
		nameTxt.setText(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_for_pad);
		// The app's memory class, in megabytes, caps BitmapManager's bitmap memory, and the
		// display size is stored in PublicConfig before the views are set up.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		BitmapManager.setMaxBitmapMemory(manager.getMemoryClass());
		Display display = getWindowManager().getDefaultDisplay();
		PublicConfig.screenHeight = (display.getHeight() + 120);
		PublicConfig.screenWidth = display.getWidth();
		// initView runs before mApplication is assigned; none of the init methods use
		// mApplication, which the listeners and lifecycle callbacks use afterwards.
		initView();

		mApplication = (MyApplication) getApplication();
		mApplication.setActivity(this);

		Date curDate = new Date();
		// Uses the same yyMMdd pattern that the add button uses for new file names, so new saves
		// and the default listing share today's directory.
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
		fileDirectory = df.format(curDate);

		// The check runs on every creation, and its results arrive through mCallback.
		mUpdater = new ClientUpdater(this, CHECK_URL);
		mUpdater.setCallback(mCallback);
		mUpdater.checkVersion();

	}

	@Override
	protected void onResume() {
		// onDestroy only sets a flag, so a thread still waiting for the temporary save gives up
		// and the new thread takes over the restore.
		if (readFileThread != null) {
			readFileThread.onDestroy();
		}
		readFileThread = new ReadFileThread();
		readFileThread.start();
		super.onResume();
		// isMainShow is true while this screen is in the foreground; onPause sets it back to
		// false.
		mApplication.isMainShow = true;

	}

	public void showDirectoryDialog() {
		// The dialog and its listener are created once; a chosen directory becomes fileDirectory
		// and is passed to the adapter.
		if (mDirectoryDialog == null) {
			mDirectoryDialog = new DirectoryDialog(this);
			mDirectoryDialog.setOnDirectoryChoosedListener(new DirectoryDialog.OnDirectoryChoosedListener() {

				@Override
				public void onDirectoryChoosed(String directory) {
					fileDirectory = directory;
					fileAdapter.setFileDirectory(directory);
				}
			});

		}
		mDirectoryDialog.showDirectory();
	}

	@Override
	protected void onPause() {
		LogUtility.LOGI(TAG, "mainactivity onPause()");
		// The dialog is dismissed and dropped because the window is going away; handler messages
		// that arrive later check it for null.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Marks that the next ReadFileThread should restore the temporary file rather than delete
		// it.
		PublicConfig.shouldReadingTmp = true;
		progressDialog = null;
		// The temporary save runs off the UI thread. isSaveTmpFileCompleted is what the next
		// ReadFileThread waits on, so it is cleared before the save starts.
		isSaveTmpFileCompleted = false;
		Thread saveFileThread = new Thread() {

			@Override
			public void run() {
				// isSaveTmpFileCompleted becomes true whether or not the save succeeded, so a
				// waiting ReadFileThread also continues after a failed save.
				boolean rtn = canvasView.saveTmpFile();
				isSaveTmpFileCompleted = true;
				if (rtn) {
					LogUtility.LOGI(TAG, "saving tmp_file successes");
				} else {
					LogUtility.LOGI(TAG, "saving tmp file fails");
				}
			}
		};
		saveFileThread.start();
		mApplication.isMainShow = false;
		super.onPause();
	}

	/** 文件读取线程 */
	private class ReadFileThread extends Thread {

		/**
		 * Volatile because onResume calls onDestroy from the main thread while run is polling this
		 * field.
		 */
		private volatile boolean isDestroy = false;

		@Override
		public void run() {
			// Polls every 100 ms until the temporary save from onPause finishes or onResume
			// replaces this thread; with no save pending, the flag is already true and the loop is
			// skipped.
			while (!isSaveTmpFileCompleted && !isDestroy) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Checked once more after the wait so that a replaced thread returns without reading;
			// once past this check, the thread runs to the end.
			if (!isDestroy) {
				// With shouldReadingTmp false, the leftover tmp.xml is removed, and nothing is
				// read or reported.
				if (!PublicConfig.shouldReadingTmp) {
					LogUtility.LOGI(TAG, "remove tmp file");
					FileManager.removeFile(FileManager.getSDCardPath()
							+ "/com.lorredor.shouketong/paint/tmp.xml");
				} else {
					LogUtility.LOGI(TAG, "isSaveTmpFileCompleted is true");
					mHandler.sendEmptyMessage(MSG_SHOW_READING_PROGRESS);
					boolean rtn = true;
					// Reading happens only once the canvas reports that its initialisation is
					// complete.
					if (canvasView.isInitCompleted()) {

						// With no file to open, the temporary file is restored if it exists, and
						// then any picture chosen in the gallery is inserted on top. rtn reflects
						// only the temporary read and stays true when there is no temporary file.
						if (PublicConfig.fileToOpen == null) {
							//读取临时文件
							if (FileManager.isFileExist("tmp.xml")) {
								rtn = canvasView.readTmpFile();
							}
							//插入图片
							if (PublicConfig.insertedPicture != null) {
								int retCode = canvasView.insertPicture(PublicConfig.insertedPicture);
								// 2：图片过大，内存不足
								if (retCode == Picture.ERR_LOW_MEMORY) {
									mHandler.sendEmptyMessage(MSG_LOW_MEMORY);
								}
								// Cleared after one attempt, whether or not the picture fit in
								// memory, so it is not inserted again on the next resume.
								PublicConfig.insertedPicture = null;
							}

						} else {
							LogUtility.LOGI("dev", PublicConfig.fileToOpen);
							// Opening a named file takes the place of the temporary restore, and
							// both fileToOpen and fileToSave are cleared afterwards.
							rtn = canvasView.readFile(PublicConfig.fileToOpen);
							PublicConfig.fileToOpen = null;
							PublicConfig.fileToSave = null;
						}
						if (rtn) {
							mHandler.sendEmptyMessage(MSG_READ_TMP_FILE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_READ_FILE_FAIL);
						}
					}
				}
			}
		}

		public void onDestroy() {
			isDestroy = true;
		}

	}

	/** 文件保存线程 */
	private class SaveFileThread extends Thread {

		/**
		 * Path built by the add button from a date directory and a file name, passed as is to
		 * canvasView.saveIntoFile.
		 */
		private String fileName;
		private boolean isDestroy = false;

		public SaveFileThread(String name) {
			fileName = name;
		}

		@Override
		public void run() {
			// MSG_SAVE_FILE is posted before the save starts, so the handler, which processes
			// messages in order, shows the progress dialog before the result message dismisses it.
			mHandler.sendEmptyMessage(MSG_SAVE_FILE);
			int retCode = canvasView.saveIntoFile(fileName);
			// -1：保存成功
			if (retCode == FileManager.FILE_OPERATION_SUCCESS) {
				mHandler.sendEmptyMessage(MSG_SAVE_FILE_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_SAVE_FILE_FAIL);
			}
		}

		public void onDestroy() {
			isDestroy = true;
		}

	}

	/** 打开文件线程 */
	private class OpenFileThread extends Thread {

		/**
		 * Path of a file chosen in the list, formed from fileDirectory and the file's name.
		 */
		private String fileName;
		private boolean isDestroy = false;

		public OpenFileThread(String name) {
			fileName = name;
		}

		@Override
		public void run() {
			// Posts the same progress and result messages as ReadFileThread, so a failed open
			// shows the same read-failure toast.
			if (!isDestroy) {
				mHandler.sendEmptyMessage(MSG_SHOW_READING_PROGRESS);
				boolean rtn = canvasView.readFile(fileName);
				if (rtn) {
					mHandler.sendEmptyMessage(MSG_READ_TMP_FILE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_READ_FILE_FAIL);
				}
			}
		}

		public void onDestroy() {
			isDestroy = true;
		}

	}

	private void initView() {
		//下面的栏
		Button textBtn = (Button) findViewById(R.id.text_btn);
		Button deleteBtn = (Button) findViewById(R.id.delete_btn);
		Button pictureBtn = (Button) findViewById(R.id.picture_btn);
		Button moveBtn = (Button) findViewById(R.id.move_btn);
		Button redoBtn = (Button) findViewById(R.id.redo_btn);
		Button undoBtn = (Button) findViewById(R.id.undo_btn);
		Button openBtn = (Button) findViewById(R.id.open_btn);
		Button saveBtn = (Button) findViewById(R.id.save_btn);
		Button colorBtn = (Button) findViewById(R.id.color_btn);
		Button pencilBtn = (Button) findViewById(R.id.pencil_btn);
		Button shapeBtn = (Button) findViewById(R.id.shape_btn);
		Button moreBtn = (Button) findViewById(R.id.more_btn);

		//左边的栏
		Button lineBtn = (Button) findViewById(R.id.line_btn);
		Button circleBtn = (Button) findViewById(R.id.circle_btn);
		Button solidCircleBtn = (Button) findViewById(R.id.solid_circle_btn);
		Button ellipseBtn = (Button) findViewById(R.id.ellipse_btn);
		Button solidEllipseBtn = (Button) findViewById(R.id.solid_ellipse_btn);
		Button rectangleBtn = (Button) findViewById(R.id.rectangle_btn);
		Button solidRectangleBtn = (Button) findViewById(R.id.solid_rectangle_btn);

		// The text box is built in code and added to inputTextContainer only while a text entry is
		// in progress; its size is 36 pixels regardless of screen density.
		textInputEdt = new EditText(this);
		textInputEdt.setBackgroundResource(R.drawable.text_input_back);
		textInputEdt.setHorizontallyScrolling(true);
		textInputEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

		// Every bottom and left toolbar button goes to this activity's onClick.
		textBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		pictureBtn.setOnClickListener(this);
		moveBtn.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		colorBtn.setOnClickListener(this);
		pencilBtn.setOnClickListener(this);
		shapeBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		circleBtn.setOnClickListener(this);
		solidCircleBtn.setOnClickListener(this);
		lineBtn.setOnClickListener(this);
		ellipseBtn.setOnClickListener(this);
		solidEllipseBtn.setOnClickListener(this);
		rectangleBtn.setOnClickListener(this);
		solidRectangleBtn.setOnClickListener(this);

		moreBar = (ScrollView) findViewById(R.id.main_more_bar);
		shapeBar = (ScrollView) findViewById(R.id.main_shape_bar);

		// canvasView must be found before the init calls below, because initColorView and
		// initLengthView set its starting colour and width.
		canvasView = (CanvasView) findViewById(R.id.canvas_view);
		// The canvas takes key events through KeyListener and receives mHandler so it can post
		// messages back; it is made focusable and focused so those keys reach it.
		canvasView.setOnKeyListener(new KeyListener(canvasView, this));
		canvasView.setHandler(mHandler);
		canvasView.setFocusable(true);
		canvasView.requestFocus();

		inputTextContainer = (LinearLayout) findViewById(R.id.input_text_container);
		// Touches on this container start or finish a text entry.
		inputTextContainer.setOnTouchListener(containerTouchListener);

		//顶部点击后的栏
		initColorView();
		initLengthView();
		initFunctionBtn();
		initShape();

		//上锁的栏
		lockScreenPanel = (LinearLayout) findViewById(R.id.lock_screen_panel);
		nameTxt = (TextView) findViewById(R.id.name_txt);
	}

	/** 清空屏幕之后复位其他用户界面 */
	public void clearScreen() {
		// Hides the file list, the shape panel and the floating window's panel; the same steps as
		// locking, minus the lock panel.
		fileContainer.setVisibility(View.GONE);
		shapePanel.setVisibility(View.GONE);
		mApplication.hideFunctionPanel();
	}

	/** 初始化画笔颜色调整面板 */
	private void initColorView() {
		redDot = (DotView) findViewById(R.id.red_dot);
		blueDot = (DotView) findViewById(R.id.blue_dot);
		yellowDot = (DotView) findViewById(R.id.yellow_dot);
		blackDot = (DotView) findViewById(R.id.black_dot);
		orangeDot = (DotView) findViewById(R.id.orange_dot);

		grayDot = (DotView) findViewById(R.id.gray_dot);
		purpleDot = (DotView) findViewById(R.id.purple_dot);
		greenDot = (DotView) findViewById(R.id.green_dot);

		// Black starts selected and the canvas starts black, so the palette and the canvas agree
		// before any tap.
		blackDot.setIsSlected(true);
		canvasView.setCurrentColor(Color.BLACK);

		redDot.setColor(Color.RED);
		blackDot.setColor(Color.BLACK);
		yellowDot.setColor(Color.YELLOW);
		grayDot.setColor(Color.GRAY);
		greenDot.setColor(Color.GREEN);
		// Purple, blue and orange use custom hex values; the other dots use Color constants.
		purpleDot.setColor(Color.parseColor("#544193"));
		blueDot.setColor(Color.parseColor("#006cff"));
		orangeDot.setColor(Color.parseColor("#ff9600"));

		redDot.setOnClickListener(colorListener);
		greenDot.setOnClickListener(colorListener);
		grayDot.setOnClickListener(colorListener);
		blackDot.setOnClickListener(colorListener);
		blueDot.setOnClickListener(colorListener);
		yellowDot.setOnClickListener(colorListener);
		orangeDot.setOnClickListener(colorListener);
		purpleDot.setOnClickListener(colorListener);

	}

	/** 初始化画笔粗细调整面板 */
	private void initLengthView() {
		lineWidthPanel = (LinearLayout) findViewById(R.id.size_panel);
		extraSmallLineRect = (RectangleView) findViewById(R.id.ssmall_line);
		smallLineRect = (RectangleView) findViewById(R.id.small_line);
		mediumLineRect = (RectangleView) findViewById(R.id.medium_line);
		bigLineRect = (RectangleView) findViewById(R.id.big_line);

		extraSmallLineRect.setIsSlected(true);
		// Starts at width 2, matching the first rectangle. The widths are 2, 6, 10 and 16.
		canvasView.setLineWidth(2);
		extraSmallLineRect.setLineWidth(2);
		smallLineRect.setLineWidth(6);
		mediumLineRect.setLineWidth(10);
		bigLineRect.setLineWidth(16);

		extraSmallLineRect.setOnClickListener(lineLengthListener);
		smallLineRect.setOnClickListener(lineLengthListener);
		mediumLineRect.setOnClickListener(lineLengthListener);
		bigLineRect.setOnClickListener(lineLengthListener);

	}

	private void initFunctionBtn() {
		colorPanel = (LinearLayout) findViewById(R.id.color_panel);
		ImageView addImg = (ImageView) findViewById(R.id.add_img);
		penImg = (ImageView) findViewById(R.id.pen_img);
		penSwitchImg = (ImageView) findViewById(R.id.pen_swich_img);
		drawingImg = (ImageView) findViewById(R.id.drawing_img);
		eraseImg = (ImageView) findViewById(R.id.erase_img);
		fileList = (ListView) findViewById(R.id.file_list);
		fileContainer = (LinearLayout) findViewById(R.id.file_container);
		fileAdapter = new FileListAdapter(this);
		fileList.setAdapter(fileAdapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The path joins the current fileDirectory with the file's name, and the name is
				// kept in openedFileName so the next add-button save writes back to this file.
				File file = (File) fileAdapter.getItem(position);
				String fileName = (fileDirectory + "/" + file.getName());
				fileContainer.setVisibility(View.GONE);
				openedFileName = file.getName();
				OpenFileThread openFileThread = new OpenFileThread(fileName);
				openFileThread.start();
			}
		});
		addImg.setOnClickListener(functionListener);
		// A long press toggles the file list; showing it points the adapter at fileDirectory and
		// calls getData before the user picks.
		addImg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (fileContainer.getVisibility() == View.VISIBLE) {
					fileContainer.setVisibility(View.GONE);
				} else {
					fileContainer.setVisibility(View.VISIBLE);
					fileAdapter.setFileDirectory(fileDirectory);
					fileAdapter.getData();
				}
				return true;
			}
		});
		penImg.setOnClickListener(functionListener);
		penSwitchImg.setOnClickListener(functionListener);
		drawingImg.setOnClickListener(functionListener);
		eraseImg.setOnClickListener(functionListener);
	}

	/** 初始化本地几何图形粘贴 */
	private void initShape() {
		shapePanel = (LinearLayout) findViewById(R.id.shape_panel);
		circleTxt = (ImageView) findViewById(R.id.circle_img);
		squareTxt = (ImageView) findViewById(R.id.square_img);
		triangleTxt = (ImageView) findViewById(R.id.triangle_img);
		rectangeTxt = (ImageView) findViewById(R.id.rectangle_img);
		TextView lineTxt = (TextView) findViewById(R.id.line_txt);

		_30angleTxt = (ImageView) findViewById(R.id._30angle_txt);
		_60angleTxt = (ImageView) findViewById(R.id._60angle_txt);
		_90angleTxt = (ImageView) findViewById(R.id._90angle_txt);
		_120angleTxt = (ImageView) findViewById(R.id._120angle_txt);

		circleTxt.setOnClickListener(shapeListener);
		squareTxt.setOnClickListener(shapeListener);
		triangleTxt.setOnClickListener(shapeListener);
		rectangeTxt.setOnClickListener(shapeListener);
		lineTxt.setOnClickListener(shapeListener);

		_30angleTxt.setOnClickListener(shapeListener);
		_60angleTxt.setOnClickListener(shapeListener);
		_90angleTxt.setOnClickListener(shapeListener);
		_120angleTxt.setOnClickListener(shapeListener);
	}

	/** 颜色调整监听器 */
	private View.OnClickListener colorListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!MyApplication.isLockScreen && !canvasView.isEraseEnabled()) {
				// Every dot is deselected first; then the tapped dot is selected and its colour is
				// given to the canvas, leaving one selection. Taps while locked or erasing change
				// neither the selection nor the colour.
				blackDot.setIsSlected(false);
				redDot.setIsSlected(false);
				grayDot.setIsSlected(false);
				yellowDot.setIsSlected(false);
				purpleDot.setIsSlected(false);
				greenDot.setIsSlected(false);
				orangeDot.setIsSlected(false);
				blueDot.setIsSlected(false);
				switch (view.getId()) {
					case R.id.red_dot:
						redDot.setIsSlected(true);
						canvasView.setCurrentColor(redDot.getColor());
						break;
					case R.id.yellow_dot:
						yellowDot.setIsSlected(true);
						canvasView.setCurrentColor(yellowDot.getColor());
						break;
					case R.id.green_dot:
						greenDot.setIsSlected(true);
						canvasView.setCurrentColor(greenDot.getColor());
						break;
					case R.id.blue_dot:
						blueDot.setIsSlected(true);
						canvasView.setCurrentColor(blueDot.getColor());
						break;
					case R.id.orange_dot:
						orangeDot.setIsSlected(true);
						canvasView.setCurrentColor(orangeDot.getColor());
						break;
					case R.id.gray_dot:
						grayDot.setIsSlected(true);
						canvasView.setCurrentColor(grayDot.getColor());
						break;
					case R.id.purple_dot:
						purpleDot.setIsSlected(true);
						canvasView.setCurrentColor(purpleDot.getColor());
						break;
					case R.id.black_dot:
						blackDot.setIsSlected(true);
						canvasView.setCurrentColor(blackDot.getColor());
						break;
				}
			}
		}
	};

	/** 线宽调整监听器 */
	private View.OnClickListener lineLengthListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Follows the same rules as the dots: ignored while locked or erasing, with one
			// rectangle left selected and its width passed to the canvas; for example, tapping the
			// medium rectangle sets width 10.
			if (!MyApplication.isLockScreen && !canvasView.isEraseEnabled()) {
				extraSmallLineRect.setIsSlected(false);
				smallLineRect.setIsSlected(false);
				mediumLineRect.setIsSlected(false);
				bigLineRect.setIsSlected(false);
				switch (v.getId()) {
					case R.id.ssmall_line:
						extraSmallLineRect.setIsSlected(true);
						canvasView.setLineWidth(extraSmallLineRect.getLineWidth());
						break;
					case R.id.small_line:
						smallLineRect.setIsSlected(true);
						canvasView.setLineWidth(smallLineRect.getLineWidth());
						break;
					case R.id.medium_line:
						mediumLineRect.setIsSlected(true);
						canvasView.setLineWidth(mediumLineRect.getLineWidth());
						break;
					case R.id.big_line:
						bigLineRect.setIsSlected(true);
						canvasView.setLineWidth(bigLineRect.getLineWidth());
						break;
				}
			}
		}
	};

	/** 功能按钮监听器（画笔、图形、橡皮擦、模式切换、保存） */
	private View.OnClickListener functionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While the screen is locked, every function button is ignored.
			if (!MyApplication.isLockScreen) {
				switch (v.getId()) {
					case R.id.pen_img:
						// Choosing the pen turns the eraser off, closes the shape and file panels
						// and clears any shape highlight.
						if (canvasView.isEraseEnabled()) {
							eraseImg.setBackgroundResource(R.drawable.ic_erase_off);
							canvasView.disableErase();
						}
						if (shapePanel.getVisibility() == View.VISIBLE) {
							shapePanel.setVisibility(View.GONE);
						}
						drawingImg.setBackgroundResource(R.drawable.drawing_off);

						if (fileContainer.getVisibility() == View.VISIBLE) {
							fileContainer.setVisibility(View.GONE);
						}
						// Applies the mode chosen with pen_swich_img. That button changes the
						// canvas only when switching back to 1. Mode 2 is tried on the next pen
						// tap, and the canvas refuses MODE_PEN, so it keeps its mode.
						if (paintMode == 1) {
							canvasView.setMode(Style.MODE_GESTURE);
							penSwitchImg.setBackgroundResource(R.drawable.ic_gesture_on);
						} else {
							canvasView.setMode(Style.MODE_PEN);
							penSwitchImg.setBackgroundResource(R.drawable.ic_pen_on);
						}
						penImg.setBackgroundResource(R.drawable.ic_pen);
						clearSelect();
						break;
					case R.id.drawing_img:
						if (canvasView.isEraseEnabled()) {
							eraseImg.setBackgroundResource(R.drawable.ic_erase_off);
							canvasView.disableErase();
						}
						// Toggles the shape panel, turning the eraser off first.
						if (shapePanel.getVisibility() == View.GONE) {
							drawingImg.setBackgroundResource(R.drawable.drawing_on);
							shapePanel.setVisibility(View.VISIBLE);
						} else {
							drawingImg.setBackgroundResource(R.drawable.drawing_off);
							shapePanel.setVisibility(View.GONE);
						}
						break;
					case R.id.erase_img:
						if (shapePanel.getVisibility() == View.VISIBLE) {
							shapePanel.setVisibility(View.GONE);
						}
						drawingImg.setBackgroundResource(R.drawable.drawing_off);
						// Toggles the eraser; the pen icon shows its normal image while erasing
						// and its active image otherwise.
						if (!canvasView.isEraseEnabled()) {
							eraseImg.setBackgroundResource(R.drawable.ic_erase_on);
							canvasView.enableErase();
							penImg.setBackgroundResource(R.drawable.ic_pen_normal);
						} else {
							eraseImg.setBackgroundResource(R.drawable.ic_erase_off);
							canvasView.disableErase();
							penImg.setBackgroundResource(R.drawable.ic_pen);
						}
						break;
					case R.id.pen_swich_img:
						// Flips paintMode between 1 and 2 and shows the matching icon.
						if (paintMode == 1) {
							paintMode = 2;
							penSwitchImg.setBackgroundResource(R.drawable.ic_pen_on);
						} else {
							paintMode = 1;
							penSwitchImg.setBackgroundResource(R.drawable.ic_gesture_on);
							canvasView.setMode(Style.MODE_GESTURE);
						}
						break;

					case R.id.add_img:
						// New files are named from today's date, not from fileDirectory, as
						// yyMMdd/yyMMdd followed by the UserDataUtil number padded to two digits.
						// For example, number 3 gives "<date>/<date>03.xml" and 12 gives
						// "<date>/<date>12.xml"; numbers of 10 and above are used as they are.
						Date curDate = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
						String dateStr = df.format(curDate);
						String fileName = (dateStr + "/" + dateStr);
						if (openedFileName.equals("")) {
							int fileNo = new UserDataUtil(MainActivity.this).getFileNo(dateStr);
							if (fileNo >= 10) {
								fileName += (fileNo + ".xml");
							} else {
								fileName += ("0" + fileNo + ".xml");
							}
						} else {
							// A file opened from the list is saved back to its own path instead.
							fileName = fileDirectory + "/" + openedFileName;
						}
						SaveFileThread saveFileThread = new SaveFileThread(fileName);
						saveFileThread.start();
						// Cleared at once, so the following save creates a new numbered file
						// unless another file is opened first.
						openedFileName = "";
						break;
				}
			}
		}
	};

	/** 点击清空其他选中样式 */
	private void clearSelect() {
		// Restores each shape image to its unselected drawable; the line entry is a text view and
		// has no such image.
		circleTxt.setBackgroundResource(R.drawable.round);
		squareTxt.setBackgroundResource(R.drawable.square);
		triangleTxt.setBackgroundResource(R.drawable.equilateral_triangle);
		rectangeTxt.setBackgroundResource(R.drawable.rectangle);
		_30angleTxt.setBackgroundResource(R.drawable.angle30);
		_60angleTxt.setBackgroundResource(R.drawable.angle60);
		_90angleTxt.setBackgroundResource(R.drawable.angle90);
		_120angleTxt.setBackgroundResource(R.drawable.angle120);
	}

	/** 图形样式监听器 */
	private View.OnClickListener shapeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!MyApplication.isLockScreen) {
				// While a shape is the drawing mode, the pen icon shows as inactive and only the
				// chosen shape is highlighted.
				penImg.setBackgroundResource(R.drawable.ic_pen_normal);
				clearSelect();
				switch (v.getId()) {
					case R.id.circle_img:
						canvasView.setMode(Style.MODE_CIRCLE);
						canvasView.setIsSolidMode(false);
						circleTxt.setBackgroundResource(R.drawable.round_sel);
						break;
					case R.id.square_img:
						canvasView.setMode(Style.MODE_SQUARE);
						canvasView.setIsSolidMode(false);
						squareTxt.setBackgroundResource(R.drawable.square_sel);
						break;
					case R.id.triangle_img:

						canvasView.setMode(Style.MODE_TRIANGLE);
						canvasView.setIsSolidMode(false);
						triangleTxt.setBackgroundResource(R.drawable.equilateral_triangle_sel);
						break;

					case R.id.rectangle_img:
						canvasView.setMode(Style.MODE_RECTANGLE);
						canvasView.setIsSolidMode(false);
						rectangeTxt.setBackgroundResource(R.drawable.rectangle_sel);
						break;

					// Lines are set to solid and get no highlight image.
					case R.id.line_txt:
						canvasView.setMode(Style.MODE_LINE);
						canvasView.setIsSolidMode(true);
						break;

					case R.id._30angle_txt:
						canvasView.setMode(Style.MODE_ANGLE_30);
						canvasView.setIsSolidMode(false);
						_30angleTxt.setBackgroundResource(R.drawable.angle30_sel);
						break;

					case R.id._60angle_txt:
						canvasView.setMode(Style.MODE_ANGLE_60);
						canvasView.setIsSolidMode(false);
						_60angleTxt.setBackgroundResource(R.drawable.angle60_sel);
						break;

					case R.id._90angle_txt:
						canvasView.setMode(Style.MODE_ANGLE_90);
						canvasView.setIsSolidMode(false);
						_90angleTxt.setBackgroundResource(R.drawable.angle90_sel);
						break;

					case R.id._120angle_txt:
						canvasView.setMode(Style.MODE_ANGLE_120);
						canvasView.setIsSolidMode(false);
						_120angleTxt.setBackgroundResource(R.drawable.angle120_sel);
						break;

				}
			}
		}
	};

	private View.OnTouchListener containerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// MODE_TEXT：文字输入状态，再次点击即完成输入
			if (canvasView.getMode() == Style.MODE_TEXT) {
				mHandler.sendEmptyMessage(MSG_COMPLETE_INPUT_TEXT);
			} else {
				// Any other touch starts a new entry. The box is placed at the touch point through
				// integer margins, which MSG_COMPLETE_INPUT_TEXT later reads back as the insertion
				// point, and the soft keyboard is toggled.
				float x = event.getX();
				float y = event.getY();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = (int) x;
				layoutParams.topMargin = (int) y;
				textInputEdt.setLayoutParams(layoutParams);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// MODE_TEXT is set here so that the next touch on the container completes this
				// entry instead of starting another.
				canvasView.setMode(Style.MODE_TEXT);
				inputTextContainer.addView(textInputEdt);
				textInputEdt.requestFocus();
			}
			// Returning false leaves the event unconsumed by this listener.
			return false;
		}
	};

	/** 获取当前画布截屏 */
	public String capture() {
		// Delegates to the canvas and returns the string that CanvasView.capture produces.
		return canvasView.capture();
	}

	@Override
	public void onClick(View view) {

		// Any toolbar button discards an unfinished text entry without inserting it.
		if (inputTextContainer.getVisibility() == View.VISIBLE) {
			textInputEdt.setText("");
			inputTextContainer.removeAllViews();
			inputTextContainer.setVisibility(View.GONE);
		}

		switch (view.getId()) {
			case R.id.pencil_btn:
				canvasView.setMode(Style.MODE_GESTURE);
				canvasView.setIsSolidMode(false);
				break;

			case R.id.color_btn:
				if (colorDialog == null) {
					colorDialog = new ColorDialog(this, canvasView);
				}
				colorDialog.showSelf();
				break;

			case R.id.shape_btn:
				if (shapeBar.getVisibility() == View.VISIBLE) {
					shapeBar.setVisibility(View.GONE);
				} else {
					shapeBar.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.save_btn:
				showSaveFileDialog();
				break;

			case R.id.redo_btn:
				canvasView.redo();
				break;

			case R.id.undo_btn:
				canvasView.undo();
				break;

			case R.id.line_btn:
				canvasView.setMode(Style.MODE_LINE);
				canvasView.setIsSolidMode(false);
				break;

			case R.id.more_btn:
				if (moreBar.getVisibility() == View.VISIBLE) {
					moreBar.setVisibility(View.GONE);
				} else {
					moreBar.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.text_btn:
				// On non-pad layouts the shape bar is closed as well.
				if (!PublicConfig.isPad) {
					if (shapeBar.getVisibility() == View.VISIBLE) {
						shapeBar.setVisibility(View.GONE);
					}
				}
				if (moreBar.getVisibility() == View.VISIBLE) {
					moreBar.setVisibility(View.GONE);
				}
				// Only shows the container; the entry itself starts when the container is touched.
				inputTextContainer.setVisibility(View.VISIBLE);
				break;

			case R.id.picture_btn:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// onActivityResult stores the chosen picture's path, and the ReadFileThread
				// started in onResume inserts it later.
				startActivityForResult(intent, REQUEST_CODE_PIC_URI);
				break;

			case R.id.move_btn:
				// 移动模式
				canvasView.setMode(Style.MODE_MOVE);
				break;

			case R.id.delete_btn:
				// 删除模式
				canvasView.setMode(Style.MODE_DELETE);
				break;

			case R.id.open_btn:
				Intent fileListIntent = new Intent();
				fileListIntent.setClass(this, FileListActivity.class);
				startActivity(fileListIntent);
				break;

			case R.id.circle_btn:
				canvasView.setMode(Style.MODE_CIRCLE);
				canvasView.setIsSolidMode(false);
				break;

			case R.id.solid_circle_btn:
				canvasView.setMode(Style.MODE_CIRCLE);
				canvasView.setIsSolidMode(true);

				break;

			case R.id.ellipse_btn:
				canvasView.setMode(Style.MODE_ELLIPSE);
				canvasView.setIsSolidMode(false);

				break;

			case R.id.solid_ellipse_btn:
				canvasView.setMode(Style.MODE_ELLIPSE);
				canvasView.setIsSolidMode(true);

				break;

			case R.id.rectangle_btn:
				canvasView.setMode(Style.MODE_RECTANGLE);
				canvasView.setIsSolidMode(false);

				break;

			case R.id.solid_rectangle_btn:
				canvasView.setMode(Style.MODE_RECTANGLE);
				canvasView.setIsSolidMode(true);
				break;
		}

	}

	/** 图片插入方法 */
	public void openGallery() {
		// Public form of the same gallery pick that the picture button performs.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PIC_URI);
	}

	/** 保存文件 */
	private void showSaveFileDialog() {
		// When a target name is already set, the canvas is saved to it at once with ".xml"
		// appended, on the main thread and without the progress dialog; otherwise the save dialog,
		// created once and given the canvas, asks for a name.
		if (PublicConfig.fileToSave != null) {
			int retCode = canvasView.saveIntoFile(PublicConfig.fileToSave + ".xml");
			// -1：保存成功；247：画布上没有可保存的内容
			if (retCode == FileManager.FILE_OPERATION_SUCCESS) {
				Toast.makeText(this, getString(R.string.save_file_success), Toast.LENGTH_SHORT)
						.show();
			} else if (retCode == FileManager.ERR_FILE_STACK_EMPTY) {
				Toast.makeText(this, getString(R.string.no_paint_unit), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.save_file_fail), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (saveFileDialog == null) {
				saveFileDialog = new SaveFileDialog(this);
				saveFileDialog.setCanvas(canvasView);
			}
			saveFileDialog.show();
		}

	}

	/** 
	 * 捕获图片回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick that returns no data is ignored entirely, including the call to super;
		// results for other request codes go straight to super.
		if (data != null || requestCode != REQUEST_CODE_PIC_URI) {
			if (requestCode == REQUEST_CODE_PIC_URI) {
				Uri uri = data.getData();
				String scheme = uri.getScheme();
				String name = "";
				if (scheme.contains("content")) {
					Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						name = cursor.getString(index);
					}
					if (cursor != null) {
						cursor.close();
					}
				} else if (scheme.contains("file")) {
					name = uri.toString();
					name = Uri.decode(name.replace("file://", ""));
				}
				// ReadFileThread reads this on the next onResume, inserts the picture and then
				// clears the field.
				PublicConfig.insertedPicture = name;
				LogUtility.LOGI(TAG, name);
				//onResume()读取插入图片
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the screen is locked, every key, including back, is consumed and ignored.
		if (MyApplication.isLockScreen) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
