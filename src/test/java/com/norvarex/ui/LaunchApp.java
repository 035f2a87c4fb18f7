package com.norvarex.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvarex.EmbeddedActivities;
import com.norvarex.StandIns;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app from its launcher against both stand-in servers and saves what shows as
 * target/screenshot.png (README, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StandIns.start(StandIns.SOAP);
		StandIns.start(StandIns.CONTENT);
		MainActivity main = MainActivityTest.start();
		// thumbnails load in the background
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			// Idling the main looper after each 50 ms sleep, about 3 s in all, lets finished loads
			// reach their views.
			MainActivityTest.idle();
		}
		View view = main.getWindow().getDecorView();
		// NATIVE graphics mode makes the draw produce real pixels; the bitmap takes the size of
		// the laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
