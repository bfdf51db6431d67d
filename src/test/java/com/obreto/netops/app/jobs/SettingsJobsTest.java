package com.obreto.netops.app.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private Activity main;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		main = AppHost.start();
	}

	private View personal() {
		main.findViewById(R.id.personal_layout).performClick();
		return main.findViewById(R.id.personalContainer);
	}

	@Test
	public void explore() throws Exception {
		File junk = new File(main.getCacheDir(), "junk");
		Files.write(junk.toPath(), new byte[2048]);
		View personal = personal();
		TextView size = personal.findViewById(R.id.personal_cache_size_textview);
		System.out.println("EXPLORE size0=" + size.getText() + " texts=" + AppHost.texts(personal));
		AppHost.waitFor(() -> size.getText().length() > 0);
		System.out.println("EXPLORE size1=" + size.getText());
		personal.findViewById(R.id.personal_clear_layout).performClick();
		System.out.println("EXPLORE size2=" + size.getText());
		AppHost.waitFor(() -> !junk.exists());
		System.out.println("EXPLORE size3=" + size.getText());
		View decor = main.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		System.out.println("EXPLORE fin1=" + main.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("EXPLORE fin1b=" + main.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("EXPLORE fin2=" + main.isFinishing());
	}
}
