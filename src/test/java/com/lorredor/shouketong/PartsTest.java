/*
 * Checks the line width dialog and WaveView directly, through their public calls. The dialog test
 * sets a width, edits it on the seek bar, and compares confirm against cancel, then measures a
 * drawn stroke's thickness in pixels. The WaveView tests draw the view onto a white bitmap and
 * compare frames over time, to see that it animates and that it stops either on request or once
 * taken off screen.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorredor.ui.LineLenDialog;
import com.lorredor.view.WaveView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The parts that no screen opens, through their own public calls. */
public class PartsTest extends AppTest {

	@Test
	public void lineLenDialogShowsTheWidthConfirmSetsItCancelKeepsIt() {
		launch();
		canvas.setLineWidth(6);
		LineLenDialog dialog = new LineLenDialog(main, canvas);
		dialog.showSelf();
		assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
		SeekBar bar = dialog.findViewById(R.id.line_length_seek_bar);
		TextView shown = dialog.findViewById(R.id.line_length_txt);
		// The bar's progress is the width minus 1, so a width of 6 shows progress 5 and the text
		// "6".
		assertEquals(5, bar.getProgress());
		assertEquals("6", shown.getText().toString());

		// Progress 11 shows 12 at once, before confirming.
		bar.setProgress(11);
		assertEquals("12", shown.getText().toString());
		dialog.findViewById(R.id.line_length_confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(12, canvas.getLineWidth());
		// a stroke is now 12 px thick
		drag(100, 300, 400, 300);
		int thick = 0;
		for (int y = 280; y < 320; y++) {
			thick += pixel(250, y) != Color.WHITE ? 1 : 0;
		}
		// The stroke's thickness is counted as the non-white pixels in a column across it at x
		// 250, allowing 1 px either way.
		assertEquals(12, thick, 1);

		dialog.showSelf();
		assertEquals(11, bar.getProgress());
		bar.setProgress(2);
		// Cancel drops the bar's new value of 2, and the width stays 12.
		dialog.findViewById(R.id.line_length_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(12, canvas.getLineWidth());
	}

	/** The view drawn, as the window would, on a white background. */
	private Bitmap draw(View view) {
		// The bitmap is 300 by 300 to match the size WaveView gives itself.
		Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.WHITE);
		view.draw(new Canvas(shot));
		return shot;
	}

	private int whitePixelsInCircle(Bitmap shot) {
		int white = 0;
		for (int y = 100; y < 200; y++) {
			for (int x = 100; x < 200; x++) {
				white += shot.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		return white;
	}

	@Test
	public void waveViewDrawsClosedAndOpenAndAnimatesUntilStopped() {
		WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
		// Unspecified measure specs let the view pick its own size, which the next assertion pins
		// at 300 wide.
		wave.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wave.layout(0, 0, wave.getMeasuredWidth(), wave.getMeasuredHeight());
		assertEquals(300, wave.getWidth());

		Bitmap closed = draw(wave);
		assertEquals(Color.parseColor("#00b90c"), closed.getPixel(150, 250));
		// More than 100 white pixels in the centre square show that the label was drawn over the
		// coloured circle.
		assertTrue("text drawn", whitePixelsInCircle(closed) > 100);
		wave.setIsOpened(true);
		assertTrue(wave.isOpended());
		Bitmap open = draw(wave);
		assertEquals(Color.parseColor("#fe6027"), open.getPixel(150, 250));
		assertTrue("text drawn", whitePixelsInCircle(open) > 100);
		// The closed label and the open label differ, so their white pixel counts differ too.
		assertNotEquals(whitePixelsInCircle(closed), whitePixelsInCircle(open));

		// the rings move out every 300 ms
		waitUntil(() -> !draw(wave).sameAs(open));
		// once stopped (and a last step taken), two frames 400 ms apart are the same
		wave.stopAnim();
		waitUntilStill(wave);

		// one taken off its screen stops as well
		Activity screen = Robolectric.setupActivity(Activity.class);
		WaveView shown = new WaveView(screen);
		screen.setContentView(shown, new ViewGroup.LayoutParams(300, 300));
		Bitmap first = draw(shown);
		waitUntil(() -> !draw(shown).sameAs(first));
		// Replacing the content detaches the WaveView, and that must stop its animation.
		screen.setContentView(new View(screen));
		waitUntilStill(shown);
	}

	/** Waits until two frames of the view drawn 400 ms apart are the same. */
	private void waitUntilStill(View view) {
		waitUntil(() -> {
			Bitmap before = draw(view);
			// The pause sits inside the condition, so every poll compares two frames 400 ms apart.
			pause(400);
			return draw(view).sameAs(before);
		});
	}
}
