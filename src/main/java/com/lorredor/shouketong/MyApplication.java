/*
 * Keeps an app-wide floating window of buttons and drives the student side of a classroom link.
 * That link covers finding teachers by UDP broadcast, logging in over a socket, showing pushed
 * questions, sending answers and screen captures, and obeying lock commands. Dialogs are built
 * lazily against the MainActivity given to setActivity, so that call must come before any button
 * or network callback uses it. Network callbacks post their UI work through runOnUiThread. After a
 * disconnect, autoConnect and the AutoConDetector thread retry with growing delays until a connect
 * succeeds or four attempts have been made.
 */
package com.lorredor.shouketong;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.net.LoginInfo;
import com.lorredor.net.OnQuestionResultLisener;
import com.lorredor.net.Question;
import com.lorredor.net.Teacher;
import com.lorredor.net.TeacherConnector;
import com.lorredor.net.TeacherDetector;
import com.lorredor.ui.JudgeDialog;
import com.lorredor.ui.LoginDialog;
import com.lorredor.ui.MultiChoiceDialog;
import com.lorredor.ui.SingleChoiceDialog;
import com.lorredor.ui.TeacherListDialog;
import com.lorredor.util.UserDataUtil;

import java.util.ArrayList;

/**
 * 自定义的Application类，供所有Activity共享数据
 * 
 */
public class MyApplication extends Application {

	/**
	 * Tells the float button whether to send the task back or bring MainActivity up, and tells the
	 * long-press panel whether to show the open option.
	 */
	public boolean isMainShow = true;
	
	/**
	 * Static, and set by the teacher's lock command; while it is true the floating buttons ignore
	 * clicks. A disconnect clears it.
	 */
	public static boolean isLockScreen = false;
	/** 全局Activity */
	private MainActivity mActivity;
	/** 登录对话框 */
	private LoginDialog mLoginDialog;
	/** 选择教师对话框 */
	private TeacherListDialog teacherListDialog;
	/** 判断题对话框 */
	private JudgeDialog judgeDialog;
	/** 单选题 */
	private SingleChoiceDialog singleChoiceDialog;
	/** 多选 */
	private MultiChoiceDialog multiChoiceDialog;
	/** 学生UDP工具类 */
	private TeacherDetector mTeacherDetector;
	/** 学生Socket连接工具 */
	private TeacherConnector mTeacherConnector;
	/** 登录信息 */
	private LoginInfo loginInfo;
	/**
	 * One progress dialog is reused for every wait message and is created on first use against
	 * mActivity.
	 */
	private ProgressDialog mProgressDialog;

	/** 学生连接管理工具类 */
	private AutoConDetector conDetector;
	/** 是否与教师建立连接 */
	private boolean isConnected = false;
	/** 教师端IP地址 */
	private String teacherIp;

	/** 悬浮窗按钮点击事件监听 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Clicks do nothing while the teacher has locked the screen; long presses are handled
			// by a separate listener.
			if (isLockScreen == true) {
				return;
			}
			
			switch (v.getId()) {
			case R.id.float_img:
				// 显示或隐藏应用程序
				if(isMainShow){
					// moveTaskToBack(true) sends the whole task behind other apps without
					// finishing it.
					mActivity.moveTaskToBack(true);
					isMainShow = false;
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					// Starting an activity from the application context needs
					// FLAG_ACTIVITY_NEW_TASK, because there is no calling activity task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				break;
			case R.id.interact_img:
				if (isConnected) {
					Toast.makeText(mActivity, "已与老师连接", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The progress dialog stays up until the search listener receives a teacher
					// list.
					showProgress("正在查找教师...");
					sendUdpBroadcast();
				}
				break;
			case R.id.exit_txt:
				mActivity.finish();
				// Killing the process after finish also takes down the floating window, which
				// belongs to the Application rather than the activity.
				Process.killProcess(Process.myPid());
				break;
			case R.id.open_txt:
				mActivity.showDirectoryDialog();
				functionPanel.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}
	};
	/** 悬浮窗长按事件监听 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			// A long press on the float icon toggles the function panel. Returning true consumes
			// the press, so the plain click handler does not also run.
			if (functionPanel.getVisibility() == View.VISIBLE) {
				functionPanel.setVisibility(View.GONE);
			} else {
				functionPanel.setVisibility(View.VISIBLE);
				if (isMainShow) {
					openPanel.setVisibility(View.VISIBLE);
				} else {
					openPanel.setVisibility(View.GONE);
				}
				
			}

			return true;
		}
	};
	/** 悬浮窗上的布局 */
	private LinearLayout functionPanel;
	/** 交互图片的按钮 */
	private ImageView interactImg;
	private LinearLayout openPanel;

	/** 设置全局Activity */
	public void setActivity(MainActivity mActivity) {
		this.mActivity = mActivity;
		// UserDataUtil is built from the activity here, so showLogin works only after setActivity.
		dataUtil = new UserDataUtil(mActivity);
	}
	
	/** 用户数据工具类 */
	private UserDataUtil dataUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// The floating window is added once, when the process starts, apart from any activity.
		createFloatWindow();
	}
	
	/** 创建悬浮窗 */
	private void createFloatWindow() {
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(MyApplication.this).inflate(
				R.layout.float_window, null);

		functionPanel = (LinearLayout) view
				.findViewById(R.id.function_btn_panel);

		ImageView floatImg = (ImageView) view.findViewById(R.id.float_img);
		interactImg = (ImageView) view.findViewById(R.id.interact_img);
		interactImg.setOnClickListener(clickListener);

		TextView exitTxt = (TextView) view.findViewById(R.id.exit_txt);
		TextView openTxt = (TextView) view.findViewById(R.id.open_txt);
		openPanel = (LinearLayout) view.findViewById(R.id.open_panel);

		floatImg.setOnClickListener(clickListener);
		exitTxt.setOnClickListener(clickListener);
		openTxt.setOnClickListener(clickListener);

		floatImg.setOnLongClickListener(longClickListener);

		// TYPE_PHONE keeps the buttons above other apps. FLAG_NOT_FOCUSABLE keeps key input away
		// from the window, and FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows
		// beneath.
		WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
		// 设置window type
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// 设置Window flag
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置gravity，右上角对齐
		windowManagerParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// 设置x、y初始值
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		// 设置悬浮窗口长宽数据
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowManager.addView(view, windowManagerParams);
	}
	
	public void hideFunctionPanel(){
		functionPanel.setVisibility(View.GONE);
	}

	/**
	 * 显示判断题对话框
	 * 
	 * @param question
	 *            判断题数据实体
	 */
	private void showJudgeDialog(Question question) {
		// Each question dialog is created once, wired to the shared questionListener, and reused
		// for every later question of its type.
		if (judgeDialog == null) {
			judgeDialog = new JudgeDialog(mActivity);
			judgeDialog.setQuestionListener(questionListener);
		}
		judgeDialog.showQuestion(question);
	}

	/**
	 * Submit and cancel both send the question back and show a wait message. The dialog and the
	 * progress close when onSubmitQuestion or onStopQuestion arrives.
	 */
	private OnQuestionResultLisener questionListener = new OnQuestionResultLisener() {

		@Override
		public void onSubmit(Question question) {
			mTeacherConnector.sendAnswer(question);
			showProgress("正在提交答案");
		}

		@Override
		public void onCancel(Question question) {
			mTeacherConnector.sendAnswer(question);
			showProgress("正在提交答案");
		}
	};

	/**
	 * 显示单选题对话框
	 * 
	 * @param question
	 *            单选题数据实体
	 */
	private void showSingleChoiceDialog(Question question) {
		if (singleChoiceDialog == null) {
			singleChoiceDialog = new SingleChoiceDialog(mActivity);
			singleChoiceDialog.setQuestionListener(questionListener);
		}

		singleChoiceDialog.showQuestion(question);
	}

	/**
	 * 显示多选题对话框
	 * 
	 * @param question
	 *            多选题数据实体
	 */
	private void showMultiChoiceDialog(Question question) {

		if (multiChoiceDialog == null) {
			multiChoiceDialog = new MultiChoiceDialog(mActivity);
			multiChoiceDialog.setQuestionListener(questionListener);
		}
		multiChoiceDialog.showQuestion(question);

	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            提示信息
	 */
	private void showProgress(String msg) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
				
			}

			// Dismissing and showing again lets a new message replace one already on screen. Any
			// exception is printed and dropped, so it never reaches the click handler.
			mProgressDialog.setMessage(msg);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private TeacherDetector.SearchListener mSearchListener = new TeacherDetector.SearchListener() {

		@Override
		public void onSearchCompleted(final ArrayList<Teacher> teachers) {
			// A null list does nothing and leaves the search progress dialog showing.
			if (teachers != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						showTeacherList(teachers);
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				});
			}
		}
	};

	/** 发送UDP广播查找老师 */
	private void sendUdpBroadcast() {
		try {
			if (mTeacherDetector == null) {
				mTeacherDetector = new TeacherDetector();
			}
			// The listener is set again before each search, and sendData then broadcasts; results
			// come back through mSearchListener.
			mTeacherDetector.setSearchListener(mSearchListener);
			mTeacherDetector.sendData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 显示老师列表
	 * 
	 * @param teachers
	 *            老师列表
	 */
	private void showTeacherList(ArrayList<Teacher> teachers) {
		if (teacherListDialog == null) {
			teacherListDialog = new TeacherListDialog(mActivity);
			teacherListDialog
					.setTeacherListener((new TeacherListDialog.OnTeacherClickListener() {

						@Override
						public void onTeacherClick(Teacher teacher) {
							// teacherIp is read only when the login dialog is submitted, so
							// setting it after showLogin still reaches login.
							showLogin();
							teacherIp = teacher.ip;
						}
					}));
		}
		teacherListDialog.showTeachers(teachers);
	}

	/**
	 * 连接老师端
	 * 
	 * @param ip
	 *            老师端的ip
	 */
	private void login(String ip) {
		if (mTeacherConnector == null) {
			mTeacherConnector = new TeacherConnector(connectCallback);
		}

		// connect runs on a new thread so the blocking socket work stays off the caller's thread;
		// the outcome arrives through connectCallback.onConnected.
		Thread thread = new Thread() {
			@Override
			public void run() {
				mTeacherConnector.connect(ip);
			}
		};
		thread.start();
	}

	/**
	 * 显示登入对话框并设置监听
	 */
	private void showLogin() {
		if (mLoginDialog == null) {
			mLoginDialog = new LoginDialog(mActivity);
			mLoginDialog.setOnSubmitListener(new LoginDialog.OnSubmitListener() {

				@Override
				public void onSubmit(String name) {
					loginInfo = new LoginInfo();
					loginInfo.studentName = name;
					// The name is stored with an empty second value and filled back into the
					// dialog next time through getUserName.
					dataUtil.saveUser(name, "");
					login(teacherIp);
				}
			});
		}
		mLoginDialog.setUserName(dataUtil.getUserName());
		mLoginDialog.showSelf();
	}

	/** 学生Socket连接监听 */
	private TeacherConnector.Callback connectCallback = new TeacherConnector.Callback() {

		@Override
		public void onConnected(boolean isSuccess) {
			// A failed connection changes nothing, so a running reconnect detector goes on. A
			// success logs in, stops the detector, and resets the retry count, so the next
			// disconnect starts again at 5000 ms.
			if (!isSuccess) {
				return;
			}
			// The same loginInfo from the login dialog is sent again after every reconnect.
			mTeacherConnector.login(loginInfo);

			if (conDetector != null) {
				conDetector.onDestroy();
			}

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					interactImg.setBackgroundResource(R.drawable.ic_interactive_on);
					isConnected = true;
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mActivity.setName(loginInfo.studentName);
				}
			});
			autoConnectNum = 0;
		}

		@Override
		public void onLogined(boolean isSuccess) {

		}

		@Override
		public void onRequestCapture() {
			// The activity's capture is sent straight back on whatever thread delivers this
			// callback.
			mTeacherConnector.sendCapture(mActivity.capture());
		}

		@Override
		public void onGetQuestion(final Question question) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 0：单选题，1：多选题，2：判断题
					switch (question.type) {
					case 0:
						showSingleChoiceDialog(question);
						break;
					case 1:
						showMultiChoiceDialog(question);
						break;
					case 2:
						showJudgeDialog(question);
						break;
					// Question types other than 0, 1 and 2 are ignored.
					default:
						break;
					}

				}
			});
		}

		@Override
		public void onDisconnected() {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					interactImg.setBackgroundResource(R.drawable.ic_interactive_normal);
					isConnected = false;
					// A lost link also lifts any lock so the student can use the app again before
					// retries begin.
					isLockScreen = false;
					mActivity.unlockScreen();
					// The first retry runs here on the UI thread, and later retries come from the
					// detector thread.
					autoConnect();
				}
			});
		}

		@Override
		public void onLockScreen(final boolean isLock) {
			// The static flag changes at once on the callback's thread, while the lock or unlock
			// of the activity is posted to the UI thread.
			isLockScreen = isLock;
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isLock){
						mActivity.lockScreen();
					} else {
						mActivity.unlockScreen();
					}
				}
			});
		}

		@Override
		public void onStopQuestion() {
			try {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// closeQuestion dismisses whichever question dialog is open.
						closeQuestion();
						
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onSubmitQuestion(boolean isSuccess) {
			try {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						closeQuestion();
						
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mActivity, isSuccess ? "提交答案成功" : "提交答案失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	/**
	 * Counts retries since the last successful connect; onConnected resets it to 0.
	 */
	private int autoConnectNum = 0;
	/**
	 * How long the detector sleeps before its next autoConnect call; autoConnect sets it from the
	 * retry count.
	 */
	private int sleepCount = 5000;

	/** 重连教师端，重连间隔随次数递增，超过4次后放弃 */
	private void autoConnect() {
		// Each call up to the 4th starts one connect attempt. The detector then calls again after
		// sleepCount, until a connect succeeds or the count passes 4.
		autoConnectNum++;
		// The delay grows by 5000 ms per try, so calls 1 to 4 give 5000, 10000, 15000 and 20000
		// ms.
		sleepCount = autoConnectNum * 5 * 1000;

		// Only the first retry after a success starts a detector thread, and that thread drives
		// the later retries.
		if (autoConnectNum == 1) {
			startConnectionDetector();
		}
		// On the 5th call the detector is told to stop and no connect is tried, so at most four
		// attempts follow one disconnect.
		if (autoConnectNum > 4) {
			if (conDetector != null) {
				conDetector.onDestroy();
			}
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "已从教师端断开", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "正在重连教师端", Toast.LENGTH_LONG).show();
				}
			});
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Reuses the saved teacherIp, and on success onConnected logs in again with
					// the same loginInfo.
					mTeacherConnector.connect(teacherIp);
				}
			};
			thread.start();
		}
	}

	/** 关闭弹框 */
	public void closeQuestion() {
		// Each dialog is checked for null first because any of them may never have been built.
		if (judgeDialog != null && judgeDialog.isShowing()) {
			judgeDialog.dismiss();
		}

		if (singleChoiceDialog != null && singleChoiceDialog.isShowing()) {
			singleChoiceDialog.dismiss();
		}

		if (multiChoiceDialog != null && multiChoiceDialog.isShowing()) {
			multiChoiceDialog.dismiss();
		}
	}

	private void startConnectionDetector() {
		// Each retry round gets a new detector, which onConnected or the 5th autoConnect call
		// stops.
		conDetector = new AutoConDetector();
		conDetector.start();
	}

	private class AutoConDetector extends Thread {
		/**
		 * volatile, so a stop set from another thread is seen by this loop.
		 */
		private volatile boolean isDestroy = false;

		public void onDestroy() {
			isDestroy = true;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// The delay is read fresh on each pass, so it follows the latest sleepCount.
					// The stop flag is checked only after waking, so a stopped detector sleeps out
					// its current delay but makes no further call.
					Thread.sleep(sleepCount);
				} catch (InterruptedException e) {
					// An interrupt only cuts the wait short, and the loop goes on.
					e.printStackTrace();
				}
				if (isDestroy) {
					break;
				}
				autoConnect();
			}
		}
	}

}
