/*
 * Exercises the drawing tools through real clicks and drags, then checks the canvas state or the
 * pixels on the screen bitmap. Pixel checks sit inside waitUntil because strokes reach the bitmap
 * from the canvas's own thread. The screen starts with black and the smallest width marked, and
 * the eraser test relies on that.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lorredor.ui.ColorDialog;
import com.lorredor.view.RectangleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Pen, colours, widths, shape buttons and bars, shape panel, eraser. */
public class DrawingTest extends CanvasTest {
	private static final int[] DOTS = {R.id.red_dot, R.id.yellow_dot, R.id.green_dot, R.id.blue_dot,
			R.id.orange_dot, R.id.gray_dot, R.id.purple_dot, R.id.black_dot};
	private static final int[] WIDTHS = {R.id.ssmall_line, R.id.small_line, R.id.medium_line, R.id.big_line};

	/** The one view of the group that is marked, or 0 when none or several are. */
	private int marked(int[] group) {
		int found = 0;
		for (int id : group) {
			if (((RectangleView) main.findViewById(id)).isSlected()) {
				// A second hit stores -1, and later hits keep it because found is no longer 0;
				// Math.max then turns -1 into 0.
				found = found == 0 ? id : -1;
			}
		}
		return Math.max(found, 0);
	}

	@Test
	public void penDrawsFreehandAndSwitchTogglesItsMode() {
		launch();
		click(R.id.circle_btn);
		click(R.id.pencil_btn);
		drag(100, 100, 300, 100);
		// a stroke, not the hollow circle the earlier button chose
		waitUntil(() -> pixel(200, 100) == Color.BLACK);
		// a straight stroke keeps only its end points, and it reaches a lift point beyond its last move
		touch(canvas, MotionEvent.ACTION_DOWN, 600, 100);
		touch(canvas, MotionEvent.ACTION_MOVE, 600, 200);
		touch(canvas, MotionEvent.ACTION_MOVE, 600, 300);
		touch(canvas, MotionEvent.ACTION_UP, 600, 400);
		settle();
		// 390 lies past the last move at 300, so ink there can only come from the lift point at
		// 400.
		waitUntil(() -> pixel(600, 390) == Color.BLACK);
		// the surface comes back, as after the app was in the background: the drawing is shown again
		display.show(canvas.getWidth(), canvas.getHeight());
		waitUntil(() -> pixel(200, 100) == Color.BLACK && pixel(600, 390) == Color.BLACK);

		click(R.id.pen_swich_img);
		assertEquals(R.drawable.ic_pen_on, icon(R.id.pen_swich_img));
		// Tapping pen_img neither flips the switch nor marks itself on: it keeps ic_pen.
		click(R.id.pen_img);
		assertEquals(R.drawable.ic_pen_on, icon(R.id.pen_swich_img));
		assertEquals(R.drawable.ic_pen, icon(R.id.pen_img));
		click(R.id.pen_swich_img);
		assertEquals(R.drawable.ic_gesture_on, icon(R.id.pen_swich_img));
		drag(100, 200, 300, 200);
		waitUntil(() -> pixel(200, 200) == Color.BLACK);
	}

	@Test
	public void dotsAndColorDialogSetTheColour() {
		launch();
		click(R.id.red_dot);
		assertEquals(R.id.red_dot, marked(DOTS));
		drag(100, 200, 300, 200);
		waitUntil(() -> pixel(200, 200) == Color.RED);

		click(R.id.color_btn);
		ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GridView grid = dialog.findViewById(R.id.color_grid);
		assertEquals(28, grid.getCount());
		// Picks position 13 with a null view, and the check after confirm expects that choice to
		// be blue.
		grid.performItemClick(null, 13, 13);
		dialog.findViewById(R.id.color_confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Color.BLUE, canvas.getCurrentColor());

		click(R.id.color_btn);
		// Reopening reuses the same dialog object rather than building another.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// Position 9 is picked but then cancelled, so the colour must stay blue.
		grid.performItemClick(null, 9, 9);
		dialog.findViewById(R.id.color_cancel_btn).performClick();
		assertEquals(Color.BLUE, canvas.getCurrentColor());
		drag(100, 300, 300, 300);
		waitUntil(() -> pixel(200, 300) == Color.BLUE);
	}

	@Test
	public void rectanglesSetTheWidth() {
		launch();
		int[] expected = {2, 6, 10, 16};
		for (int i = 0; i < 4; i++) {
			click(WIDTHS[i]);
			assertEquals(expected[i], canvas.getLineWidth());
			assertEquals(WIDTHS[i], marked(WIDTHS));
		}
		drag(100, 300, 300, 300);
		// Width 16 spreads 8 either side of y 300, so rows 294 and 306 are inked; at width 10 the
		// line would cover only 295 to 305.
		waitUntil(() -> pixel(200, 306) == Color.BLACK && pixel(200, 294) == Color.BLACK);
	}

	@Test
	public void shapeButtonsDrawTheirShapesAndBarsToggle() {
		launch();
		View shapeBar = main.findViewById(R.id.main_shape_bar);
		View moreBar = main.findViewById(R.id.main_more_bar);
		click(R.id.more_btn);
		assertEquals(View.VISIBLE, moreBar.getVisibility());
		click(R.id.more_btn);
		assertEquals(View.GONE, moreBar.getVisibility());
		click(R.id.shape_btn);
		assertEquals(View.VISIBLE, shapeBar.getVisibility());

		// big_line comes first so the shape outlines are wide enough for the probes to hit.
		click(R.id.big_line);
		// button, then two probes from the drag's start: x, y and whether it is inked
		int[][] shapes = {
				{R.id.line_btn, 30, 30, 1, 30, 30, 1},
				{R.id.circle_btn, 0, 0, 0, 85, 0, 1},
				{R.id.solid_circle_btn, 0, 0, 1, 0, 0, 1},
				{R.id.ellipse_btn, 30, 30, 0, 0, 30, 1},
				{R.id.solid_ellipse_btn, 30, 30, 1, 30, 30, 1},
				{R.id.rectangle_btn, 30, 30, 0, 0, 30, 1},
				{R.id.solid_rectangle_btn, 30, 30, 1, 30, 30, 1}};
		for (int i = 0; i < shapes.length; i++) {
			int[] s = shapes[i];
			// Four shapes per row, 300 apart: the fifth, at i 4, starts at 150, 450.
			int x = 150 + 300 * (i % 4), y = 150 + 300 * (i / 4);
			click(s[0]);
			drag(x, y, x + 60, y + 60);
			// Each probe must be black where its flag is 1 and anything else where it is 0; the
			// hollow circle, for example, leaves its start corner blank but inks the pixel 85 to
			// the right.
			waitUntil(() -> (pixel(x + s[1], y + s[2]) == Color.BLACK) == (s[3] == 1)
					&& (pixel(x + s[4], y + s[5]) == Color.BLACK) == (s[6] == 1));
		}
		click(R.id.shape_btn);
		assertEquals(View.GONE, shapeBar.getVisibility());
	}

	@Test
	public void shapePanelMarksTheChosenShapeAndDrawsIt() {
		launch();
		View panel = main.findViewById(R.id.shape_panel);
		click(R.id.drawing_img);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.drawing_on, icon(R.id.drawing_img));
		click(R.id.drawing_img);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.drawing_off, icon(R.id.drawing_img));

		int[] items = {R.id.circle_img, R.id.square_img, R.id.triangle_img, R.id.rectangle_img, R.id.line_txt,
				R.id._30angle_txt, R.id._60angle_txt, R.id._90angle_txt, R.id._120angle_txt};
		int[] plain = {R.drawable.round, R.drawable.square, R.drawable.equilateral_triangle, R.drawable.rectangle, 0,
				R.drawable.angle30, R.drawable.angle60, R.drawable.angle90, R.drawable.angle120};
		int[] chosen = {R.drawable.round_sel, R.drawable.square_sel, R.drawable.equilateral_triangle_sel,
				R.drawable.rectangle_sel, 0, R.drawable.angle30_sel, R.drawable.angle60_sel, R.drawable.angle90_sel,
				R.drawable.angle120_sel};
		for (int i = 0; i < items.length; i++) {
			// a touch on the canvas hides the panel: open it again
			click(R.id.drawing_img);
			assertEquals(View.VISIBLE, panel.getVisibility());
			click(items[i]);
			for (int j = 0; j < items.length; j++) {
				// Index 4 is the line text, which has no image pair.
				if (j != 4) {
					assertEquals(j == i ? chosen[j] : plain[j], icon(items[j]));
				}
			}
			// Each item gets its own strip, 130 apart starting at x 100, checked in an 80-pixel
			// box around the drag.
			int x = 100 + 130 * i;
			drag(x, 300, x + 60, 360);
			waitUntil(() -> inked(x - 5, 290, 80, 80) > 0);
		}
		// a square lies on the side it is dragged to: up and to the right
		click(R.id.drawing_img);
		click(R.id.square_img);
		drag(400, 600, 460, 540);
		waitUntil(() -> inked(395, 535, 70, 55) > 0);
		// The box below the start row must stay blank, which shows the square went up, not down.
		assertEquals(0, inked(395, 610, 70, 60));
	}

	@Test
	public void eraserDrawsWhiteAndIgnoresColourAndWidthTaps() {
		launch();
		drag(100, 300, 400, 300);
		waitUntil(() -> pixel(250, 300) == Color.BLACK);

		click(R.id.erase_img);
		assertEquals(R.drawable.ic_erase_on, icon(R.id.erase_img));
		assertEquals(R.drawable.ic_pen_normal, icon(R.id.pen_img));
		assertEquals(Color.WHITE, canvas.getCurrentColor());
		assertEquals(40, canvas.getLineWidth());
		// Colour and width taps made while erasing change neither the canvas nor the marks.
		click(R.id.red_dot);
		click(R.id.big_line);
		assertEquals(Color.WHITE, canvas.getCurrentColor());
		assertEquals(40, canvas.getLineWidth());
		assertEquals(R.id.black_dot, marked(DOTS));
		assertEquals(R.id.ssmall_line, marked(WIDTHS));
		drag(150, 300, 350, 300);
		// The 40-wide white stroke covers 250 but stops before 120, where the first black stroke
		// survives.
		waitUntil(() -> pixel(250, 300) == Color.WHITE && pixel(120, 300) == Color.BLACK);

		click(R.id.erase_img);
		assertEquals(R.drawable.ic_erase_off, icon(R.id.erase_img));
		assertEquals(R.drawable.ic_pen, icon(R.id.pen_img));
		assertEquals(Color.BLACK, canvas.getCurrentColor());
		// Leaving the eraser restores black and width 2, not the red and big width tapped during
		// it.
		assertEquals(2, canvas.getLineWidth());
	}
}
