package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopBrowsingJobsTest {

	private MivoriaStore store;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void drag(View v, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 50; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
		idle();
	}

	@Test
	public void explore() throws Exception {
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		AppHost.waitFor(() -> AppHost.texts(screen).contains("湖滨小厨"));
		System.out.println("TEXTS " + AppHost.texts(screen));
		ListView l1 = (ListView) screen.findViewById(R.id.shop_list_1);
		ListView l2 = (ListView) screen.findViewById(R.id.shop_list_2);
		System.out.println("L1 " + l1.getAdapter().getCount() + " L2 " + l2.getAdapter().getCount() + " h " + l1.getHeight() + " children " + l1.getChildCount());
		ViewPager vp = (ViewPager) screen.findViewById(R.id.main_viewpager);
		System.out.println("VP " + vp.getAdapter().getCount() + " children " + vp.getChildCount() + " dots " + ((ViewGroup) screen.findViewById(R.id.main_dot_container)).getChildCount());
		View ptr = screen.findViewById(R.id.main_pull_refresh_scrollview);
		System.out.println("PTR h " + ptr.getHeight() + " w " + ptr.getWidth());
		for (int i = 1; i <= 10; i++) {
			java.util.Map<String, Object> shop = new java.util.HashMap<String, Object>(store.shops.get(2L));
			shop.put("id", 100L + i);
			shop.put("nickName", "分店" + i);
			shop.put("latitude", 30.2741 + 0.001 * i);
			store.shops.put(100L + i, shop);
		}
		drag(ptr, 50, 400);
		System.out.println("after pull down L1 " + l1.getAdapter().getCount());
		AppHost.waitFor(() -> l1.getAdapter().getCount() == 11);
		System.out.println("TEXTS " + AppHost.texts(screen));
		l1.setSelection(10);
		idle();
		System.out.println("lastVisible " + l1.getLastVisiblePosition() + " count " + l1.getCount());
		View sv = screen.findViewById(R.id.scrollview);
		sv.scrollTo(0, 10000);
		idle();
		System.out.println("scrollY " + sv.getScrollY() + " ptr scroll " + ptr.getScrollY());
		System.out.println("child h " + ((ViewGroup) sv).getChildAt(0).getHeight() + " sv h " + sv.getHeight() + " ptr h " + ptr.getHeight());
		System.out.println("footer " + org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.handmark.pulltorefresh.library.PullToRefreshBase.class, ptr, "getFooterSize") + " header " + org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.handmark.pulltorefresh.library.PullToRefreshBase.class, ptr, "getHeaderSize"));
		View footerL = (View) org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.handmark.pulltorefresh.library.PullToRefreshBase.class, ptr, "getFooterLayout");
		System.out.println("footerL " + footerL.getHeight() + " vis " + footerL.getVisibility() + " top " + footerL.getTop() + " child0 " + ((ViewGroup) footerL).getChildAt(0).getHeight() + " vis " + ((ViewGroup) footerL).getChildAt(0).getVisibility());
		drag(ptr, ptr.getHeight() - 20, -400);
		System.out.println("state " + ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) ptr).getState() + " mode " + ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) ptr).getCurrentMode());
		AppHost.waitFor(() -> l1.getAdapter().getCount() == 13);
		System.out.println("TEXTS " + AppHost.texts(screen));
	}
}
