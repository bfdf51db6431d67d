/*
 * Robolectric tests that drive the running app's personal tab, back key and push-message path,
 * then check toasts, dialogs, files and notifications. setUp calls AppHost.server() before each
 * test, and each test then starts the main activity with AppHost.start(). Clicks and key events
 * post work to the main looper, so the helpers idle it before anything is read; the personalTab,
 * toastAfterIdle and back helpers hold these shared steps. The push test also builds a second
 * AppContext by hand and makes the current process look like the ":push" process.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The personal tab's settings rows, updates, leaving the app and push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	/** Taps the personal tab of the bottom indicator. */
	private static View personalTab(Activity main) {
		// Clicking the indicator's personal entry switches tabs; the container is returned so the
		// caller can find the settings rows inside it.
		main.findViewById(R.id.personal_layout).performClick();
		return main.findViewById(R.id.personalContainer);
	}

	/**
	 * Idling first lets toasts posted by the click appear; ShadowToast gives null when no toast
	 * has been shown.
	 */
	private static String toastAfterIdle() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void clearCacheEmptiesTheCacheOnceItsSizeIsShown() throws Exception {
		Activity main = AppHost.start();
		File junk = new File(main.getCacheDir(), "junk");
		// 3 << 20 is 3,145,728 bytes (3 MiB), which is why the size label is awaited until it
		// begins with "3."; the file sits in the cache dir, so clearing the cache has to delete
		// it.
		Files.write(junk.toPath(), new byte[3 << 20]);
		View me = personalTab(main);
		TextView size = me.findViewById(R.id.personal_cache_size_textview);
		// The clear row is clicked only once the computed size is on screen, as the test name
		// requires.
		AppHost.waitFor(() -> size.getText().toString().startsWith("3."));
		me.findViewById(R.id.personal_clear_layout).performClick();
		AppHost.waitFor(() -> size.getText().toString().equals("缓存已清除"));
		assertFalse(junk.exists());
	}

	@Test
	public void checkForUpdatesFromThePersonalTabFindsNone() throws Exception {
		Activity main = AppHost.start();
		personalTab(main).findViewById(R.id.personal_update_layout).performClick();
		assertEquals("当前已是最新版本", toastAfterIdle());
	}

	@Test
	public void feedbackIsAskedForFromThePersonalTab() throws Exception {
		Activity main = AppHost.start();
		// The counter is static and can carry over between tests, so it is compared with its value
		// before the click rather than with a fixed number.
		int before = FeedbackAgent.started;
		personalTab(main).findViewById(R.id.personal_suggest_layout).performClick();
		assertEquals(before + 1, FeedbackAgent.started);
	}

	@Test
	public void aboutUsShowsTheAppNameAndVersion() throws Exception {
		Activity main = AppHost.start();
		personalTab(main).findViewById(R.id.personal_about_layout).performClick();
		// The latest dialog is the one the about row just opened.
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains("超级食堂\n版本：1.0"));
		about.findViewById(R.id.alert_dialog_confirm).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void backPressedTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		Activity main = AppHost.start();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Moving the looper clock 3 s ahead puts the next press outside the two-second window, so
		// it counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		back(main);
		// a second press after the two seconds only warns again
		assertFalse(main.isFinishing());
		// This press comes within two seconds of the previous one, so the activity finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	private static void back(Activity main) {
		View decor = main.getWindow().getDecorView();
		// A down and an up event are sent, as in a real key press, so the activity sees the back
		// key whichever event it acts on; the looper is then idled so the toast or finish takes
		// effect.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushedMessageShowsInTheAppsNotificationAndItsCustomActionToasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		// the push service starts the app's push process, whose application registers the handlers
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", Process.myPid(), null)));
		// The process list has to be set before onCreate, which only then finds the ":push"
		// process name for this pid; attach is hidden API, so reflection supplies the app's base
		// context.
		AppContext push = new AppContext();
		ReflectionHelpers.callInstanceMethod(Application.class, push, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
		push.onCreate();
		UMessage msg = new UMessage();
		msg.builder_id = 1;
		msg.title = "新店开业";
		msg.text = "满30减5";
		// "go_custom" selects the custom action, whose custom text is what the later notification
		// click must toast.
		msg.after_open = "go_custom";
		msg.custom = "优惠券已发放";
		PushAgent.getInstance(push).deliverMessage(push, msg);
		// The first notification posted is the one built for this message.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification's contentView is RemoteViews; applying it inflates a real view tree, so
		// its title and text can be read in order.
		assertEquals(Arrays.asList("新店开业", "满30减5"), AppHost.texts(shown.contentView.apply(app, new FrameLayout(app))));
		PushAgent.getInstance(push).clickNotification(push, msg);
		assertEquals("优惠券已发放", ShadowToast.getTextOfLatestToast());
	}
}
