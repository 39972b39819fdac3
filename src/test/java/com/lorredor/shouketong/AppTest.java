/*
 * Base class for the app's end-to-end tests under Robolectric, with DisplayStandIn giving each
 * SurfaceView a bitmap to draw into. launch must run first: it fills controller, main, canvas and
 * display, which the other helpers read. Helpers that act then wait through settle or waitUntil,
 * which pump the main looper in real time.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorredor.paint.PaintDrawer;
import com.lorredor.util.PublicConfig;
import com.lorredor.view.CanvasView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app as a user does: from the launcher, on a device with its card mounted and the
 * display stand-in in place of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayStandIn.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;
	protected CanvasView canvas;
	protected DisplayStandIn.Holder display;

	@Before
	public void mountCardAndResetStatics() {
		// Marks external storage as mounted before any activity starts, so code that checks for
		// the card finds it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's statics outlive one test in this JVM
		PaintDrawer.mOperation.scale = 1f;
		PaintDrawer.mOperation.moveX = 0;
		PaintDrawer.mOperation.moveY = 0;
		MyApplication.isLockScreen = false;
		PublicConfig.insertedPicture = null;
		PublicConfig.broadcastAddress = "127.0.0.1"; // no test broadcasts
	}

	/** Starts WelcomeScreen as the launcher does, then the main screen it opens, shown. */
	protected MainActivity launch() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// A one-slot array lets the lambda hand the found intent back out.
		Intent[] next = new Intent[1];
		// Polled, because the start may come from a posted task or a thread rather than during
		// setup.
		waitUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		main = controller.get();
		canvas = main.findViewById(R.id.canvas_view);
		display = (DisplayStandIn.Holder) canvas.getHolder();
		// Creates the screen bitmap at the canvas's laid-out size and fires the surface callbacks
		// the canvas registered.
		display.show(canvas.getWidth(), canvas.getHeight());
		settle();
		return main;
	}

	/** Waits for the app's file and paint threads, and for what they post to the main thread. */
	protected void settle() {
		waitUntil(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// A live thread counts as the app's only if its own class is nested in
				// MainActivity or CanvasView; a plain Thread running a Runnable would not match.
				String name = thread.getClass().getName();
				if (thread.isAlive() && (name.startsWith(MainActivity.class.getName() + "$")
						|| name.startsWith(CanvasView.class.getName() + "$"))) {
					return false;
				}
			}
			// The main looper must also have no tasks left, so work the threads posted has run
			// too.
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Robolectric's SystemClock.sleep only moves its own clock: this waits in real time. */
	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The real sleep lets background threads progress; idle then runs whatever they posted
			// to the main looper before the condition is checked.
			pause(10);
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	protected void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at x, y with no meta state, with down time and event time both
		// now.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger drag across the canvas, then the frames it brings. */
	protected void drag(float x1, float y1, float x2, float y2) {
		touch(canvas, MotionEvent.ACTION_DOWN, x1, y1);
		// Four moves at quarter steps: from 100 to 300 they land at 150, 200, 250 and 300.
		for (int i = 1; i <= 4; i++) {
			touch(canvas, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
			pause(10);
		}
		touch(canvas, MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	/** The colour the user sees at a point of the canvas. */
	protected int pixel(int x, int y) {
		return display.screen.getPixel(x, y);
	}

	/** The main screen as the user sees it: the window, with the surface in the canvas's place. */
	protected Bitmap screenshot() {
		View decor = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shot);
		decor.draw(c);
		int[] at = new int[2];
		// getLocationInWindow gives the canvas's offset in the decor, which is where the screen
		// bitmap is copied over the drawn window.
		canvas.getLocationInWindow(at);
		c.drawBitmap(display.screen, at[0], at[1], null);
		return shot;
	}

	/** The floating window that MyApplication put on screen, or null. */
	protected View floatingWindow() {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
		for (View view : windows.getViews()) {
			// A window is recognised by holding a float_img view, and the first one that does is
			// returned.
			if (view.findViewById(R.id.float_img) != null) {
				return view;
			}
		}
		return null;
	}
}
