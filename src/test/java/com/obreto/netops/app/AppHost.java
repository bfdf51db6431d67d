package com.obreto.netops.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivoria.api.request.CarouselImgGetRequest;
import com.mivoria.server.MivoriaServer;
import com.obreto.netops.app.module.MivoriaAPI;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host for tests and the launcher: the replacement server, the start through the
 * manifest's launcher activity, and waiting on the main looper while the app's threads work.
 */
public final class AppHost {

	private static MivoriaServer server;

	private AppHost() {
	}

	/** Starts the replacement server once, on the port of the client's base URL, with a fresh store. */
	public static MivoriaServer server() throws Exception {
		if (server == null) {
			server = MivoriaServer.start(new URL(new CarouselImgGetRequest().readUrl()).getPort());
		}
		// app threads of the test before may still be calling the server (then a reset store voids their session and they log the new app out): let them end first
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().matches("Thread-\\d+")) {
				t.join(10000);
			}
		}
		server.getStore().reset();
		// the shops' opening hours are checked against the local clock: every test runs at about noon, local time
		int minutes = (int) ((12 * 3600000L - System.currentTimeMillis() % 86400000L) / 60000);
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
		// each test is a fresh install: UserHelper keeps the logged-in user's preferences in a static
		org.robolectric.util.ReflectionHelpers.setStaticField(com.obreto.netops.app.common.UserHelper.class, "sharedPreferences", null);
		// (pointed at this test's file now: a late thread of the last test may already have built this app's UserHelper, which never re-opens it)
		new com.obreto.netops.app.common.UserHelper(RuntimeEnvironment.getApplication());
		org.robolectric.util.ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "userHelper", null);
		// ... and the clients keep the first test's AppContext (with its logged-in user) in a static
		for (Class<?> client : new Class<?>[] { com.obreto.netops.app.logic.UserClient.class, com.obreto.netops.app.logic.ShopClient.class, com.obreto.netops.app.logic.DishClient.class }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(client, "appContext", null);
		}
		// ... and no location request of a test before is still running in the static client (it would swallow this test's start)
		com.obreto.netops.app.baiduapi.BaiduLocationClient.stop();
		return server;
	}

	/** Starts the launcher activity and returns the activity the splash hands over to. */
	public static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		return next();
	}

	/** Waits for the next activity the app starts, and runs it up to resumed. */
	public static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper (and its clock) until the value is there: non-null and not false. */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Asks the server for an SMS code to the mobile and returns it as the phone gets it: the server keeps it, its reply has none. */
	public static String smsCode(String mobile) throws Exception {
		MivoriaAPI.sentMobileCode(mobile, "APP", "Register");
		return (String) server.getStore().mobileCodes.get(mobile).get("code");
	}

	/** Registers the mobile at the server, logs it in on the given login screen and returns the screen that follows. */
	public static Activity logIn(Activity login, String mobile, String password) throws Exception {
		MivoriaAPI.registerUser(mobile, smsCode(mobile), password);
		((TextView) login.findViewById(R.id.login_edittext_username)).setText(mobile);
		((TextView) login.findViewById(R.id.login_edittext_password)).setText(password);
		login.findViewById(R.id.login_button_mainlogin).performClick();
		return next();
	}

	/** Waits for the next start, which must be of the running singleTask screen (as MainActivity), and brings that screen back with the intent through onNewIntent, as Android does. */
	public static Activity toFront(Activity running) throws Exception {
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		if (!running.getClass().getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		android.app.Instrumentation in = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(running);
		in.callActivityOnNewIntent(running, intent);
		in.callActivityOnResume(running);
		return running;
	}

	/** Moves an order on as its shop does, through the server's shop-side hook. */
	public static void moveTrade(long tid, String status) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.getBase() + "shop/moveTrade").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"tid\":" + tid + ",\"status\":\"" + status + "\"}").getBytes("UTF-8"));
		if (c.getResponseCode() != 200) {
			throw new AssertionError("moveTrade " + c.getResponseCode());
		}
	}

	/** The texts of the shown text views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown text view with exactly this text under the view, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list row that holds the view. */
	public static View row(View view) {
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the list row that holds the view, and runs the looper a little. */
	public static void clickRow(View view) {
		View row = row(view);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
