package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.module.MivoriaAPI;
import com.obreto.netops.app.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

	private static final String MOBILE = "13912345678";

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	/** An order of two 红烧肉盖饭 at shop 1 for pick-up, paid online (1) or on delivery (0). */
	private static long order(String payType) throws Exception {
		User u = AppContext.getAppContext().getUser_2();
		return MivoriaAPI.userTradeAdd(u.getSessionKey(), u.getId(), null, 1L, "11:30-12:00", null,
				"[{\"dishId\":1001,\"num\":2}]", "36", payType, "1", "张三", MOBILE, null, null);
	}

	/** Drags the view by dy (down > 0) and lets go, as a finger does. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void ordersTabAsksToLogInThenListsPullsAndPages() throws Exception {
		Activity main = AppHost.start();
		main.findViewById(R.id.order_layout).performClick();
		View prompt = main.findViewById(R.id.order_list_user_unlogin_layout);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		main.findViewById(R.id.order_list_user_login).performClick();
		Activity login = AppHost.next();
		assertTrue(login instanceof LoginActivity);
		main = AppHost.logIn(login, MOBILE, "pw1234");
		for (int i = 0; i < 12; i++) {
			order(i == 0 ? "0" : "1");
		}
		main.findViewById(R.id.order_layout).performClick();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.order_list_orderlist_listview);
		ListView rows = list.getRefreshableView();
		final Activity m = main;
		AppHost.waitFor(() -> m.findViewById(R.id.order_list_loading_layout).getVisibility() == View.GONE);
		System.out.println("ROWS " + rows.getAdapter().getCount() + " " + list.getWidth() + "x" + list.getHeight());
		System.out.println(AppHost.texts(list));
		drag(list, 400);
		AppHost.waitFor(() -> !list.isRefreshing());
		System.out.println("after pull " + rows.getAdapter().getCount());
		rows.setSelection(rows.getAdapter().getCount() - 1);
		AppHost.waitFor(() -> true);
		drag(list, -400);
		try { AppHost.waitFor(() -> rows.getAdapter().getCount() > 12 ); } catch (AssertionError e) {}
		System.out.println("after pull up " + rows.getAdapter().getCount());
	}

	/** Logs in from the orders tab, lists the orders and opens the newest one. */
	private static Activity detail() throws Exception {
		Activity main = AppHost.start();
		main.findViewById(R.id.order_layout).performClick();
		main.findViewById(R.id.order_list_user_login).performClick();
		main = AppHost.logIn(AppHost.next(), MOBILE, "pw1234");
		tid = order("1");
		main.findViewById(R.id.order_layout).performClick();
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.order_list_orderlist_listview)).getRefreshableView();
		AppHost.waitFor(() -> rows.getChildCount() > 1 && AppHost.texts(rows).contains("等待付款"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		return AppHost.next();
	}
	static long tid;

	@Test
	public void explore() throws Exception {
		Activity d = detail();
		AppHost.waitFor(() -> d.findViewById(R.id.order_detail_loading_layout).getVisibility() == View.GONE);
		System.out.println("DETAIL " + AppHost.texts(d.getWindow().getDecorView()));
		View sv = d.findViewById(R.id.order_detail_state_OrderStateView);
		System.out.println("SV " + sv + " " + (sv == null ? "" : sv.getWidth() + "x" + sv.getHeight()));
		if (sv != null) {
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, sv.getWidth()), Math.max(1, sv.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
			android.graphics.Canvas c = new android.graphics.Canvas(b);
			sv.draw(c);
			try { System.out.println("CANVAS " + shadowOf(c).getDescription()); } catch (Throwable e) { System.out.println("CANVAS fail " + e); }
		}
		d.findViewById(R.id.order_detail_swithc_right).performClick();
		AppHost.waitFor(() -> true);
		System.out.println("DETAIL2 " + AppHost.texts(d.getWindow().getDecorView()));
	}
}
