package com.lorredor.shouketong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.lorredor.util.PublicConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 1, and the README's start: launch, main screen, floating window, a picture of it. */
public class StartTest extends AppTest {

	@Test
	public void launchOpensMainScreenWithFloatingWindow() throws Exception {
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

		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
		boolean floating = false;
		for (View view : windows.getViews()) {
			floating |= view.findViewById(R.id.float_img) != null;
		}
		assertTrue("floating window on screen", floating);

		Bitmap shot = screenshot();
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: " + file.getAbsolutePath());
	}
}
