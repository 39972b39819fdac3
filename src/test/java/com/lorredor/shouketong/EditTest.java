/*
 * Exercises the drawing canvas through forged touch and key events, and checks the outcome by
 * sampling pixels and reading the saved XML. The helpers build on CanvasTest's touch, drag, tap,
 * settle and pixel. twoFingers and fingers forge two-pointer MotionEvents for pinch and pan, and
 * hold leaves one finger down in the middle of a drag. type presses keys on the main activity, and
 * saved writes the drawing and reads the file back. Each test starts with launch and waits for the
 * canvas to redraw before it asserts, because pixels change only after a frame has been drawn.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorredor.util.FileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Undo and redo, move and delete, zoom and pan, text. */
public class EditTest extends CanvasTest {

	/** The drawing as saved, read back from the file. */
	private String saved() throws Exception {
		// For a drawing with content, saveIntoFile must return -1. The blank-text test gets a
		// different value back, so this assertion also catches a save where nothing was written.
		assertEquals(-1, canvas.saveIntoFile("edit.xml"));
		// The path is rebuilt by hand from the SD card root, so it must match the folder
		// saveIntoFile writes to, or the read fails.
		return new String(Files.readAllBytes(new File(FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/paint/edit.xml").toPath()), "UTF-8");
	}

	/** Both fingers on the canvas: the second goes down, both move to the end points, it lifts. */
	private void twoFingers(float[] from, float[] to) throws Exception {
		touch(canvas, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Shifting pointer index 1 into the action's index bits names the second finger as the one
		// going down or up in ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(MotionEvent.ACTION_POINTER_DOWN | second, from);
		// The move takes four equal steps, and at i = 4 the points equal to exactly. For example,
		// an x going from 200 to 300 passes 225, 250, 275 and then 300.
		for (int i = 1; i <= 4; i++) {
			float[] at = new float[4];
			for (int k = 0; k < 4; k++) {
				// from and to hold x and y of the first finger, then x and y of the second, so
				// each of the four coordinates is interpolated on its own.
				at[k] = from[k] + (to[k] - from[k]) * i / 4;
			}
			fingers(MotionEvent.ACTION_MOVE, at);
		}
		fingers(MotionEvent.ACTION_POINTER_UP | second, to);
		touch(canvas, MotionEvent.ACTION_UP, to[0], to[1]);
		settle();
	}

	private void fingers(int action, float[] xy) throws Exception {
		// Pointer ids 0 and 1 match the first finger put down by touch and the second one added by
		// ACTION_POINTER_DOWN.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Every event carries both pointers, including the pointer-down and pointer-up ones,
		// because Android lists all the fingers still on the screen during those actions.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		canvas.dispatchTouchEvent(event);
		// The event came from obtain, so it goes back to the pool once it has been dispatched.
		event.recycle();
		// a frame drawn while the last is still on its way is dropped: let each one finish
		pause(50);
	}

	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			// Only lowercase letters and space are mapped. A letter's code is KEYCODE_A plus its
			// offset from 'a', so 'h' gives KEYCODE_A + 7.
			int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_A + c - 'a';
			// The keys go to the activity, which passes them on to the focused view, here the text
			// box.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		settle();
	}

	@Test
	public void undoAndRedoDrawingsAndNothingToUndoOrRedo() {
		launch();
		click(R.id.undo_btn);
		click(R.id.redo_btn);
		drag(100, 200, 300, 200);
		waitUntil(() -> pixel(200, 200) == Color.BLACK);
		click(R.id.redo_btn);
		assertEquals(Color.BLACK, pixel(200, 200));

		click(R.id.undo_btn);
		waitUntil(() -> pixel(200, 200) == Color.WHITE);
		click(R.id.undo_btn);
		assertEquals(Color.WHITE, pixel(200, 200));
		click(R.id.redo_btn);
		waitUntil(() -> pixel(200, 200) == Color.BLACK);
	}

	@Test
	public void moveAndDeleteShapesUndoablyAndSaved() throws Exception {
		launch();
		click(R.id.solid_rectangle_btn);
		drag(100, 100, 200, 200);
		waitUntil(() -> pixel(150, 150) == Color.BLACK);

		click(R.id.move_btn);
		// The move tool takes the rectangle under (150, 150) and carries it 300 px to the right.
		drag(150, 150, 450, 150);
		waitUntil(() -> pixel(450, 150) == Color.BLACK && pixel(150, 150) == Color.WHITE);
		click(R.id.undo_btn);
		waitUntil(() -> pixel(450, 150) == Color.WHITE && pixel(150, 150) == Color.BLACK);
		click(R.id.redo_btn);
		waitUntil(() -> pixel(450, 150) == Color.BLACK && pixel(150, 150) == Color.WHITE);

		click(R.id.delete_btn);
		// With the delete tool chosen, a tap on the moved rectangle removes it.
		tap(450, 150);
		waitUntil(() -> pixel(450, 150) == Color.WHITE);
		String xml = saved();
		// The move and the delete are each recorded as their own entry in the file; the assertion
		// message prints the whole XML if either is missing.
		assertTrue(xml, xml.contains("<configure target=") && xml.contains("<remove target="));
		click(R.id.undo_btn);
		waitUntil(() -> pixel(450, 150) == Color.BLACK);
		click(R.id.redo_btn);
		waitUntil(() -> pixel(450, 150) == Color.WHITE);
	}

	/** A finger put down on the canvas and moved, not yet lifted; each step's frame is let finish. */
	private void hold(float x1, float y1, float x2, float y2) {
		// No ACTION_UP is sent here. The caller checks the pixels while the finger is still down
		// and then lifts it.
		touch(canvas, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(canvas, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
			settle();
		}
	}

	@Test
	public void zoomedShapesAreTakenWhereShownAndFollowTheFinger() throws Exception {
		launch();
		click(R.id.solid_circle_btn);
		drag(300, 200, 315, 200);
		click(R.id.line_btn);
		drag(200, 300, 300, 300);
		click(R.id.pencil_btn);
		drag(450, 250, 550, 250);
		// twice the size around (150, 100): a point at x, y is shown at 2x - 150, 2y - 100
		twoFingers(new float[] {100, 100, 200, 100}, new float[] {100, 100, 300, 100});
		// Under that mapping the circle centred at (300, 200) shows at (450, 300), and the line at
		// y 300 shows at y 500 from x 250 to 450. The pencil stroke from 450 to 550 at y 250 shows
		// from 750 to 950 at y 400.
		waitUntil(() -> pixel(450, 300) == Color.BLACK && pixel(300, 500) == Color.BLACK
				&& pixel(850, 400) == Color.BLACK);

		click(R.id.move_btn);
		// while the finger is down, the shape is drawn under it
		hold(450, 300, 550, 300);
		// The shape is already drawn under the finger before it lifts, and its old place is
		// already white.
		assertEquals(Color.BLACK, pixel(550, 300));
		assertEquals(Color.WHITE, pixel(450, 300));
		touch(canvas, MotionEvent.ACTION_UP, 550, 300);
		settle();
		waitUntil(() -> pixel(550, 300) == Color.BLACK);

		// The line is grabbed at x 350 and dragged 60 px down. The check at x 300, away from the
		// grab point, shows that the whole line moved.
		hold(350, 500, 350, 560);
		assertEquals(Color.BLACK, pixel(300, 560));
		assertEquals(Color.WHITE, pixel(300, 500));
		touch(canvas, MotionEvent.ACTION_UP, 350, 560);
		settle();

		// The pencil stroke, shown from x 750 to 950, is grabbed at its middle and moved 60 px
		// down.
		drag(850, 400, 850, 460);
		waitUntil(() -> pixel(850, 460) == Color.BLACK && pixel(850, 400) == Color.WHITE);
	}

	@Test
	public void pinchZoomsTwoFingersPanAndNewShapesLandUnderTheFinger() throws Exception {
		launch();
		click(R.id.solid_rectangle_btn);
		// This is a 20 px square centred on (450, 300), so (435, 285) lies just outside it.
		drag(440, 290, 460, 310);
		waitUntil(() -> pixel(450, 300) == Color.BLACK && pixel(435, 285) == Color.WHITE);

		// fingers 100 px apart spread to 200 around (450, 300): twice the size
		twoFingers(new float[] {400, 300, 500, 300}, new float[] {400, 300, 600, 300});
		// Doubled around (450, 300), the corner (440, 290) shows at (430, 280). The point (435,
		// 285) is now inside the square and (425, 275) is outside.
		waitUntil(() -> pixel(435, 285) == Color.BLACK && pixel(425, 275) == Color.WHITE);
		// both fingers 40 px to the right
		twoFingers(new float[] {400, 300, 600, 300}, new float[] {440, 300, 640, 300});
		// Shifted 40 px, the square spans x 470 to 510 on screen, so 505 is black and 435 is
		// white.
		waitUntil(() -> pixel(505, 300) == Color.BLACK && pixel(435, 300) == Color.WHITE);

		click(R.id.line_btn);
		// A line drawn on the zoomed, panned screen still shows between the points the finger
		// touched, because the input goes through the same mapping.
		drag(100, 500, 300, 500);
		waitUntil(() -> pixel(110, 500) == Color.BLACK && pixel(290, 500) == Color.BLACK);
	}

	@Test
	public void textTypedInTheBoxIsInsertedWhereTouchedAndAButtonDropsIt() {
		launch();
		LinearLayout area = main.findViewById(R.id.input_text_container);
		click(R.id.more_btn);
		click(R.id.text_btn);
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_more_bar).getVisibility());

		tap(300, 200);
		// The box is the area's only child, added by the tap on the canvas in text mode.
		EditText box = (EditText) area.getChildAt(0);
		assertTrue(box.isFocused());
		type("hi");
		assertEquals("hi", box.getText().toString());
		// Typing by itself puts nothing on the canvas.
		assertEquals(0, inked(0, 0, canvas.getWidth(), canvas.getHeight()));
		// A tap somewhere else commits the text: the area hides, the box is removed, and the text
		// is drawn where the first tap was.
		tap(700, 500);
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(0, area.getChildCount());
		waitUntil(() -> inked(300, 200, 60, 50) > 0);
		// Nothing appears right of x 400, so the committing tap at (700, 500) placed no second
		// text.
		assertEquals(0, inked(400, 0, canvas.getWidth() - 400, canvas.getHeight()));

		click(R.id.text_btn);
		tap(700, 200);
		type("ab");
		// Switching to the pencil drops the text still in the box. The later check finds no ink
		// near (700, 200).
		click(R.id.pencil_btn);
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(0, area.getChildCount());
		settle();
		assertEquals(0, inked(400, 0, canvas.getWidth() - 400, canvas.getHeight()));
	}

	@Test
	public void blankTextInsertsNothing() {
		launch();
		click(R.id.text_btn);
		tap(300, 200);
		type("  ");
		tap(700, 500);
		assertEquals(View.GONE, main.findViewById(R.id.input_text_container).getVisibility());
		settle();
		assertEquals(0, inked(0, 0, canvas.getWidth(), canvas.getHeight()));
		// Blank text leaves the drawing empty, and saveIntoFile returns 247 instead of the -1 that
		// saved() requires.
		assertEquals(247, canvas.saveIntoFile("edit.xml"));
	}
}
