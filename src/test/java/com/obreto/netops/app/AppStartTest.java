/*
 * Checks the cold start: the launcher activity hands over to MainActivity, which then lists the
 * expected nearby shop.
 */
package com.obreto.netops.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obreto.netops.app.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts against a freshly reset server store and cleared app statics.
		AppHost.server();
	}

	@Test
	public void splashHandsOverToMainActivityWhichListsTheShopsNearTheFix() throws Exception {
		Activity main = AppHost.start();
		assertTrue(main instanceof MainActivity);
		AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("湖滨小厨"));
	}
}
