/*
 * Drives the ordering screens end to end under Robolectric against the server whose store AppHost
 * exposes. Each test seeds that store, opens the shop from the home screen, works the cart and the
 * confirm page by clicking real views, and then checks either the screen or the order the server
 * stored. No screen starts on its own: a helper reads the next started intent and either builds a
 * new activity from it (launch) or hands it to one that is already running (front). Helpers must
 * therefore be called in the order the app starts screens. The fields hold the current test's
 * controllers and views, which the helpers share.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.GetUserDefaultDeliveryAddressThread;
import com.obreto.netops.app.ui.DetailActivity;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.ui.OrderConfirmActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fill the cart, go to checkout (logging in first), confirm the order, pay
 * online through the Alipay stand-in or cash on delivery. A tall screen lays out every row.
 * Robolectric has no launch modes: an intent for a running singleTask screen (DishListActivity,
 * OrderConfirmActivity) is handed to it with newIntent, and every intent goes through a parcel as
 * on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class OrderingJobsTest {

	/**
	 * Data the server answers from; tests seed shops, users, addresses and coupons here and read
	 * stored trades back from it.
	 */
	private MivoriaStore store;
	/**
	 * The dish list screen stays running while the login, confirm and coupon screens come and go,
	 * so it is kept here for front() to hand it intents.
	 */
	private ActivityController<?> dishes;
	/**
	 * The confirm screen of the latest checkout, kept for back presses and for the intent the
	 * coupon list sends back to it.
	 */
	private ActivityController<?> confirm;
	/**
	 * Decor view of the dish list; add() and the cart assertions search under it.
	 */
	private View screen;
	/**
	 * The login screen that checkout() passes through; one test checks afterwards that it
	 * finished.
	 */
	private Activity login;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
		// the delivery slots are cut from today's opening hours: shop 1 is open all day
		store.shops.get(1L).putAll(data("lunchStartTime", "0000", "lunchEndTime", "2359", "dinnerStartTime", "0000", "dinnerEndTime", "0000"));
		// checkout() types this mobile and password, so the two must stay in step.
		store.users.put(500L, data("id", 500L, "mobile", "13900000001", "passWord", "secret1", "userName", "小明", "inviteCode", "ABC234"));
		// The one address of user 500, default and not deleted; take-away orders copy their
		// receiver fields from it.
		store.addresses.put(600L, data("id", 600L, "userId", 500L, "name", "小明", "mobile", "13900000001", "state", "浙江省", "city", "杭州市",
				"district", "上城区", "address", "解放路1号", "isDefaultAddress", 1, "isDeleted", 0));
	}

	@After
	public void tearDown() {
		// Clears the payment result set by a test, so the next test starts with no result, which
		// leaves an online order unpaid.
		PayTask.setResultStatus(null);
	}

	@Test
	public void cartAddsTakesAwayAndDeletesDishesAndShowsTheTotal() throws Exception {
		openShop();
		// One of the 12.5 dish alone is under the 20 minimum, so checkout stays disabled.
		add("番茄炒蛋盖饭", R.id.add_button);
		assertEquals("12.5元", text(screen, R.id.shoppingcart_amount_textview));
		assertFalse("below the 20元 minimum", screen.findViewById(R.id.shopping_ok_button).isEnabled());
		// Two adds and one sub leave one of the 18.0 dish: 12.5 + 18.0 = 30.5, which is enough to
		// check out.
		add("红烧肉盖饭", R.id.add_button);
		add("红烧肉盖饭", R.id.add_button);
		add("红烧肉盖饭", R.id.sub_button);
		assertEquals("30.5元", text(screen, R.id.shoppingcart_amount_textview));
		assertTrue(screen.findViewById(R.id.shopping_ok_button).isEnabled());

		// Tapping the footer opens the cart detail panel, and the row is tapped before its delete
		// button is pressed.
		screen.findViewById(R.id.foot_linearlayout).performClick();
		idle();
		View panel = screen.findViewById(R.id.shoppingcart_detail_listview);
		assertTrue(panel.isShown());
		View line = row(panel, "番茄炒蛋盖饭");
		AppHost.clickRow(line);
		line.findViewById(R.id.delete_button).performClick();
		idle();
		// Deleting the 12.5 line leaves 18.0, which is below the minimum again.
		assertEquals("18.0元", text(screen, R.id.shoppingcart_amount_textview));
		assertNull(AppHost.find(panel, "番茄炒蛋盖饭"));
		assertFalse(screen.findViewById(R.id.shopping_ok_button).isEnabled());

		// Taking away the last dish empties the cart.
		add("红烧肉盖饭", R.id.sub_button);
		assertFalse("an empty cart hides the footer", screen.findViewById(R.id.foot_linearlayout).isShown());
	}

	@Test
	public void cartTakesAtMostTwentyDifferentDishes() throws Exception {
		// The seeded menu of shop 1 is edited in place, so the dish list loads 18 extra listed
		// dishes in category 102 at 1.0 each.
		List<Map<String, Object>> menu = (List<Map<String, Object>>) store.shops.get(1L).get("dishes");
		for (int i = 1; i <= 18; i++) {
			menu.add(data("id", 1100L + i, "categoryId", 102, "name", "小菜" + i, "price", 1.0, "isList", 1));
		}
		openShop();
		// The 18 extra dishes plus the next two make 20 different dishes: 18 x 1.0 + 18.0 + 12.5 =
		// 48.5. The third add is the 21st dish, so it is refused with the toast and the total does
		// not change.
		for (int i = 1; i <= 18; i++) {
			add("小菜" + i, R.id.add_button);
		}
		add("红烧肉盖饭", R.id.add_button);
		add("番茄炒蛋盖饭", R.id.add_button);
		add("西湖牛肉羹", R.id.add_button);
		assertEquals("购物车已达到上限，您可以分批次购买", ShadowToast.getTextOfLatestToast());
		assertEquals("48.5元", text(screen, R.id.shoppingcart_amount_textview));
		// The limit counts different dishes, not quantities, so one more of a dish already in the
		// cart goes through: 48.5 + 18.0 = 66.5.
		add("红烧肉盖饭", R.id.add_button);
		assertEquals("66.5元", text(screen, R.id.shoppingcart_amount_textview));
	}

	@Test
	public void checkoutLogsInFirstAndComesBackToTheSameCart() throws Exception {
		// The login screen met on the way must have finished, and the confirm page must list the
		// cart that was filled before logging in.
		View page = checkout();
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.isFinishing());
		assertTrue(AppHost.texts(page).containsAll(List.of("红烧肉盖饭", "番茄炒蛋盖饭", "共计2个菜    |    合计 : ")));
	}

	@Test
	public void takeAwayCashOnDeliveryCreatesTheOrderWithAddressTimeMemoAndQuantities() throws Exception {
		View page = checkout();
		// Switching to take-away fills in the default address of user 500.
		page.findViewById(R.id.order_confirm_switch_takeaway_layout).performClick();
		idle();
		assertEquals("解放路1号", text(page, R.id.order_confirm_receive_address_textview));
		// Opens the time picker and accepts the slot it offers. Slots exist at any hour of the
		// test run only because setUp opens shop 1 from 0000 to 2359.
		page.findViewById(R.id.order_confrim_sendtime_linearlayout).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.time_picker_view_ok).performClick();
		idle();
		String slot = text(page, R.id.order_confirm_want_delivery_time_textview);
		assertTrue(slot, slot.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		((EditText) page.findViewById(R.id.order_confirm_order_memo_edittext)).setText("少放辣");
		// A second portion of the 18.0 dish: 2 x 18.0 + 12.5 = 48.5.
		change(page, "红烧肉盖饭", R.id.order_confirm_food_list_add_imagebutton);
		assertEquals("48.5元", text(page, R.id.order_confirm_totalfee_textview));
		// Cash on delivery makes the server store payType 0, and the order waits for the seller at
		// once instead of waiting for payment.
		AppHost.clickRow(row(page, "餐到付款"));
		Map<String, Object> trade = submit(page);
		assertEquals("WAIT_SELLER_ACCEPT", trade.get("status"));
		assertEquals(0, trade.get("payType"));
		assertEquals(0, trade.get("repastType"));
		assertEquals("解放路1号", trade.get("receiverAddress"));
		assertEquals(slot, trade.get("deliveryPeriods"));
		assertEquals("少放辣", trade.get("memo"));
		assertEquals(11L, trade.get("promId"));
		assertEquals(48.5, trade.get("payment"));
		// The first order line holds the dish that was raised to 2 on the confirm page.
		assertEquals(2, ((List<Map<String, Object>>) trade.get("shopOrderList")).get(0).get("num"));
	}

	@Test
	public void takeAwayFromAShopWithoutCashOnDeliveryKeepsOnlinePayment() throws Exception {
		// With isCOD 0 the cash row is still shown, but choosing it does not stick, so the order
		// is sent as online payment (payType 1).
		store.shops.get(1L).put("isCOD", 0);
		View page = checkout();
		page.findViewById(R.id.order_confirm_switch_takeaway_layout).performClick();
		idle();
		AppHost.clickRow(row(page, "餐到付款"));
		assertEquals(1, submit(page).get("payType"));
	}

	@Test
	public void confirmPageRefusesTakeAwayWithoutAnAddressAndCarriesQuantityChangesBackToTheCart() throws Exception {
		// After this, user 500, who logs in at checkout, has no address at all.
		store.addresses.clear();
		// an earlier user of the phone left a default address in the cache, and its session ran out (KEY_7 clears the login only)
		store.users.put(501L, data("id", 501L, "mobile", "13900000002"));
		store.addresses.put(601L, data("id", 601L, "userId", 501L, "name", "老李", "mobile", "13900000002", "state", "浙江省", "city", "杭州市",
				"district", "西湖区", "address", "延安路9号", "isDefaultAddress", 1, "isDeleted", 0));
		store.sessions.put("s501", 501L);
		User former = new User();
		former.setId(501L);
		former.setSessionKey("s501");
		AppContext.getAppContext().setUser(former);
		// Run on the test thread, so user 501's default address is cached before the login is
		// cleared and user 500 logs in.
		GetUserDefaultDeliveryAddressThread.newInstance().run();
		AppContext.getAppContext().clearLoginInfo();
		View page = checkout();
		page.findViewById(R.id.order_confirm_switch_takeaway_layout).performClick();
		idle();
		// The take-away page must show the empty-address prompt, not the cached address of user
		// 501, and confirming is refused before any trade is stored.
		assertNotNull(AppHost.find(page, "请填写送餐信息"));
		page.findViewById(R.id.order_confirm_confirm_order_button).performClick();
		idle();
		assertEquals("请选择送餐地址", ShadowToast.getTextOfLatestToast());
		assertTrue(store.trades.isEmpty());

		// Two of the 18.0 dish with the 12.5 dish cleared gives 36.0. The back press carries that
		// to the running dish list.
		change(page, "红烧肉盖饭", R.id.order_confirm_food_list_add_imagebutton);
		change(page, "番茄炒蛋盖饭", R.id.order_confirm_food_list_clear_imagebutton);
		confirm.get().onBackPressed();
		front(dishes);
		assertEquals("36.0元", text(screen, R.id.shoppingcart_amount_textview));

		// The user is still logged in, so this press goes straight to a new confirm page.
		screen.findViewById(R.id.shopping_ok_button).performClick();
		// Clearing the only dish asks for confirmation, and confirming returns to the dish list
		// with an emptied cart.
		change(confirmPage(), "红烧肉盖饭", R.id.order_confirm_food_list_clear_imagebutton);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		front(dishes);
		assertFalse("the emptied cart hides the footer", screen.findViewById(R.id.foot_linearlayout).isShown());
	}

	@Test
	public void pickUpWithCouponPaidOnlineButLeftUnpaidStaysUnpaidAndTellsTheUser() throws Exception {
		// Coupon 700 takes 3.0 off orders from 20.0, is unused (status 0) and expires one day from
		// now. Its type is 0, which the server accepts together with a promotion.
		store.coupons.put(700L, data("id", 700L, "userId", 500L, "name", "新人红包", "amount", 3.0, "satisfyAmount", 20.0, "type", 0,
				"status", 0, "expired", System.currentTimeMillis() + 86400000L, "memo", ""));
		View page = checkout();
		// The page opens in pick-up mode, with the contact taken from the logged-in user.
		assertNotNull("the pick-up contact is the user", AppHost.find(page, "小明  13900000001"));
		assertNull("pick-up is paid online", AppHost.find(page, "餐到付款"));
		page.findViewById(R.id.order_confirm_coupon_layout).performClick();
		// Choosing a coupon in the list sends an intent back to the running confirm page, which
		// front(confirm) delivers.
		View coupons = launch().get().getWindow().getDecorView();
		AppHost.clickRow(row(AppHost.waitFor(() -> AppHost.find(coupons, "新人红包")), null));
		front(confirm);
		assertEquals("- 3.0元", text(page, R.id.order_confirm_coupon_money_textview));
		// 30.5 - 3.0 = 27.5.
		assertEquals("27.5元", text(page, R.id.order_confirm_totalfee_textview));

		Map<String, Object> trade = submit(page);
		// No payment result was set, so the online order is left waiting for payment and the user
		// sees the failure dialog.
		assertEquals("WAIT_BUYER_PAY", trade.get("status"));
		assertEquals(1, trade.get("repastType"));
		assertEquals("13900000001", trade.get("receiverMobile"));
		assertEquals(700L, trade.get("couponId"));
		assertEquals(27.5, trade.get("payment"));
		assertNotNull("the user is told", AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "付款失败"));
	}

	@Test
	public void onlinePaymentAnsweredPaidMakesTheOrderPaid() throws Exception {
		// With this result status the app reports the payment as done, and the server then marks
		// the order paid and stamps payTime.
		PayTask.setResultStatus("9000");
		Map<String, Object> trade = submit(checkout());
		assertEquals("WAIT_SELLER_ACCEPT", trade.get("status"));
		assertNotNull(trade.get("payTime"));
	}

	/** Taps the dish on the confirm page, then its +, - or clear button. */
	private static void change(View page, String dish, int button) {
		// The dish row is tapped before its button is pressed, as on the cart panel.
		AppHost.clickRow(row(page, dish));
		row(page, dish).findViewById(button).performClick();
		idle();
	}

	/** Submits the order, waits for the order detail page and returns the stored order. */
	private Map<String, Object> submit(View page) throws Exception {
		// Submitting must open the order detail page and store exactly one trade, so the first
		// value in the store is the order just made.
		page.findViewById(R.id.order_confirm_confirm_order_button).performClick();
		assertEquals(DetailActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(1, store.trades.size());
		return store.trades.values().iterator().next();
	}

	/** Fills a cart (30.5元), is sent to log in at the checkout, logs in, comes back and checks out. */
	private View checkout() throws Exception {
		openShop();
		// 18.0 + 12.5 = 30.5.
		add("红烧肉盖饭", R.id.add_button);
		add("番茄炒蛋盖饭", R.id.add_button);
		// No user is logged in yet, so this press starts the login screen instead of the confirm
		// page.
		screen.findViewById(R.id.shopping_ok_button).performClick();
		login = launch().get();
		((EditText) login.findViewById(R.id.login_edittext_username)).setText("13900000001");
		((EditText) login.findViewById(R.id.login_edittext_password)).setText("secret1");
		login.findViewById(R.id.login_button_mainlogin).performClick();
		// After login the app goes back to the running dish list, which must still hold the same
		// cart.
		front(dishes);
		assertEquals("30.5元", text(screen, R.id.shoppingcart_amount_textview));
		screen.findViewById(R.id.shopping_ok_button).performClick();
		return confirmPage();
	}

	private View confirmPage() throws Exception {
		confirm = launch();
		assertTrue(confirm.get() instanceof OrderConfirmActivity);
		View page = confirm.get().getWindow().getDecorView();
		// The payment row appears only once the page has its data, so returning earlier would race
		// the load.
		AppHost.waitFor(() -> AppHost.find(page, "在线支付"));
		return page;
	}

	private void openShop() throws Exception {
		// Starts the home screen and opens the shop from its row.
		View home = AppHost.start().getWindow().getDecorView();
		AppHost.clickRow(row(AppHost.waitFor(() -> AppHost.find(home, "湖滨小厨")), null));
		dishes = launch();
		screen = dishes.get().getWindow().getDecorView();
		// Waits for a dish to show, so add() finds the rows.
		AppHost.waitFor(() -> AppHost.find(screen, "番茄炒蛋盖饭"));
	}

	private void add(String dish, int button) {
		// Finds the row holding the dish name on the dish list and presses its add or sub button.
		row(AppHost.find(screen, dish), null).findViewById(button).performClick();
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent next() throws Exception {
		// Polls until the app has started another activity.
		Intent intent = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Writing the intent to a parcel and reading it back fails on extras that cannot be
		// parcelled, as on a device. The class loader lets the app's classes in the extras be read
		// back, and the parcel is recycled once the copy exists.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		copy.setExtrasClassLoader(OrderingJobsTest.class.getClassLoader());
		parcel.recycle();
		return copy;
	}

	private static ActivityController<?> launch() throws Exception {
		Intent intent = next();
		// Builds the activity class the intent names and runs its lifecycle up to a resumed,
		// visible screen.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** Hands the next intent to the running singleTask screen, as Android does. */
	private static void front(ActivityController<?> running) throws Exception {
		Intent intent = next();
		// The intent must be aimed at the running screen; otherwise the app started a different
		// screen than the test expects.
		assertEquals(running.get().getClass().getName(), intent.getComponent().getClassName());
		// Pausing, delivering the intent and resuming is the order Android uses for a running
		// singleTask activity.
		running.pause().newIntent(intent).resume();
		idle();
	}

	private static void idle() {
		// Runs the main-looper tasks that fall due within the next 100 ms of the paused clock.
		// Clicks and posted results are only processed here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The list row holding the text (searched under root), or holding the view when text is null. */
	private static View row(View root, String text) {
		return AppHost.row(text == null ? root : AppHost.find(root, text));
	}

	private static Map<String, Object> data(Object... keyValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Reads alternating keys and values, and every key must be a String. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key. The HashMap can be changed later, as
		// setUp's putAll into shop 1 does.
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}
}
