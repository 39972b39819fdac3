/*
 * Launches the main activity after leaving stale PublicConfig values behind, and checks that
 * launch resets them, picks the pad layout, shows a white canvas and puts up the floating window.
 * A screenshot of the screen is then written as a PNG to target.
 */
package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorredor.util.PublicConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The README's start: launch, main screen, floating window, a picture of it. */
public class StartTest extends AppTest {

	@Test
	public void launchOpensMainScreenWithFloatingWindow() throws Exception {
		// These stale values must all be cleared by launch, as the assertions after it check.
		PublicConfig.fileToOpen = "old.xml";
		PublicConfig.fileToSave = "old";
		PublicConfig.shouldReadingTmp = true;

		launch();

		assertTrue(PublicConfig.isPad);
		assertNull(PublicConfig.fileToOpen);
		assertNull(PublicConfig.fileToSave);
		assertEquals(false, PublicConfig.shouldReadingTmp);
		// the pad layout's canvas, drawn white by the device
		assertNotNull(main.findViewById(R.id.color_panel));
		assertEquals(Color.WHITE, pixel(canvas.getWidth() / 2, canvas.getHeight() / 2));

		assertNotNull("floating window on screen", floatingWindow());

		Bitmap shot = screenshot();
		// The path is relative to the working directory of the test run.
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: " + file.getAbsolutePath());
	}
}
