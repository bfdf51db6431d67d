/*
 * Robolectric tests for the orders tab and the order detail against the test server. Orders are
 * created straight through the server API's userTradeAdd for the logged-in user, and their
 * shop-side state is moved with AppHost.moveTrade. The screens are then checked for rows,
 * status-log text and the buttons they offer. setUp resets both the store and the stubbed Alipay
 * result, so a test that wants a finished payment sets the result itself. drag sends a finger's
 * touch sequence for pull-to-refresh and paging, and drawn collects the text a custom view paints
 * on a canvas.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.module.MivoriaAPI;
import com.obreto.netops.app.ui.DishListActivity;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** My orders — the list, an order's detail, and what the user may do with it. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

	private static final String MOBILE = "13912345678";
	private MivoriaStore store;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
		// With no result status set, a payment does not complete unless a test sets one.
		PayTask.setResultStatus(null);
	}

	/** Starts the app and logs in from the orders tab's prompt. */
	private void logIn() throws Exception {
		main = AppHost.start();
		main.findViewById(R.id.order_layout).performClick();
		main.findViewById(R.id.order_list_user_login).performClick();
		// The orders tab's login prompt leads to the login screen; AppHost.logIn registers the
		// number and returns the screen after login.
		main = AppHost.logIn(AppHost.next(), MOBILE, "pw1234");
	}

	/** The logged-in user orders two 红烧肉盖饭 at shop 1 for pick-up, paid online ("1") or on delivery ("0"). */
	private static long order(String payType) throws Exception {
		return order(AppContext.getAppContext().getUser_2(), payType);
	}

	private static long order(User u, String payType) throws Exception {
		// Shop 1, dish 1001 twice, the total "36" and the time slot are fixed, and payType is the
		// only argument that varies. Returns the new trade id.
		return MivoriaAPI.userTradeAdd(u.getSessionKey(), u.getId(), null, 1L, "11:30-12:00", null,
				"[{\"dishId\":1001,\"num\":2}]", "36", payType, "1", "张三", MOBILE, null, null);
	}

	private String status(long tid) {
		// Reads the status straight from the server store, apart from what the screen shows.
		return (String) store.trades.get(tid).get("status");
	}

	/** Shows the orders tab and waits for its rows. */
	private ListView ordersTab() throws Exception {
		main.findViewById(R.id.order_layout).performClick();
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.order_list_orderlist_listview)).getRefreshableView();
		// The child count includes any laid-out header view, so more than one child is needed
		// before an order row can be there.
		AppHost.waitFor(() -> main.findViewById(R.id.order_list_loading_layout).getVisibility() == View.GONE && rows.getChildCount() > 1);
		return rows;
	}

	/** The shown row of the adapter's order index (0 = newest), by the index the row keeps as its tag. */
	private static View row(ListView rows, int index) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View name = rows.getChildAt(i).findViewById(R.id.order_list_fragment_sellername_textview);
			// Matches by the index kept as a tag on the seller-name view, because laid-out
			// children need not start at adapter position 0. Returns null when that row is not
			// laid out.
			if (name != null && Integer.valueOf(index).equals(name.getTag())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the order's row and waits for the order detail. */
	private static Activity open(ListView rows, int index) throws Exception {
		// ListView positions count header views, so the order index is shifted by the header
		// count.
		rows.performItemClick(row(rows, index), index + rows.getHeaderViewsCount(), 0);
		Activity d = AppHost.next();
		AppHost.waitFor(() -> d.findViewById(R.id.order_detail_loading_layout).getVisibility() == View.GONE);
		return d;
	}

	private static int rowCount(ListView rows) {
		// Adapter count minus headers and footers is the number of orders loaded, for example 10
		// after the first page.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Drags the view by dy (down > 0) and lets go, as a finger does. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at the view's centre and moves in ten steps 10 ms apart, then lifts at 120 ms.
		// The tests drag down (positive dy) to refresh and up to load the next page.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The texts the view draws itself (the status log is drawn, not made of text views). */
	private static List<String> drawn(View v) {
		// The bitmap takes the view's size, so the view must already be laid out with a nonzero
		// width and height.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		List<String> out = new ArrayList<String>();
		// The shadow canvas records each drawText call, which is how the painted status-log lines
		// are read.
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
			out.add(shadowOf(c).getDrawnTextEvent(i).text);
		}
		return out;
	}

	/** Taps the button and confirms (or cancels) the prompt it shows. */
	private static void confirm(Activity d, int button, String prompt, boolean yes) throws Exception {
		d.findViewById(button).performClick();
		// Takes the latest dialog, which must be the prompt the button just showed; its text is
		// checked before confirm or cancel is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(prompt));
		dialog.findViewById(yes ? R.id.alert_dialog_confirm : R.id.alert_dialog_cancel).performClick();
	}

	@Test
	public void ordersTabAsksToLogInThenListsRefreshesAndPages() throws Exception {
		User u = MivoriaAPI.registerUser(MOBILE, AppHost.smsCode(MOBILE), "pw1234");
		// Twelve orders exist before the app starts, more than the ten of the first page, so
		// paging has something to fetch.
		long[] tids = new long[12];
		for (int i = 0; i < 12; i++) {
			tids[i] = order(u, "1");
		}
		main = AppHost.start();
		main.findViewById(R.id.order_layout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.order_list_user_unlogin_layout).getVisibility());
		main.findViewById(R.id.order_list_user_login).performClick();
		// The lifecycle is driven by hand instead of with toFront, because the main screen is
		// stopped under the login screen and must also go through restart and start.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnStop(main); // under the login screen
		Activity login = AppHost.next();
		assertTrue(login instanceof LoginActivity);
		((TextView) login.findViewById(R.id.login_edittext_username)).setText(MOBILE);
		((TextView) login.findViewById(R.id.login_edittext_password)).setText("pw1234");
		login.findViewById(R.id.login_button_mainlogin).performClick();
		// the login hands back to the singleTask MainActivity, which comes to the front again
		in.callActivityOnNewIntent(main, AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		in.callActivityOnResume(main);
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.order_list_orderlist_listview)).getRefreshableView();
		AppHost.waitFor(() -> row(rows, 0));
		View list = main.findViewById(R.id.order_list_orderlist_listview);
		// The first page holds ten of the twelve orders.
		assertEquals(10, rowCount(rows));
		// Row 0 is the newest order, still awaiting payment.
		assertTrue(AppHost.texts(row(rows, 0)).contains("等待付款"));

		// The shop closes the newest order; the row shows it only after a pull-down refresh, which
		// keeps the first page at ten rows.
		AppHost.moveTrade(tids[11], "TRADE_CLOSE");
		drag(list, 400);
		AppHost.waitFor(() -> AppHost.texts(row(rows, 0)).contains("交易关闭"));
		assertEquals(10, rowCount(rows));

		// scrolling on past the last row fetches the next page
		AppHost.waitFor(() -> {
			// Each try drags up once more and checks again, since one drag may come before the
			// list has settled; it ends when both pages, 12 rows, are loaded.
			drag(list, -400);
			return rowCount(rows) == 12;
		});
		// Adapter position header count + 11 is the last order, the oldest one, created first.
		assertEquals(tids[0], ((UserTrade) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 11)).getTid().longValue());
	}

	@Test
	public void orderDetailShowsTheStatusLogAndTheDetailsPage() throws Exception {
		logIn();
		long tid = order("1");
		Activity d = open(ordersTab(), 0);
		View log = d.findViewById(R.id.order_detail_state_OrderStateView);
		assertTrue(drawn(log).contains("订单已提交"));
		// Before the shop acts, the log holds the submitted step but not the accepted one, and the
		// pay button is offered.
		assertFalse(drawn(log).contains("食堂已接单"));
		assertTrue(AppHost.texts(d.findViewById(R.id.order_detail_operate_layout)).contains("马上付款"));

		AppHost.moveTrade(tid, "WAIT_BUYER_CONFIRM_GOODS");
		// Pulling down the status log's scroll view reloads the detail, after which the accepted
		// step and the confirm-receipt button appear.
		drag(d.findViewById(R.id.order_detail_state_log_scroolview_layout), 400);
		AppHost.waitFor(() -> drawn(d.findViewById(R.id.order_detail_state_OrderStateView)).contains("食堂已接单"));
		assertTrue(AppHost.texts(d.findViewById(R.id.order_detail_operate_layout)).contains("确认收货"));

		d.findViewById(R.id.order_detail_swithc_right).performClick();
		// The right switch turns the pager to page 1, the details page.
		assertEquals(1, ((ViewPager) d.findViewById(R.id.order_detail_pager)).getCurrentItem());
		List<String> shown = AppHost.texts(d.findViewById(R.id.order_detail_detaildata_scroolview_layout));
		// The details page must show the shop, dish, eating mode, contact, online payment, total
		// and trade id.
		assertTrue(shown.toString(), shown.containsAll(List.of("湖滨小厨", "红烧肉盖饭", "到店堂食", "张三", "在线支付", "36.0元", String.valueOf(tid))));
	}

	@Test
	public void payNowThroughAlipayThenShareTheRedPacketToWeChat() throws Exception {
		logIn();
		long tid = order("1");
		Activity d = open(ordersTab(), 0);
		// With this result status set before the pay tap, the stubbed payment completes: the order
		// moves to WAIT_SELLER_ACCEPT and a share popup appears.
		PayTask.setResultStatus("9000");
		d.findViewById(R.id.order_detail_state_operate_ok).performClick();
		// Polls the latest popup window and accepts it only once it is showing.
		PopupWindow share = AppHost.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		});
		assertEquals("WAIT_SELLER_ACCEPT", status(tid));
		assertTrue(AppHost.texts(d.findViewById(R.id.order_detail_operate_layout)).contains("申请退款"));
		assertTrue(AppHost.texts(share.getContentView()).contains("恭喜获得5个红包"));

		share.getContentView().findViewById(R.id.order_detail_popupwindow_share_textview).performClick();
		// Tapping the share text reveals the share targets, and only then is the WeChat friends
		// entry tapped.
		AppHost.waitFor(() -> share.getContentView().findViewById(R.id.order_detail_share_other_layout).isShown());
		share.getContentView().findViewById(R.id.order_detail_share_to_weixin_friends_layout).performClick();
		Activity wx = AppHost.next();
		assertTrue(wx instanceof WXEntryActivity);
		// The WeChat entry activity finishes by itself, the popup then closes, and no toast
		// appears on the way.
		AppHost.waitFor(wx::isFinishing);
		AppHost.waitFor(() -> !share.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfinishedAlipayLeavesTheOrderUnpaidAndCancelAsksFirst() throws Exception {
		logIn();
		long tid = order("1");
		Activity d = open(ordersTab(), 0);
		// With no result status set in setUp, the payment does not complete: a dialog with the
		// failure text shows and closes, and the order stays unpaid.
		d.findViewById(R.id.order_detail_state_operate_ok).performClick();
		Dialog loading = AppHost.waitFor(() -> {
			Dialog l = ShadowDialog.getLatestDialog();
			return l != null && AppHost.texts(l.getWindow().getDecorView()).contains("付款失败") ? l : null;
		});
		AppHost.waitFor(() -> !loading.isShowing());
		assertEquals("WAIT_BUYER_PAY", status(tid));
		assertTrue(AppHost.texts(d.findViewById(R.id.order_detail_operate_layout)).contains("马上付款"));

		// Cancelling the prompt leaves the order unpaid; only the confirmed prompt closes it,
		// after which the operation bar is hidden.
		confirm(d, R.id.order_detail_state_operate_cancel, "确定取消订单吗", false);
		assertEquals("WAIT_BUYER_PAY", status(tid));
		confirm(d, R.id.order_detail_state_operate_cancel, "确定取消订单吗", true);
		AppHost.waitFor(() -> "TRADE_CLOSE".equals(status(tid)));
		AppHost.waitFor(() -> !d.findViewById(R.id.order_detail_operate_layout).isShown());
	}

	@Test
	public void shopSideStatesOfferCancelRefundAndConfirmReceipt() throws Exception {
		logIn();
		// Created in the order cod, refund, receive, so in the newest-first list receive is row 0,
		// refund row 1 and cod row 2.
		long cod = order("0"), refund = order("1"), receive = order("1");
		// The shop moves only the two online-paid orders on, so the cash-on-delivery order stays
		// as created and still offers cancel.
		AppHost.moveTrade(refund, "WAIT_BUYER_CONFIRM_GOODS");
		AppHost.moveTrade(receive, "WAIT_BUYER_CONFIRM_GOODS");
		ListView rows = ordersTab();

		Activity d = open(rows, 0);
		// Confirming receipt finishes the trade, and the status log then draws the success step.
		confirm(d, R.id.order_detail_state_operate_ok_nutimer, "确认收货吗", true);
		AppHost.waitFor(() -> "TRADE_FINISHED".equals(status(receive)));
		AppHost.waitFor(() -> drawn(d.findViewById(R.id.order_detail_state_OrderStateView)).contains("交易成功"));

		Activity r = open(rows, 1);
		// Asking for a refund moves the order to WAIT_SELLER_AGREE on the server.
		confirm(r, R.id.order_detail_state_operate_cancel_nutimer, "确定申请退款吗", true);
		AppHost.waitFor(() -> "WAIT_SELLER_AGREE".equals(status(refund)));

		Activity c = open(rows, 2);
		assertTrue(AppHost.texts(c.findViewById(R.id.order_detail_operate_layout)).contains("取消订单"));
		confirm(c, R.id.order_detail_state_operate_cancel, "确定取消订单吗", true);
		AppHost.waitFor(() -> "TRADE_CLOSE".equals(status(cod)));
	}

	@Test
	public void callTheShopAndGoToItsDishes() throws Exception {
		logIn();
		order("0");
		Activity d = open(ordersTab(), 0);
		// After the call prompt is confirmed, the app starts a dial intent with the shop's number,
		// which opens the dialer without placing a call.
		confirm(d, R.id.order_detail_call_shop_layout, "确定联系食堂么", true);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		d.findViewById(R.id.order_detail_swithc_right).performClick();
		// On the details page the shop name opens that shop's dish list, with shop 1 carried in
		// the intent extra.
		d.findViewById(R.id.order_detail_seller_name_textview).performClick();
		Activity dishes = AppHost.next();
		assertTrue(dishes instanceof DishListActivity);
		Shop shop = (Shop) dishes.getIntent().getSerializableExtra(UIHelper.CURRENT_SHOP_KEY);
		assertEquals(Long.valueOf(1), shop.getId());
	}
}
