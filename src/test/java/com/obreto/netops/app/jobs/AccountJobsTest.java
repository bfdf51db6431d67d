/*
 * Robolectric tests that drive the app's account screens end to end against the in-process test
 * server. Each test gets a reset store in setUp and seeds users or a stored login directly, into
 * the store or into AppContext. It then clicks through the screens and waits on toasts, the next
 * started activity and session state. A login counts only when loggedIn holds, which needs both a
 * user in AppContext and that user's session key among the server's sessions. renewed also needs
 * that key to differ from the seeded "old" one.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.main.AppStart;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.ui.MainActivity;
import com.obreto.netops.app.ui.RegisterUserEditPasswordActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Auto-login, password/SMS/QQ/WeChat login, registration, password reset and change. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String PHONE = "13800138000";
	private MivoriaStore store;

	@Before
	public void setUp() throws Exception {
		// server() resets the shared store and the app's static login state before every test, so
		// each test starts logged out. The tests that read the first user in the store rely on it
		// holding only what the test itself put there.
		store = AppHost.server().getStore();
	}

	private static void click(Activity a, int id) {
		a.getWindow().getDecorView().findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.getWindow().getDecorView().findViewById(id)).setText(text);
	}

	private static void toast(String text) throws Exception {
		// Runs the main looper until the latest toast has exactly this text, then clears the toast
		// history, so a later toast with the same text is not matched by this one.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/**
	 * Writes a user row straight into the server store, bypassing registration; the id comes from
	 * the store's own counter.
	 */
	private Map<String, Object> seedUser(String mobile, String password) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", store.nextId());
		row.put("mobile", mobile);
		row.put("passWord", password);
		row.put("userName", "老王");
		store.users.put((Long) row.get("id"), row);
		return row;
	}

	private static User user() {
		return AppContext.getAppContext().getUser_2();
	}

	/**
	 * A local user object alone is not enough: the server must still know its session key, which
	 * separates a real login from a leftover local user.
	 */
	private boolean loggedIn() {
		return user() != null && store.sessions.containsKey(user().getSessionKey());
	}

	/** Starts the app and goes from the personal tab's account row to the login screen. */
	private static Activity loginScreen() throws Exception {
		Activity main = AppHost.start();
		click(main, R.id.personal_layout);
		click(main, R.id.personal_account_layout);
		return AppHost.next();
	}

	/** Asks for an SMS code on the screen and returns the code the server sent. */
	private String smsCode(Activity a, int phoneId, int buttonId, String mobile) throws Exception {
		type(a, phoneId, mobile);
		click(a, buttonId);
		toast("请注意查收验证码");
		return (String) store.mobileCodes.get(mobile).get("code");
	}

	/** Stores a logged-in user (session "old") as a former run of the app left it. */
	private void storeUser(long id, String mobile, String password, String loginType, String openId) {
		// The start tests expect the app to log this user in again from these stored fields:
		// mobile and password for a phone user, login type and open id for QQ.
		User u = new User();
		u.setId(id);
		u.setMobile(mobile);
		u.setPassWord(password);
		u.setLoginType(loginType);
		u.setOpenId(openId);
		u.setSessionKey("old");
		// Registers the "old" session on the server too, so the seeded user counts as logged in
		// before the app renews it.
		store.sessions.put("old", id);
		AppContext.getAppContext().setUser(u);
	}

	private boolean renewed() {
		// True only once the app has swapped the seeded "old" session for a new one that the
		// server knows.
		return loggedIn() && !"old".equals(user().getSessionKey());
	}

	@Test
	public void startLogsTheStoredUserInAgainWithItsMobileAndPassword() throws Exception {
		storeUser((Long) seedUser(PHONE, "abc@12345").get("id"), PHONE, "abc@12345", null, null);
		// the server answers once the splash has run its first message, as over a real network
		synchronized (store) {
			Robolectric.buildActivity(AppStart.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// waitFor runs outside the synchronized block, so the store's lock is free while it loops
		// the main looper until the session is renewed.
		AppHost.waitFor(this::renewed);
		assertEquals("abc@12345", user().getPassWord());
	}

	@Test
	public void startLogsTheStoredQQUserInAgain() throws Exception {
		// With a null mobile and password, this user can be logged in again only by login type and
		// open id, which the row and the stored user share.
		Map<String, Object> row = seedUser(null, null);
		row.put("loginType", "qq");
		row.put("openId", "QQ-OPENID-1");
		storeUser((Long) row.get("id"), null, null, "qq", "QQ-OPENID-1");
		AppHost.start();
		AppHost.waitFor(this::renewed);
		assertEquals(row.get("id"), user().getId());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		seedUser(PHONE, "abc@12345");
		Activity login = loginScreen();
		// Empty fields are checked first: this click only yields the toast asking for an account.
		click(login, R.id.login_button_mainlogin);
		toast("请填写账户");
		type(login, R.id.login_edittext_username, PHONE);
		// The server rejects a password that differs from the seeded one by one character, and the
		// screen then clears the password field, as the next assert checks.
		type(login, R.id.login_edittext_password, "abc@1234x");
		click(login, R.id.login_button_mainlogin);
		toast("用户名或密码有误，请注意大小写，并重新输入");
		assertEquals("", ((TextView) login.findViewById(R.id.login_edittext_password)).getText().toString());
		type(login, R.id.login_edittext_password, "abc@12345");
		click(login, R.id.login_button_mainlogin);
		// A successful login leads to MainActivity, and the stored user keeps the typed password.
		assertEquals(MainActivity.class, AppHost.next().getClass());
		assertTrue(loggedIn());
		assertEquals("abc@12345", user().getPassWord());
	}

	@Test
	public void smsLoginSendsAnUnknownNumberOnToSetAPasswordAndLogsAKnownOneIn() throws Exception {
		Map<String, Object> row = seedUser(PHONE, "abc@12345");
		click(loginScreen(), R.id.login_textview_phonelogin_layout);
		Activity sms = AppHost.next();
		String other = "13900139000";
		// A valid code for a number no user has does not log in. Instead it opens the set-password
		// screen, with that number in the intent extra "mobile".
		type(sms, R.id.phone_login_editText_code, smsCode(sms, R.id.phone_login_editText_phone, R.id.phone_login_button_getcode, other));
		click(sms, R.id.phone_login_button_comfirm);
		Activity password = AppHost.next();
		assertTrue(password instanceof RegisterUserEditPasswordActivity);
		assertEquals(other, password.getIntent().getStringExtra("mobile"));

		// that code logs no other number in, though the other one has a live code of its own
		store.mobileCodes.put(PHONE, new HashMap<String, Object>(store.mobileCodes.get(other)));
		type(sms, R.id.phone_login_editText_phone, PHONE);
		click(sms, R.id.phone_login_button_comfirm);
		toast("验证码错误，请重新输入");
		store.mobileCodes.remove(PHONE);

		String code = smsCode(sms, R.id.phone_login_editText_phone, R.id.phone_login_button_getcode, PHONE);
		// Types a six-digit code that surely differs from the real one: if the real code is
		// 000000, 111111 is typed instead, otherwise 000000.
		type(sms, R.id.phone_login_editText_code, code.equals("000000") ? "111111" : "000000");
		click(sms, R.id.phone_login_button_comfirm);
		toast("验证码输入错误");
		type(sms, R.id.phone_login_editText_code, code);
		click(sms, R.id.phone_login_button_comfirm);
		assertEquals(MainActivity.class, AppHost.next().getClass());
		assertTrue(loggedIn());
		assertEquals(row.get("id"), user().getId());
	}

	@Test
	public void registerWithAnSmsCodeAndAPassword() throws Exception {
		click(loginScreen(), R.id.login_head_relativelayout_register);
		Activity reg = AppHost.next();
		// The code is read back from the store, because the screen's own request is what makes the
		// server create it.
		type(reg, R.id.register_edittext_code, smsCode(reg, R.id.register_edittext_phone, R.id.register_button_getcode, PHONE));
		click(reg, R.id.register_button_confirm);
		Activity pwd = AppHost.next();
		type(pwd, R.id.register_edit_password_textview_password, "abc@12345");
		// A confirmation one character short must raise the mismatch toast before the matching
		// retry goes through.
		type(pwd, R.id.register_edit_password_textview_passwordagain, "abc@1234");
		click(pwd, R.id.register_edit_password_button_confirm);
		toast("两次密码不一致,请重新设置");
		type(pwd, R.id.register_edit_password_textview_passwordagain, "abc@12345");
		click(pwd, R.id.register_edit_password_button_confirm);
		assertEquals(MainActivity.class, AppHost.next().getClass());
		// Takes the only user in the store: after the reset in setUp, registration is the sole
		// source of users in this test.
		Map<String, Object> row = store.users.values().iterator().next();
		assertEquals(PHONE, row.get("mobile"));
		assertEquals("abc@12345", row.get("passWord"));
		assertTrue(loggedIn());
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		Map<String, Object> row = seedUser(PHONE, "old@pass1");
		click(loginScreen(), R.id.login_textview_resetpassword_layout);
		Activity validate = AppHost.next();
		type(validate, R.id.validate_code_edittext, smsCode(validate, R.id.phonenumber_edittext, R.id.get_validate_code_button, PHONE));
		click(validate, R.id.validate_confirm_button);
		Activity reset = AppHost.next();
		// A four-character password falls below the 6 to 12 length rule the toast states; the
		// retry is nine characters long.
		type(reset, R.id.new_password_edittext, "new1");
		type(reset, R.id.confirm_password_edittext, "new1");
		click(reset, R.id.confirm_password_button);
		toast("密码长度为6~12位,请设置");
		type(reset, R.id.new_password_edittext, "new@pass1");
		type(reset, R.id.confirm_password_edittext, "new@pass1");
		click(reset, R.id.confirm_password_button);
		assertEquals(MainActivity.class, AppHost.next().getClass());
		// Reads the new password from the very map it seeded, so the server is expected to update
		// that row in place.
		assertEquals("new@pass1", row.get("passWord"));
		assertTrue(loggedIn());
		assertEquals("new@pass1", user().getPassWord());
	}

	@Test
	public void changeThePasswordWhileLoggedIn() throws Exception {
		// AppHost.logIn registers the number on the server first, so this user exists without
		// being seeded.
		Activity main = AppHost.logIn(loginScreen(), PHONE, "abc@12345");
		click(main, R.id.personal_layout);
		click(main, R.id.personal_account_layout);
		// The account row opens the account screen, and its edit-password row opens the change
		// screen.
		click(AppHost.next(), R.id.edit_pwd_layout);
		Activity change = AppHost.next();
		type(change, R.id.new_password_edittext, "new@pass1");
		type(change, R.id.confirm_password_edittext, "new@pass1");
		click(change, R.id.confirm_password_button);
		assertEquals(MainActivity.class, AppHost.next().getClass());
		assertEquals("new@pass1", store.users.values().iterator().next().get("passWord"));
		assertTrue(loggedIn());
		assertEquals("new@pass1", user().getPassWord());
	}

	private void thirdPartyLogin(int button, String loginType, String name) throws Exception {
		// The first next() takes an intermediate activity that the third-party button starts, and
		// the second one takes MainActivity. No user is seeded, so the only row in the store is
		// the one this login created, with the given login type and name.
		click(loginScreen(), button);
		AppHost.next();
		assertEquals(MainActivity.class, AppHost.next().getClass());
		Map<String, Object> row = store.users.values().iterator().next();
		assertEquals(loginType, row.get("loginType"));
		assertEquals(name, row.get("userName"));
		assertTrue(loggedIn());
		assertEquals(loginType, user().getLoginType());
	}

	@Test
	public void logInWithQQ() throws Exception {
		thirdPartyLogin(R.id.login_imageview_qqLogin_layout, "qq", "QQ测试用户");
	}

	@Test
	public void logInWithWeChat() throws Exception {
		thirdPartyLogin(R.id.login_imageview_wechatLogin_layout, "weixin", "微信测试用户");
	}
}
