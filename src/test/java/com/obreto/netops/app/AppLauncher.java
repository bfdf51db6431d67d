package com.obreto.netops.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the replacement server, then the manifest's launcher activity,
 * which hands over to MainActivity; waits for the shop list, prints the texts the screen shows
 * and saves a screenshot to target/start.png. Not part of the default test run:
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("server: " + AppHost.server().getBase());
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		// The screen is ready once it shows some text and no text still contains 加载.
		AppHost.waitFor(() -> !AppHost.texts(screen).isEmpty() && AppHost.texts(screen).stream().noneMatch(t -> t.contains("加载")) ? Boolean.TRUE : Boolean.FALSE);
		System.out.println(main.getClass().getSimpleName() + " shows: " + AppHost.texts(screen));
		// A fixed 480 x 800 layout gives the screenshot a known size whatever the test display is.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory; target must already exist.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
