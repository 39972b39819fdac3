/*
 * Tests picture import, the two ways of saving, today's numbered files, opening from the file
 * list, folder choice, and keeping work across pause. Helpers act through the app's buttons and
 * dialogs. pick and showFileList stand in for the screens that cover the main activity: they
 * capture the started intent, pause the activity, then either feed back a result or build the list
 * activity and resume. Files live under the SD card's app folder, reached through paint(), and
 * removeFiles wipes that folder and pics around every test. Toasts, dialogs and pixels are checked
 * after settle, so that any posted work has run first.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.paint.PaintDrawer;
import com.lorredor.util.FileManager;
import com.lorredor.util.PublicConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pictures, saving, today's files, opening, folders, keeping work across pause. */
public class FileJobsTest extends AppTest {
	/**
	 * Quick saves go into a folder named with this yyMMdd date and take that date plus a two-digit
	 * counter, 00 first, as their name.
	 */
	private static final String TODAY = new SimpleDateFormat("yyMMdd").format(new Date());

	/**
	 * This runs both before and after each test, so files left by one test never reach the next.
	 */
	@Before
	@After
	public void removeFiles() {
		delete(new File(FileManager.getSDCardPath(), "com.lorredor.shouketong"));
		delete(new File(FileManager.getSDCardPath(), "pics"));
	}

	@Test
	public void pickedPictureIsDrawnScaledAndComesBackWhenReopened() throws Exception {
		launch();
		int w = canvas.getWidth(), h = canvas.getHeight();
		// twice the screen: blue with a green bottom-right quarter
		Bitmap big = Bitmap.createBitmap(2 * w, 2 * h, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		Canvas paper = new Canvas(big);
		// Clipping to the bottom-right quarter makes drawColor paint only that quarter green.
		paper.clipRect(w, h, 2 * w, 2 * h);
		paper.drawColor(Color.GREEN);
		pick(image("big.png", big));
		assertEquals(Color.BLUE, pixel(5, 5));
		// Only if the picture is scaled to the canvas can its bottom-right green reach the canvas'
		// bottom-right corner.
		assertEquals("scaled down to the screen", Color.GREEN, pixel(w - 5, h - 5));

		// the next pick pauses the screen: the drawing goes to tmp.xml and is read back from it
		Bitmap small = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		small.eraseColor(Color.RED);
		// The name contains a space and an ampersand, so the file URI must be encoded and still
		// resolve.
		pick(image("small & red.png", small));
		assertEquals(Color.RED, pixel(30, 20));
		assertEquals("first picture reopened", Color.GREEN, pixel(w - 5, h - 5));

		File broken = new File(FileManager.getSDCardPath(), "pics/broken.png");
		Files.write(broken.toPath(), "not an image".getBytes());
		pick(broken);
		// A file that can't be decoded is reported with the err_low_memory toast, and the red
		// picture stays on the canvas.
		assertEquals(main.getString(R.string.err_low_memory), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, pixel(30, 20));
	}

	@Test
	public void saveAsksNameThenSavesStraightToIt() throws Exception {
		launch();
		circle(100, 100);
		main.findViewById(R.id.save_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the paint folder, the one the file is then written into.
		assertEquals(FileManager.getSDCardPath() + "/com.lorredor.shouketong/paint/",
				((TextView) dialog.findViewById(R.id.save_file_path_txt)).getText().toString());
		saveAs(dialog, "lesson");
		assertFalse(dialog.isShowing());
		assertEquals(main.getString(R.string.save_file_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(read(paint("lesson.xml")), "<circle"));

		circle(200, 100);
		ShadowToast.reset();
		main.findViewById(R.id.save_btn).performClick();
		// The second save reuses the same dialog without showing it again and writes to the
		// earlier name, so the file now holds both circles.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
		assertEquals(main.getString(R.string.save_file_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, count(read(paint("lesson.xml")), "<circle"));
	}

	@Test
	public void saveRefusesEmptyNameAndEmptyCanvasAndReportsAFailedWrite() throws Exception {
		launch();
		main.findViewById(R.id.save_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		saveAs(dialog, "");
		assertEquals(main.getString(R.string.file_name_not_null), ShadowToast.getTextOfLatestToast());

		// The same dialog instance comes back; the name field is simply set again.
		main.findViewById(R.id.save_btn).performClick();
		saveAs(dialog, "blank");
		assertEquals(main.getString(R.string.no_paint_unit), ShadowToast.getTextOfLatestToast());
		assertFalse(paint("blank.xml").exists());

		// a name already taken by a folder can't be written
		assertTrue(paint("unit.xml/notes").mkdirs());
		circle(100, 100);
		main.findViewById(R.id.save_btn).performClick();
		// The name unit maps to unit.xml, which is already a folder, so writing fails with
		// save_file_fail.
		saveAs(dialog, "unit");
		assertEquals(main.getString(R.string.save_file_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movedPenStrokeIsSavedAtTheSamePlaceEachTime() throws Exception {
		// a drawing in the app's own format: a pen stroke, then its move by (50, 40)
		String message = "<message id=\"\" to=\"\" from=\"\"><x xmlns=\"http://version2software.com/protocol/whiteborad\">%s</x></message>\n";
		paint("").mkdirs();
		Files.write(paint("moved.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<proctol>\n"
				+ String.format(message, "<path id=\"7\" d=\"M100.0 100.0 L150.0 130.0L200.0 100.0Z\" style=\"stroke:rgb(0,0,0);stroke-width:10;\"/>")
				+ String.format(message, "<configure target=\"7\" random=\"\"><attribute name=\"sx\">150.0</attribute><attribute name=\"sy\">140.0</attribute></configure>")
				+ "</proctol>").getBytes("UTF-8"));
		launch();
		open("moved.xml");
		main.findViewById(R.id.save_btn).performClick();
		saveAs(ShadowDialog.getLatestDialog(), "lesson");
		// Saving twice more to the same name must leave sx at 150 and sy at 140, so each save
		// keeps the move's end point where the file first put it.
		main.findViewById(R.id.save_btn).performClick();
		main.findViewById(R.id.save_btn).performClick();
		String xml = read(paint("lesson.xml"));
		assertTrue(xml, xml.contains("<attribute name=\"sx\">150.0</attribute>"));
		assertTrue(xml, xml.contains("<attribute name=\"sy\">140.0</attribute>"));
	}

	@Test
	public void quickSaveNumbersTodaysFilesAndClearsCanvas() throws Exception {
		launch();
		circle(100, 100);
		// as a pinch and a pan leave them
		PaintDrawer.mOperation.scale = 2f;
		PaintDrawer.mOperation.moveX = 30;
		quickSave(TODAY + "00");
		assertEquals(main.getString(R.string.saving_file),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(1, count(read(paint(TODAY + "/" + TODAY + "00.xml")), "<circle"));
		// After a quick save the canvas is cleared and the zoom and pan go back to scale 1 and no
		// shift.
		assertEquals(Color.WHITE, pixel(100, 100));
		assertEquals(1f, PaintDrawer.mOperation.scale, 0f);
		assertEquals(0f, PaintDrawer.mOperation.moveX, 0f);

		circle(200, 100);
		// The second quick save of the same day takes the next counter, 01.
		quickSave(TODAY + "01");
	}

	@Test
	public void todaysFilesOpenSaveBackAndDelete() throws Exception {
		launch();
		circle(100, 100);
		quickSave(TODAY + "00");
		circle(250, 100);
		quickSave(TODAY + "01");

		View container = main.findViewById(R.id.file_container);
		ListView list = main.findViewById(R.id.file_list);
		// A long press on add_img shows the file list, and a second long press hides it again.
		main.findViewById(R.id.add_img).performLongClick();
		assertEquals(View.VISIBLE, container.getVisibility());
		List<String> rows = rows(list);
		// The rows are sorted first, because only the names are checked and not their order.
		assertEquals(Arrays.asList(TODAY + "00", TODAY + "01"), sorted(rows));

		tap(list, rows.indexOf(TODAY + "00"));
		settle();
		assertEquals(View.GONE, container.getVisibility());
		// Opening 00 shows only its own circle; the circle from 01 at (250, 100) is absent.
		assertEquals(Color.BLACK, pixel(100, 100));
		assertEquals(Color.WHITE, pixel(250, 100));

		// the opened file is saved back to itself
		circle(100, 250);
		// Once a file has been opened, a quick save writes back to it instead of making 02.
		quickSave(TODAY + "00");
		assertEquals(2, count(read(paint(TODAY + "/" + TODAY + "00.xml")), "<circle"));
		assertFalse(paint(TODAY + "/" + TODAY + "02.xml").exists());

		main.findViewById(R.id.add_img).performLongClick();
		View row = list.getAdapter().getView(rows(list).indexOf(TODAY + "01"), null, list);
		row.findViewById(R.id.delete_img).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message names the file that is about to be deleted.
		assertTrue(shadowOf(ask).getMessage().toString().contains(TODAY + "01.xml"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(paint(TODAY + "/" + TODAY + "01.xml").exists());
		// The list refreshes at once and leaves only 00.
		assertEquals(Arrays.asList(TODAY + "00"), rows(list));
		main.findViewById(R.id.add_img).performLongClick();
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void openFromFileListShowsChosenDrawing() throws Exception {
		launch();
		circle(150, 150);
		// a rectangle dragged up and to the left, from (400, 400) to (300, 300)
		main.findViewById(R.id.solid_rectangle_btn).performClick();
		drag(400, 400, 300, 300);
		main.findViewById(R.id.save_btn).performClick();
		saveAs(ShadowDialog.getLatestDialog(), "lesson");
		main.findViewById(R.id.undo_btn).performClick();
		main.findViewById(R.id.undo_btn).performClick();
		settle();
		assertEquals(Color.WHITE, pixel(150, 150));
		assertEquals(Color.WHITE, pixel(350, 350));

		open("lesson.xml");
		assertEquals(Color.BLACK, pixel(150, 150));
		assertEquals(Color.BLACK, pixel(350, 350));
		assertEquals(Color.WHITE, pixel(450, 450));
	}

	@Test
	public void fileListWithoutChoiceOpensNothingAndUnreadableChoiceIsReported() throws Exception {
		launch();
		circle(150, 150);
		// the list shows the folders under paint/ too; a folder can't be read as a drawing
		paint("unit1").mkdirs();
		FileListActivity files = showFileList();
		// Confirming without a choice closes the list. fileToOpen stays null, and after resume the
		// canvas keeps its circle and no toast appears.
		files.findViewById(R.id.file_confirm_btn).performClick();
		assertTrue(files.isFinishing());
		assertNull(PublicConfig.fileToOpen);
		controller.resume();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Color.BLACK, pixel(150, 150));

		files = showFileList();
		ListView list = files.findViewById(R.id.file_list);
		// A folder chosen as the file makes the main screen report read_file_fail when it resumes.
		tap(list, rows(list).indexOf("unit1"));
		files.findViewById(R.id.file_confirm_btn).performClick();
		controller.resume();
		settle();
		assertEquals(main.getString(R.string.read_file_fail), ShadowToast.getTextOfLatestToast());

		// a file that is not a drawing is reported too
		Files.write(paint("notes.xml").toPath(), "these are my notes, not a drawing".getBytes());
		ShadowToast.reset();
		open("notes.xml");
		assertEquals(main.getString(R.string.read_file_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatingWindowFolderChoiceSetsFolderOfTodaysFiles() throws Exception {
		launch();
		circle(100, 100);
		quickSave(TODAY + "00");
		paint("unit1").mkdirs();
		View floating = floatingWindow();
		// The folder dialog lists the TODAY folder and unit1. Choosing unit1 makes the file list
		// show its contents, which are empty.
		assertEquals(Arrays.asList(TODAY, "unit1"), sorted(chooseFolder(floating, "unit1")));
		main.findViewById(R.id.add_img).performLongClick();
		assertEquals(0, rows(main.findViewById(R.id.file_list)).size());
		main.findViewById(R.id.add_img).performLongClick();

		chooseFolder(floating, TODAY);
		main.findViewById(R.id.add_img).performLongClick();
		assertEquals(Arrays.asList(TODAY + "00"), rows(main.findViewById(R.id.file_list)));

		// not offered while the main screen is covered
		controller.pause();
		settle();
		floating.findViewById(R.id.float_img).performLongClick();
		assertEquals(View.GONE, floating.findViewById(R.id.open_panel).getVisibility());
	}

	@Test
	public void pauseKeepsDrawingAndFreshLaunchDropsOldTmp() throws Exception {
		launch();
		circle(120, 120);
		controller.pause();
		settle();
		assertEquals(1, count(read(paint("tmp.xml")), "<circle"));
		controller.resume();
		settle();
		assertEquals(Color.BLACK, pixel(120, 120));
		// A full teardown still leaves tmp.xml on disk.
		controller.pause().stop().destroy();
		settle();
		assertTrue(paint("tmp.xml").exists());

		launch();
		settle();
		// A fresh launch deletes the old tmp.xml, so the next pause and resume bring back no
		// circle.
		assertFalse(paint("tmp.xml").exists());
		controller.pause();
		settle();
		controller.resume();
		settle();
		assertEquals(Color.WHITE, pixel(120, 120));
	}

	/** picture_btn, then the device's picker covers the screen and returns the file. */
	private void pick(File file) {
		main.findViewById(R.id.picture_btn).performClick();
		// picture_btn must start ACTION_PICK. The picker is then acted out: pause, deliver the
		// chosen file as the result, then resume, as when a real picker covers the screen.
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		controller.pause();
		settle();
		shadowOf(main).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		controller.resume();
		settle();
	}

	/** open_btn, then the file list that covers the main screen. */
	private FileListActivity showFileList() {
		main.findViewById(R.id.open_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FileListActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		settle();
		// The list activity is built here from the captured intent, because the main activity only
		// records that it was started.
		return Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
	}

	/** Chooses a file in the file list; the main screen opens it when it comes back. */
	private void open(String name) {
		FileListActivity files = showFileList();
		ListView list = files.findViewById(R.id.file_list);
		int at = rows(list).indexOf(name);
		tap(list, at);
		// The chosen row is shaded blue, which shows that the tap registered before confirming.
		ColorDrawable shade = (ColorDrawable) list.getAdapter().getView(at, null, list).getBackground();
		assertEquals(Color.BLUE, shade.getColor());
		files.findViewById(R.id.file_confirm_btn).performClick();
		assertTrue(files.isFinishing());
		controller.resume();
		settle();
	}

	/** A long press on the floating window, its open_txt, then a folder; returns the folders listed. */
	private List<String> chooseFolder(View floating, String name) {
		floating.findViewById(R.id.float_img).performLongClick();
		assertEquals(View.VISIBLE, floating.findViewById(R.id.open_panel).getVisibility());
		floating.findViewById(R.id.open_txt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.directory_list);
		List<String> rows = rows(list);
		tap(list, rows.indexOf(name));
		assertFalse(dialog.isShowing());
		return rows;
	}

	private void saveAs(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.save_file_name_edt)).setText(name);
		dialog.findViewById(R.id.file_dialog_confirm_btn).performClick();
	}

	/** A solid circle of radius 30 in the current colour. */
	private void circle(int x, int y) {
		main.findViewById(R.id.solid_circle_btn).performClick();
		drag(x, y, x + 30, y);
		settle();
	}

	/** add_img: a saving progress, then the success toast and the file. */
	private void quickSave(String name) {
		ShadowToast.reset();
		main.findViewById(R.id.add_img).performClick();
		settle();
		assertEquals(main.getString(R.string.save_file_success), ShadowToast.getTextOfLatestToast());
		assertTrue(paint(TODAY + "/" + name + ".xml").exists());
	}

	private void tap(ListView list, int position) {
		assertTrue(position >= 0);
		// After the item click, idling the main looper runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of each row the list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is either a plain TextView or a layout that holds filename_txt.
			TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.filename_txt);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<>(list);
		copy.sort(null);
		return copy;
	}

	private static int count(String text, String part) {
		// With a limit of -1, split keeps trailing empty parts, so the count equals the number of
		// matches: "a<circleb<circle" splits into 3 parts, which gives 2. The part is read as a
		// regex.
		return text.split(part, -1).length - 1;
	}

	private static File paint(String name) {
		return new File(FileManager.getSDCardPath() + "/com.lorredor.shouketong/paint/" + name);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static File image(String name, Bitmap bitmap) throws Exception {
		File file = new File(FileManager.getSDCardPath(), "pics/" + name);
		// The pics folder has to be recreated, because removeFiles deletes it before each test.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion. The
		// delete that follows then removes the file or the folder just emptied.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
