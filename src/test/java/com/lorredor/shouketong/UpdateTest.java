/*
 * Tests the version check run at start. Each test serves a version file and a package from a
 * temporary folder through UpdateStandIn, started on the http.proxyPort port. update() launches
 * the app, accepts the new-version dialog, and waits for the download to end with the update_fail
 * toast. Other tests check that a missing package fails the same way, that ClientUpdater delivers
 * its callbacks on the UI thread, and that an equal version brings no dialog.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lorredor.ui.DownloadDialog;
import com.lorredor.util.ClientUpdater;
import com.lorredor.util.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateStandIn;

/** The update check at start, against the update stand-in on the proxy port. */
public class UpdateTest extends AppTest {
	/**
	 * The Teach/Stu path matches the folders that serve creates under the served root.
	 */
	private static final String SERVER = "http://update.example/Teach/Stu/";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private UpdateStandIn server;

	@After
	public void stopServer() {
		// Every test calls serve, so the server is set before this runs.
		server.stop();
	}

	/** Serves a version file naming version and package, and a package that is no APK of this app. */
	private void serve(String version, String packageName) throws Exception {
		Path dir = served.newFolder("Teach", "Stu").toPath();
		Files.writeString(dir.resolve("android_version.xml"), "<?xml version=\"1.0\"?>\n<update>\n"
				+ "\t<version name=\"" + version + "\"/>\n\t<download url=\"" + SERVER + packageName
				+ "\"/>\n</update>\n");
		// The package is 50000 zero bytes, which can't be this app's APK.
		Files.write(dir.resolve("update.apk"), new byte[50000]);
		server = UpdateStandIn.start(served.getRoot().toPath(),
				Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	/** Launches, answers "update" in the dialog the check brings, waits for the toast. */
	private DownloadDialog update() {
		launch();
		// The check answers asynchronously, so the test polls until its dialog exists.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(asked.isShowing());
		assertEquals(main.getString(R.string.on_new_version),
				((TextView) asked.findViewById(android.R.id.message)).getText().toString());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, which shows the
		// progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		// the progress dialog was shown (the latest shown), and is gone when the toast comes
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof DownloadDialog);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		return (DownloadDialog) progress;
	}

	private File downloaded() {
		return new File(FileManager.getSDCardPath() + "/com.lorredor.shouketong/update/update.apk");
	}

	@Test
	public void newVersionDownloadsThenDeletesAPackageNotSignedAsThisApp() throws Exception {
		serve("1.2.0", "update.apk");
		DownloadDialog progress = update();
		// The progress text reached 100%, so the download finished before the package was refused.
		assertEquals(main.getString(R.string.download_progress) + "100%",
				((TextView) progress.findViewById(R.id.progress_txt)).getText().toString());
		// The refused package is deleted after the download.
		assertFalse(downloaded().exists());
	}

	@Test
	public void packageTheServerLacksIsAFailedUpdate() throws Exception {
		// The version file names a package the server lacks, so the download fails and nothing is
		// left behind.
		serve("1.2.0", "missing.apk");
		update();
		assertFalse(downloaded().exists());
	}

	@Test
	public void aCheckAnswersOnTheUiThreadAndAFailedOneIsReported() throws Exception {
		serve("1.2.0", "update.apk");
		launch();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<String> heard = new CopyOnWriteArrayList<>();
		ClientUpdater.Callback callback = new ClientUpdater.Callback() {
			private String thread() {
				// Each callback records whether it ran on the main looper.
				return Looper.myLooper() == Looper.getMainLooper() ? "on the UI thread" : "elsewhere";
			}

			@Override
			public void onGetVersion(String current, ClientUpdater.Version version, boolean needUpdate) {
				heard.add(version.versionName + " " + needUpdate + " " + thread());
			}

			@Override
			public void onFailed(String msg) {
				heard.add("failed " + thread());
			}

			@Override
			public void onDownloading(int percent) {
			}

			@Override
			public void onDownloadCompleted(String savedPath) {
			}
		};
		ClientUpdater found = new ClientUpdater(main, SERVER + "android_version.xml");
		found.setCallback(callback);
		found.checkVersion();
		waitUntil(() -> heard.size() == 1);
		ClientUpdater lost = new ClientUpdater(main, SERVER + "missing.xml");
		lost.setCallback(callback);
		lost.checkVersion();
		waitUntil(() -> heard.size() == 2);
		// The first check reports 1.2.0 as needing an update, and the missing version file fails.
		// Both callbacks arrive on the UI thread.
		assertEquals(Arrays.asList("1.2.0 true on the UI thread", "failed on the UI thread"), heard);
	}

	@Test
	public void sameVersionBringsNoDialog() throws Exception {
		serve("1.1.2", "update.apk");
		launch();
		File version = new File(FileManager.getSDCardPath() + "/com.lorredor.shouketong/update/version.xml");
		long size = Files.size(served.getRoot().toPath().resolve("Teach/Stu/android_version.xml"));
		// The test waits until the whole version file has been saved locally, then settles so that
		// any dialog the check would post has had its chance to appear.
		waitUntil(() -> version.length() == size);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
