package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.mivoria.server.MivoriaStore;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.ui.DishListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderingJobsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	@Test
	public void cart() throws Exception {
		Activity dishes = openShop("湖滨小厨");
		assertTrue(dishes instanceof DishListActivity);
		View screen = dishes.getWindow().getDecorView();
		click(screen, "红烧肉盖饭", R.id.add_button);
		click(screen, "红烧肉盖饭", R.id.add_button);
		click(screen, "番茄炒蛋盖饭", R.id.add_button);
		System.out.println("TEXTS " + AppHost.texts(screen));
	}

	@Test
	public void checkout() throws Exception {
		seedUser();
		ActivityController<?> dishes = openShopC("湖滨小厨");
		View screen = dishes.get().getWindow().getDecorView();
		click(screen, "红烧肉盖饭", R.id.add_button);
		click(screen, "番茄炒蛋盖饭", R.id.add_button);
		screen.findViewById(R.id.shopping_ok_button).performClick();
		ActivityController<?> login = launch();
		System.out.println("LOGIN " + login.get().getClass() + " " + login.get().getIntent().getExtras().keySet());
		View ls = login.get().getWindow().getDecorView();
		((EditText) ls.findViewById(R.id.login_edittext_username)).setText("13900000001");
		((EditText) ls.findViewById(R.id.login_edittext_password)).setText("secret1");
		ls.findViewById(R.id.login_button_mainlogin).performClick();
		Intent back = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		System.out.println("BACK " + back.getComponent() + " " + back.getExtras().keySet());
		dishes.newIntent(back);
		idle();
		System.out.println("TEXTS " + AppHost.texts(screen));
		screen.findViewById(R.id.shopping_ok_button).performClick();
		ActivityController<?> confirm = launch();
		View cs = confirm.get().getWindow().getDecorView();
		AppHost.waitFor(() -> find(cs, "在线支付"));
		System.out.println("CONFIRM " + AppHost.texts(cs));
		cs.findViewById(R.id.order_confirm_switch_takeaway_layout).performClick();
		idle();
		System.out.println("CONFIRM " + AppHost.texts(cs));
		View cod = itemOf(find(cs, "餐到付款"));
		AdapterView<?> l = listOf(cod);
		l.performItemClick(cod, l.getPositionForView(cod), 0);
		((EditText) cs.findViewById(R.id.order_confirm_order_memo_edittext)).setText("少放辣");
		cs.findViewById(R.id.order_confirm_confirm_order_button).performClick();
		Intent detail = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		System.out.println("DETAIL " + detail.getComponent() + " " + ShadowToast.getTextOfLatestToast());
		System.out.println("TRADES " + AppHost.server().getStore().trades);
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	static void seedUser() throws Exception {
		MivoriaStore store = AppHost.server().getStore();
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", 500L); u.put("mobile", "13900000001"); u.put("passWord", "secret1"); u.put("userName", "小明"); u.put("inviteCode", "ABC234");
		store.users.put(500L, u);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", 600L); a.put("userId", 500L); a.put("name", "小明"); a.put("mobile", "13900000001"); a.put("state", "浙江省"); a.put("city", "杭州市");
		a.put("district", "上城区"); a.put("address", "解放路1号"); a.put("isDefaultAddress", 1); a.put("isDeleted", 0);
		store.addresses.put(600L, a);
		Map<String, Object> shop = store.shops.get(1L);
		shop.put("lunchStartTime", "0000"); shop.put("lunchEndTime", "2359"); shop.put("dinnerStartTime", "0000"); shop.put("dinnerEndTime", "0000");
	}

	static ActivityController<?> launch() throws Exception {
		Intent intent = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	static ActivityController<?> openShopC(String name) throws Exception {
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		View row = AppHost.waitFor(() -> find(screen, name));
		AdapterView<?> list = listOf(row);
		View item = itemOf(row);
		list.performItemClick(item, list.getPositionForView(item), 0);
		ActivityController<?> next = launch();
		View s = next.get().getWindow().getDecorView();
		AppHost.waitFor(() -> find(s, "番茄炒蛋盖饭"));
		return next;
	}

	static Activity openShop(String name) throws Exception {
		Activity main = AppHost.start();
		View screen = main.getWindow().getDecorView();
		View row = AppHost.waitFor(() -> find(screen, name));
		AdapterView<?> list = listOf(row);
		View item = itemOf(row);
		list.performItemClick(item, list.getPositionForView(item), 0);
		Activity next = AppHost.next();
		View s = next.getWindow().getDecorView();
		AppHost.waitFor(() -> find(s, "番茄炒蛋盖饭"));
		return next;
	}

	static void click(View root, String rowText, int id) throws Exception {
		View row = itemOf(AppHost.waitFor(() -> find(root, rowText)));
		row.findViewById(id).performClick();
		idle();
	}

	static AdapterView<?> listOf(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return (AdapterView<?>) v.getParent();
	}

	static View itemOf(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
