/*
 * Drives the classroom features against TeacherStandIn, which records searches, logins, answers,
 * captures and heartbeats and can send the app text commands. Most tests go through connect:
 * launch, open the floating panel, search, pick the first teacher, type a name, then wait until
 * the main screen shows the name and a login has arrived. Dialogs are found through Robolectric's
 * list of shown dialogs, newest last, and waits poll in real time for the replies.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorredor.ui.JudgeDialog;
import com.lorredor.ui.LoginDialog;
import com.lorredor.ui.MultiChoiceDialog;
import com.lorredor.ui.SingleChoiceDialog;
import com.lorredor.ui.TeacherListDialog;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.TeacherStandIn;
import standin.TeacherStandIn.Answer;

/** The floating window, finding the teacher and logging in, its commands. */
public class ClassroomTest extends AppTest {
	/**
	 * Set by whichever test starts one and closed after each test; it stays null when a test needs
	 * no teacher.
	 */
	private TeacherStandIn teacher;

	@After
	public void closeTeacher() {
		if (teacher != null) {
			teacher.close();
		}
	}

	private View floating(int id) {
		return floatingWindow().findViewById(id);
	}

	/** The newest dialog of that class shown so far, or null. */
	private static <T extends Dialog> T newest(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Each match overwrites the last, so the final matching dialog in show order wins.
			found = type.isInstance(d) ? type.cast(d) : found;
		}
		return found;
	}

	/** The newest dialog of that class, once it shows. */
	private <T extends Dialog> T dialog(Class<T> type) {
		// isShowing is checked too, since a dialog stays in the shown list after it is dismissed.
		waitUntil(() -> newest(type) != null && newest(type).isShowing());
		return newest(type);
	}

	private void tapItem(Dialog dialog, int listId, int position) {
		AdapterView<?> list = dialog.findViewById(listId);
		// performItemClick fires the list's item-click listener; the row view is built from the
		// adapter as the list would build it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Searches from the floating window and picks the first teacher listed. */
	private LoginDialog searchAndPick() {
		// A long press opens the floating panel first, as the toggle test shows.
		floating(R.id.float_img).performLongClick();
		floating(R.id.interact_img).performClick();
		// A progress dialog shows during the search, before the teacher list appears.
		assertTrue("searching", dialog(ProgressDialog.class).isShowing());
		TeacherListDialog list = dialog(TeacherListDialog.class);
		tapItem(list, R.id.teacher_list, 0);
		return dialog(LoginDialog.class);
	}

	private void typeName(LoginDialog login, String name) {
		login.findViewById(R.id.name_shower).performClick();
		((EditText) login.findViewById(R.id.name_txt)).setText(name);
		login.findViewById(R.id.confirm_btn).performClick();
		settle();
	}

	/** Launches, logs in as name with the teacher stand-in, and waits until connected. */
	private void connect(String name) throws Exception {
		// The name passed to start is what the teacher list row shows.
		teacher = TeacherStandIn.start("王老师");
		launch();
		typeName(searchAndPick(), name);
		waitUntil(() -> name.equals(nameShown()) && !teacher.logins.isEmpty());
	}

	private String nameShown() {
		return ((TextView) main.findViewById(R.id.name_txt)).getText().toString();
	}

	private int interactIcon() {
		return shadowOf(floating(R.id.interact_img).getBackground()).getCreatedFromResId();
	}

	@Test
	public void findTeacherAndLogIn() throws Exception {
		// Saves an earlier user name under the key the login dialog reads to fill in the name.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_peference", Context.MODE_PRIVATE)
				.edit().putString("username", "李雷").commit();
		teacher = TeacherStandIn.start("王老师");
		launch();
		assertEquals(R.drawable.ic_interactive_normal, interactIcon());

		LoginDialog login = searchAndPick();
		AdapterView<?> list = newest(TeacherListDialog.class).findViewById(R.id.teacher_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王老师", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
		// Loopback, the same address AppTest puts in PublicConfig.broadcastAddress.
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip_txt)).getText().toString());
		// the last name is filled in
		assertEquals("李雷", ((TextView) login.findViewById(R.id.name_shower)).getText().toString());

		typeName(login, "韩梅梅");
		waitUntil(() -> "韩梅梅".equals(nameShown()) && !teacher.logins.isEmpty());
		// Exactly one login, carrying the typed name rather than the saved one.
		assertEquals("[韩梅梅]", teacher.logins.toString());
		assertEquals(R.drawable.ic_interactive_on, interactIcon());
		assertFalse(newest(ProgressDialog.class).isShowing());
		// The new name replaces the saved one in the preferences.
		assertEquals("韩梅梅", RuntimeEnvironment.getApplication()
				.getSharedPreferences("user_peference", Context.MODE_PRIVATE).getString("username", ""));

		// already connected: it says so and searches no more
		floating(R.id.interact_img).performClick();
		settle();
		assertEquals("已与老师连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, teacher.searches);
	}

	@Test
	public void searchWithoutTeacherOrWithBlankNameDoesNotConnect() throws Exception {
		launch();
		floating(R.id.float_img).performLongClick();
		floating(R.id.interact_img).performClick();
		TeacherListDialog none = dialog(TeacherListDialog.class);
		// With no teacher running, the search ends with an empty list and the progress dialog
		// closed.
		assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.teacher_list)).getCount());
		assertFalse(newest(ProgressDialog.class).isShowing());
		none.onBackPressed();
		settle();

		// A teacher started afterwards is found by the next search.
		teacher = TeacherStandIn.start("王老师");
		LoginDialog login = searchAndPick();
		// A name made only of spaces counts as empty: the dialog stays open and nothing is sent.
		typeName(login, "  ");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());
		assertEquals(R.drawable.ic_interactive_normal, interactIcon());
		// One search only, because the empty-list search ran before this teacher existed.
		assertEquals(1, teacher.searches);
		assertTrue(teacher.logins.isEmpty());
	}

	@Test
	public void floatingWindowTogglesTheAppAndItsPanelAndExits() {
		launch();
		View panel = floating(R.id.function_btn_panel);
		View open = floating(R.id.open_panel);
		View button = floating(R.id.float_img);
		// The panel starts hidden, and each long press flips it.
		assertEquals(View.GONE, panel.getVisibility());
		button.performLongClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, open.getVisibility());
		button.performLongClick();
		assertEquals(View.GONE, panel.getVisibility());

		// to the back: the device pauses the main screen; the folder is no longer offered
		button.performClick();
		// A plain tap sends the task to the back; the test then pauses and stops main, as the
		// device would.
		assertTrue(shadowOf(main).isTaskMovedToBack());
		controller.pause().stop();
		button.performLongClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, open.getVisibility());

		// and forward again; the next tap sends it back once more
		button.performClick();
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
		// The forward intent carries NEW_TASK, which Android needs when an activity is started
		// from outside an activity.
		assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		controller.restart().resume();
		button.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		floating(R.id.exit_txt).performClick();
		assertTrue(main.isFinishing());
		// Exit both finishes main and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void captureSendsAPngOfTheCanvas() throws Exception {
		connect("小明");
		// The drag from 100,100 to 300,200 passes through 200,150, the pixel later compared with
		// the capture.
		drag(100, 100, 300, 200);
		int inked = pixel(200, 150);
		assertNotEquals(Color.WHITE, inked);

		teacher.send("capture");
		waitUntil(() -> !teacher.captures.isEmpty());
		byte[] png = teacher.captures.get(0);
		// Byte 0x89 followed by the letters PNG opens every PNG file.
		assertEquals((byte) 0x89, png[0]);
		assertEquals("PNG", new String(png, 1, 3));
		Bitmap capture = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(canvas.getWidth(), capture.getWidth());
		assertEquals(canvas.getHeight(), capture.getHeight());
		// The same colour at the same spot, and white far from the stroke, show the capture is the
		// whole canvas, unscaled.
		assertEquals(inked, capture.getPixel(200, 150));
		assertEquals(Color.WHITE, capture.getPixel(canvas.getWidth() - 10, canvas.getHeight() - 10));
	}

	@Test
	public void lockHidesPanelsAndIgnoresTouchesKeysAndTheFloatingWindowUntilUnlocked() throws Exception {
		connect("小明");
		// Opens the shape panel and the floating panel, so the test can see that the lock hides
		// both.
		main.findViewById(R.id.drawing_img).performClick();
		floating(R.id.float_img).performLongClick();
		View lockPanel = main.findViewById(R.id.lock_screen_panel);

		teacher.send("lock");
		waitUntil(() -> lockPanel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.shape_panel).getVisibility());
		assertEquals(View.GONE, floating(R.id.function_btn_panel).getVisibility());
		drag(100, 100, 300, 200);
		// Touches during the lock leave white where the drag would have drawn.
		assertEquals(Color.WHITE, pixel(200, 150));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back is swallowed rather than finishing the screen.
		assertFalse(main.isFinishing());
		// Toast count before the floating taps; while locked, none of them may add a toast.
		int toasts = ShadowToast.shownToastCount();
		floating(R.id.float_img).performLongClick();
		floating(R.id.interact_img).performClick();
		floating(R.id.float_img).performClick();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The tap on float_img did not send the task back either.
		assertFalse(shadowOf(main).isTaskMovedToBack());

		teacher.send("unlock");
		waitUntil(() -> lockPanel.getVisibility() == View.GONE);
		drag(100, 100, 300, 200);
		// After unlock, the same drag draws.
		assertNotEquals(Color.WHITE, pixel(200, 150));
		floating(R.id.interact_img).performClick();
		settle();
		assertEquals("已与老师连接", ShadowToast.getTextOfLatestToast());
	}

	private void answer(Dialog question, int... taps) {
		for (int tap : taps) {
			// Judge questions are answered by clicking a radio id, and choice lists by tapping
			// item positions.
			if (question instanceof JudgeDialog) {
				question.findViewById(tap).performClick();
			} else {
				tapItem(question, R.id.choice_list, tap);
			}
		}
	}

	@Test
	public void questionsAreAnsweredCancelledStoppedAndAcknowledged() throws Exception {
		connect("小明");
		teacher.send("single 8");
		SingleChoiceDialog single = dialog(SingleChoiceDialog.class);
		// Position 2, then position 7: the expected 0x80 is 1 << 7 alone, so the later tap
		// replaces the earlier one.
		answer(single, 2, 7);
		single.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> teacher.answers.size() == 1);
		assertEquals(new Answer(1, 0x80, true), teacher.answers.get(0));
		assertFalse(single.isShowing());
		// After sending, a progress dialog waits for the teacher's ack.
		assertTrue(newest(ProgressDialog.class).isShowing());

		teacher.send("ack");
		waitUntil(() -> !newest(ProgressDialog.class).isShowing());
		assertEquals("提交答案成功", ShadowToast.getTextOfLatestToast());

		teacher.send("multi 5");
		MultiChoiceDialog multi = dialog(MultiChoiceDialog.class);
		// Tapping 2 twice clears it, which leaves 0 and 4; bits 0 and 4 give 0b10001.
		answer(multi, 0, 2, 4, 2);
		multi.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> teacher.answers.size() == 2);
		assertEquals(new Answer(2, 0b10001, true), teacher.answers.get(1));

		teacher.send("judge");
		JudgeDialog judge = dialog(JudgeDialog.class);
		answer(judge, R.id.no_radio);
		judge.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> teacher.answers.size() == 3);
		assertEquals(new Answer(3, 2, true), teacher.answers.get(2));

		teacher.send("single 4");
		answer(dialog(SingleChoiceDialog.class), 3);
		single.findViewById(R.id.cancel_btn).performClick();
		waitUntil(() -> teacher.answers.size() == 4);
		// Cancel sends an answer too, with 0 even though 3 was tapped.
		assertEquals(new Answer(4, 0, true), teacher.answers.get(3));

		// stop closes an open question, which then sends nothing
		teacher.send("judge");
		dialog(JudgeDialog.class);
		teacher.send("stop");
		waitUntil(() -> !judge.isShowing());
		settle();
		assertEquals(4, teacher.answers.size());
	}

	@Test
	public void aTeacherThatQuitsEndsTheConnectionThenReconnectsAreTriedAndGivenUp() throws Exception {
		connect("小明");
		waitUntil(() -> teacher.heartbeats > 0); // a heartbeat, answered, after 10 s
		com.sun.management.OperatingSystemMXBean os =
				(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// Process CPU time in milliseconds; the final check allows less than a quarter of the wall
		// time, e.g. under 25 s of CPU over a 100 s wait.
		long cpu = os.getProcessCpuTime() / 1000000;
		long quit = System.currentTimeMillis();
		teacher.quit();

		List<String> toasts = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		// Pumps the main looper directly and logs each new toast with its arrival time, for up to
		// two minutes.
		while (!toasts.contains("已从教师端断开")) {
			assertTrue("timed out", System.currentTimeMillis() - quit < 120000);
			Thread.sleep(20); // a real wait: the paused clock's sleep does not wait
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts.size()) {
				toasts.add(ShadowToast.getTextOfLatestToast());
				times.add(System.currentTimeMillis());
			}
		}
		long wall = System.currentTimeMillis() - quit;
		assertEquals("[正在重连教师端, 正在重连教师端, 正在重连教师端, 正在重连教师端, 已从教师端断开]",
				toasts.toString());
		// the answered heartbeat counted: more than 40 s without one from then, at a 10 s beat
		assertTrue(times.get(0) - quit > 45000);
		// four tries, 5, 10, 15 and 20 s apart, then it gives up
		for (int i = 1; i < times.size(); i++) {
			// Each gap is rounded to 5-second steps: a gap of 9.8 s gives round(1.96) = 2, which
			// passes for i 2.
			assertEquals(i, Math.round((times.get(i) - times.get(i - 1)) / 5000f));
		}
		assertEquals(R.drawable.ic_interactive_normal, interactIcon());
		// nothing spun while the connection was dead
		assertTrue(os.getProcessCpuTime() / 1000000 - cpu < wall / 4);
	}
}
