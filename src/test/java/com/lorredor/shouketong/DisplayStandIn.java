/*
 * Robolectric shadow that replaces every SurfaceView's holder with a Holder drawing into a bitmap
 * the tests can read; each SurfaceView gets its own Holder.
 */
package com.lorredor.shouketong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test-side stand-in for the device's display: a SurfaceView's holder draws into a screen-sized
 * bitmap, and show() is what the device does when the window with the surface appears.
 */
@Implements(SurfaceView.class)
public class DisplayStandIn extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder extends FakeSurfaceHolder {
		/** What the surface last showed. */
		public Bitmap screen;

		@Override
		public synchronized Canvas lockCanvas() {
			// Each lock wraps the same bitmap in a fresh Canvas, so strokes build up across frames
			// until show replaces the bitmap.
			return new Canvas(screen);
		}

		public void show(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Each registered callback hears created, then changed, the order Android uses when a
			// surface first appears.
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}
	}
}
