/*
 * Robolectric tests for the delivery-address list, coupon picking at order confirmation, coupon
 * exchange and invites, run against the test server's store, which is reset before each test. Most
 * tests start logged out and log in through logIn, which follows a tab's entry to the login screen
 * and back to MainActivity. The data the screens should show (addresses, coupons, invite records)
 * is then written straight into the store and checked through views, toasts and dialogs. The
 * helpers wait instead of sleeping: row loops the main looper until a text appears, and toast
 * compares the shown-toast count before and after a click.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.module.MivoriaAPI;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.ui.fragment.CouponFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My delivery addresses, my coupons, the invite page, my invite records. */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponJobsTest {

	private static final String MOBILE = "13911112222";

	private MivoriaStore store;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
	}

	@Test
	public void addressesAreListedAddedEditedAndDeletedAndTheFirstIsTheDefault() throws Exception {
		Activity main = logIn(R.id.personal_layout, R.id.personal_addr_layout);
		// The entry is clicked again because logIn's first click only led to the login screen.
		main.findViewById(R.id.personal_addr_layout).performClick();
		// launch keeps the ActivityController, not just the activity, so the list can be paused
		// and resumed later.
		ActivityController<?> list = launch();
		View ls = list.get().getWindow().getDecorView();
		// The empty-list text shows once the first load returns no addresses.
		AppHost.waitFor(() -> AppHost.find(ls, "暂无收货地址"));
		for (String place : new String[] { "解放路1号", "延安路2号" }) {
			ls.findViewById(R.id.delivery_address_list_add_linearlayout).performClick();
			Activity add = AppHost.next();
			assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains("新增送餐地址"));
			((TextView) add.findViewById(R.id.add_delivery_address_mobilephoneNum_eidtText)).setText(MOBILE);
			((TextView) add.findViewById(R.id.add_delivery_address_detail_edittext)).setText(place);
			// Saving with a mobile and a detail but no contact name gives the name-required toast
			// and keeps the screen open.
			assertEquals("联系人不能为空", toast(add.findViewById(R.id.new_delivery_save_button)));
			((TextView) add.findViewById(R.id.add_delivery_address_name_editText)).setText("小明");
			add.findViewById(R.id.new_delivery_save_button).performClick();
			// A successful save finishes the add screen; waiting for that keeps the two adds in
			// order.
			AppHost.waitFor(() -> add.isFinishing());
		}
		// The first address saved becomes the default (1) and the second does not (0), though
		// neither was marked by hand.
		assertEquals(1, stored("解放路1号").get("isDefaultAddress"));
		assertEquals(0, stored("延安路2号").get("isDefaultAddress"));

		// Pausing and resuming the list screen comes before the row lookup, which expects the new
		// rows to be listed.
		list.pause().resume();
		Object id = stored("延安路2号").get("id");
		row(ls, "延安路2号").findViewById(R.id.fragment_user_delivery_address_edit_Button).performClick();
		Activity edit = AppHost.next();
		assertTrue(AppHost.texts(edit.getWindow().getDecorView()).contains("编辑送餐地址"));
		((TextView) edit.findViewById(R.id.add_delivery_address_detail_edittext)).setText("延安路3号");
		assertEquals("保存成功", toast(edit.findViewById(R.id.new_delivery_save_button)));
		// Editing keeps the row's id: the server changes the same address instead of adding one.
		assertEquals(id, stored("延安路3号").get("id"));

		list.pause().resume();
		assertEquals("删除成功", toast(row(ls, "延安路3号").findViewById(R.id.fragment_user_delivery_address_delete_Button)));
		// Deletion only sets isDeleted to 1 on the stored row, while the list no longer shows it.
		assertEquals(1, stored("延安路3号").get("isDeleted"));
		assertNull(AppHost.find(ls, "延安路3号"));
	}

	@Test
	public void orderConfirmShowsTheDefaultAddressAndTakesAnotherAddressAndAUsableCouponPicked() throws Exception {
		// The account entry serves only to log in; the address and coupon rows are seeded
		// afterwards with the new user's id.
		Activity main = logIn(R.id.personal_layout, R.id.personal_account_layout);
		long uid = AppContext.getAppContext().getUser_2().getId();
		address(uid, "解放路1号", 1);
		long picked = address(uid, "延安路2号", 0);
		// One coupon of each type; the type 1 coupon is the one the confirm screen refuses to
		// combine with other discounts, as the toast below checks.
		coupon(uid, "新人红包", 0);
		coupon(uid, "午餐红包", 1);
		main.findViewById(R.id.main_layout).performClick();
		AppHost.clickRow(row(main.getWindow().getDecorView(), "湖滨小厨"));
		View dishes = AppHost.next().getWindow().getDecorView();
		// Two taps add two portions of the dish before the confirm screen is opened.
		row(dishes, "红烧肉盖饭").findViewById(R.id.add_button).performClick();
		row(dishes, "红烧肉盖饭").findViewById(R.id.add_button).performClick();
		dishes.findViewById(R.id.shopping_ok_button).performClick();
		Activity confirm = AppHost.next();
		View cs = confirm.getWindow().getDecorView();
		AppHost.waitFor(() -> cs.findViewById(R.id.order_confirm_main).getVisibility() == View.VISIBLE);
		// Switching to delivery shows the receive address, filled from the seeded default without
		// any pick.
		cs.findViewById(R.id.order_confirm_switch_takeaway_layout).performClick();
		TextView shownAddress = cs.findViewById(R.id.order_confirm_receive_address_textview);
		assertEquals("解放路1号", shownAddress.getText().toString());

		cs.findViewById(R.id.order_confirm_address_linearlayout).performClick();
		// Picking an address starts the confirm screen again; toFront delivers that intent to the
		// running confirm screen through onNewIntent.
		tap(row(AppHost.next().getWindow().getDecorView(), "延安路2号"));
		AppHost.toFront(confirm);
		assertEquals("延安路2号", shownAddress.getText().toString());
		// The pick is also kept in the app's order-in-progress model, not only shown.
		assertEquals(picked, (long) AppContext.getAppContext().getCreateOrderMode().getAddress().getId());

		cs.findViewById(R.id.order_confirm_coupon_layout).performClick();
		View coupons = AppHost.next().getWindow().getDecorView();
		// The toast count is taken before the tap, so the wait below passes only on a toast this
		// tap shows.
		int shown = ShadowToast.shownToastCount();
		AppHost.clickRow(row(coupons, "午餐红包"));
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("午餐红包不能与其他减免活动同时使用", ShadowToast.getTextOfLatestToast());
		// The refused coupon starts no activity, so the coupon screen stays open for the next
		// pick.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppHost.clickRow(row(coupons, "新人红包"));
		AppHost.toFront(confirm);
		// The 10 yuan coupon shows as the deduction on the confirm screen.
		assertEquals("- 10.0元", ((TextView) cs.findViewById(R.id.order_confirm_coupon_money_textview)).getText().toString());
	}

	@Test
	public void myCouponsRedeemAnExchangeCodeButNotAMistypedOrUnknownOne() throws Exception {
		Activity main = logIn(R.id.personal_layout, R.id.personal_coupon_layout);
		main.findViewById(R.id.personal_coupon_layout).performClick();
		Activity list = AppHost.next();
		View ls = list.getWindow().getDecorView();
		// A new user has no coupons yet, so the empty-list text appears.
		AppHost.waitFor(() -> AppHost.find(ls, "暂无优惠券"));
		list.findViewById(R.id.bar_coupon_exchange_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView code = dialog.findViewById(R.id.input_editview);
		View exchange = dialog.findViewById(R.id.confirm_button);
		code.setText("100001");
		// Each code is tied to its outcome by the asserted toast: 100001 is rejected as wrong and
		// 9999999 as no longer valid, and neither adds a coupon to the store.
		assertEquals("兑换码错误", toast(exchange));
		code.setText("9999999");
		assertEquals("兑换码已失效", toast(exchange));
		assertTrue(store.coupons.isEmpty());
		code.setText("1000010");
		AppContext.getAppContext().setMyCouponsCount(-1); // count unknown: counted again after the exchange
		assertEquals("兑换成功", toast(exchange));
		// Waits for the new coupon's row, which shows the list reloads after a successful
		// exchange.
		row(ls, "新人红包");
		assertTrue(!dialog.isShowing());
		AppHost.waitFor(() -> AppContext.getAppContext().getMyCouponsCount() == 1);
		// The only coupon in the store must belong to the logged-in user.
		assertEquals(AppContext.getAppContext().getUser_2().getId(), store.coupons.values().iterator().next().get("userId"));
	}

	@Test
	public void invitePageAsksALoggedOutUserToLogInThenOffersTheWeChatShare() throws Exception {
		// Starts logged out; the coupon tab shows the invite page in a WebView.
		Activity main = AppHost.start();
		main.findViewById(R.id.coupon_layout).performClick();
		WebView page = main.findViewById(R.id.invite_show);
		// Waits for a loaded URL before taking the JavaScript bridge named myCoupons, whose method
		// is then called directly, as the page would call it.
		AppHost.waitFor(() -> shadowOf(page).getLastLoadedUrl());
		CouponFragment bridge = (CouponFragment) shadowOf(page).getJavascriptInterface("myCoupons");
		// While logged out, the invite action leads to the login screen.
		bridge.onClickInviteFriends();
		Activity login = AppHost.next();
		assertTrue(login instanceof LoginActivity);

		// Logs in by hand instead of with AppHost.logIn, which would build the next started
		// activity anew. Here the login hands back to the running MainActivity, and toFront
		// handles that.
		MivoriaAPI.registerUser(MOBILE, AppHost.smsCode(MOBILE), "pw1234");
		((TextView) login.findViewById(R.id.login_edittext_username)).setText(MOBILE);
		((TextView) login.findViewById(R.id.login_edittext_password)).setText("pw1234");
		login.findViewById(R.id.login_button_mainlogin).performClick();
		// MainActivity is resumed with the new intent rather than built again.
		AppHost.toFront(main);
		String code = AppContext.getAppContext().getUser_2().getInviteCode();
		// After login the page is loaded again with the user's invite code appended as the last
		// query parameter.
		AppHost.waitFor(() -> shadowOf(page).getLastLoadedUrl().endsWith("&inviteCode=" + code));
		bridge.onClickInviteFriends();
		// Waits until the latest dialog is the share dialog, the one holding the WeChat friend
		// entry, not any earlier dialog.
		Dialog share = AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.weixin_good_friend_layout) != null
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(share.isShowing());
		assertTrue(AppHost.texts(share.getWindow().getDecorView()).contains("朋友圈"));
	}

	@Test
	public void inviteRecordsAreListedAndAnInviteCodeIsRedeemedButNotAMistypedOrUnknownOne() throws Exception {
		// A second user, registered outside the app, supplies a real invite code to redeem.
		String inviterCode = MivoriaAPI.registerUser("13933334444", AppHost.smsCode("13933334444"),
				"pw1234").getInviteCode();
		Activity main = logIn(R.id.coupon_layout, R.id.invite_layout);
		long uid = AppContext.getAppContext().getUser_2().getId();
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("inviterId", uid); record.put("inviteeId", 1L); record.put("inviteeName", "小红"); record.put("amount", 5.0);
		record.put("confirmDate", System.currentTimeMillis());
		store.invites.add(record);
		// The entry is tapped with touch events rather than performClick, as logIn also does for
		// it.
		tap(main.findViewById(R.id.invite_layout));
		Activity records = AppHost.next();
		row(records.getWindow().getDecorView(), "小红");
		// The count and amount sum the listed records: one record of 5.0 shows as 1 and 5.
		assertEquals("1", ((TextView) records.findViewById(R.id.invite_count)).getText().toString());
		assertEquals("5", ((TextView) records.findViewById(R.id.invite_amount)).getText().toString());

		AppContext app = AppContext.getAppContext();
		// Waits until the coupon count is known (not negative), so the rise after the redeem is
		// measured from a real value.
		int count = AppHost.waitFor(() -> app.getMyCouponsCount() >= 0 ? app.getMyCouponsCount() : null);
		for (String code : new String[] { "AB12", "ZZZZZZ", inviterCode }) {
			tap(records.findViewById(R.id.invite_code_textview));
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.input_editview)).setText(code);
			String said = toast(dialog.findViewById(R.id.confirm_button));
			// AB12 has 4 characters, under 6, so it is called wrong; ZZZZZZ has 6 but is unknown,
			// so it is called lapsed; only the inviter's code succeeds.
			assertEquals(code.equals(inviterCode) ? "兑换成功！红包已发到你的账户中。" : code.length() < 6 ? "邀请码错误" : "邀请码已失效", said);
		}
		// Only the successful redeem adds a coupon, raising the count by exactly one.
		assertEquals(count + 1, app.getMyCouponsCount());
		// The redeem appended a second record (index 1) with the logged-in user as invitee; index
		// 0 is the one seeded above.
		assertEquals(uid, store.invites.get(1).get("inviteeId"));
	}

	/** Starts the app logged out, opens the entry of the tab, logs in on the login screen it leads to. */
	private static Activity logIn(int tab, int entry) throws Exception {
		Activity main = AppHost.start();
		main.findViewById(tab).performClick();
		View v = main.findViewById(entry);
		// The invite entry is given a touch sequence; the other entries take performClick.
		if (entry == R.id.invite_layout) {
			tap(v);
		} else {
			v.performClick();
		}
		// The tab is clicked again after login, so the returned MainActivity shows the same tab.
		main = AppHost.logIn(AppHost.next(), MOBILE, "pw1234");
		main.findViewById(tab).performClick();
		return main;
	}

	private Map<String, Object> stored(String place) {
		// Throws NoSuchElementException if no stored address has this text.
		return store.addresses.values().stream().filter(a -> place.equals(a.get("address"))).findFirst().get();
	}

	/**
	 * Writes an address row straight into the store; isDefault 1 makes it the default, 0 does not,
	 * and isDeleted starts at 0.
	 */
	private long address(long uid, String place, int isDefault) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		long id = store.nextId();
		a.put("id", id); a.put("userId", uid); a.put("name", "小明"); a.put("mobile", MOBILE); a.put("address", place);
		a.put("isDefaultAddress", isDefault); a.put("isDeleted", 0);
		store.addresses.put(id, a);
		return id;
	}

	/** A 10 yuan coupon of the type (1: not with the shop's promotions), usable from 20 yuan. */
	private void coupon(long uid, String name, int type) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		long id = store.nextId();
		c.put("id", id); c.put("userId", uid); c.put("name", name); c.put("amount", 10.0); c.put("satisfyAmount", 20.0);
		// Status 0 and an expiry one day (86400000 ms) from now.
		c.put("type", type); c.put("status", 0); c.put("expired", System.currentTimeMillis() + 86400000L);
		store.coupons.put(id, c);
	}

	private static ActivityController<?> launch() throws Exception {
		// Like AppHost.next, but returns the controller so the caller can drive the lifecycle.
		Intent intent = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}
	/** Waits for the list row that shows the text. */
	private static View row(View root, String text) throws Exception {
		// Waits for the text, then climbs to the list row holding it; the text must sit inside a
		// row of an AdapterView.
		return AppHost.row(AppHost.waitFor(() -> AppHost.find(root, text)));
	}

	/** A finger put down on the view and lifted at the same spot. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events are at (1,1), inside the view's top-left corner, and 50 ms apart, well under
		// the long-press timeout, so they count as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Clicks the view and returns the toast that follows. */
	private static String toast(View v) throws Exception {
		// Counting toasts rather than reading the latest text also catches a repeat of the same
		// text.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
