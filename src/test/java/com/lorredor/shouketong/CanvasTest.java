/*
 * Adds actions and probes on the launched main screen; each action ends with settle, so later
 * checks see the finished frame.
 */
package com.lorredor.shouketong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/** Helpers for the drawing tests: clicks, icons, ink on the screen, fingers on the canvas. */
public abstract class CanvasTest extends AppTest {

	protected void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/** The resource of the image a view shows as its background. */
	protected int icon(int id) {
		// Read from Robolectric's record of the resource the drawable was created from.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** How many pixels of the given box are not white. */
	protected int inked(int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		// Reads a w by h box with stride w, so the box must lie inside the screen.
		display.screen.getPixels(pixels, 0, w, x, y, w, h);
		int n = 0;
		for (int p : pixels) {
			// The comparison is exact: any tint, including anti-aliased edges, counts as ink.
			if (p != Color.WHITE) {
				n++;
			}
		}
		return n;
	}

	/** A tap on the canvas area, which hits whatever lies on top there. */
	protected void tap(float x, float y) {
		View area = (View) canvas.getParent();
		touch(area, MotionEvent.ACTION_DOWN, x, y);
		touch(area, MotionEvent.ACTION_UP, x, y);
		settle();
	}
}
