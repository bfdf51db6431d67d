/*
 * Robolectric tests of the home shop list, the ad carousel, the location screen and a shop's dish
 * page, driven against the store behind AppHost's server. Tests change store maps before or during
 * a run, so the app sees the changed data on its next request. start() waits until the first shop
 * is listed, and openShop and openLocation return the next activity's views. Pull-to-refresh is
 * driven by real touch sequences through drag, and idle advances the main looper 100 ms after each
 * step.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.ui.DishListActivity;
import com.obreto.netops.app.ui.LocationActivity;
import com.obreto.netops.app.ui.WebBrowserActivity;
import com.obreto.netops.app.widget.GeneralViewPager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browse the shops near the fix (take-away / pick-up, carousel, pull down /
 * pull up), open a carousel ad, choose the delivery location (fix, POI search, history), see a
 * shop's dishes by category and a dish in the pager. Pulls are finger drags on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ShopBrowsingJobsTest {

	/**
	 * The server's data, which the tests edit to shape what the app loads.
	 */
	private MivoriaStore store;
	private Activity main;
	/**
	 * Decor view of the main activity; openShop starts the app only while this is still null.
	 */
	private View screen;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
	}

	@Test
	public void homeListsTakeAwayAndPickUpShopsNearTheFixUnderTheAdCarousel() throws Exception {
		start();
		List<String> shown = AppHost.texts(screen);
		// The first list holds shops offered for take-away; the pick-up-only shop appears only
		// after the switch below.
		assertTrue(shown.containsAll(List.of("湖滨小厨", "<0M", "20.0元起送|", "满30.0减5.0;满60.0减12.0", "西溪面馆", "环城西路28号")));
		assertFalse("pick-up only", shown.contains("城北快餐"));
		screen.findViewById(R.id.float_go_container).performClick();
		idle();
		shown = AppHost.texts(screen);
		assertTrue(shown.containsAll(List.of("湖滨小厨", "城北快餐")));
		assertFalse("take-away only", shown.contains("西溪面馆"));

		ViewPager ads = (ViewPager) screen.findViewById(R.id.main_viewpager);
		// One dot per carousel ad, so two dots means two ads.
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.main_dot_container)).getChildCount());
		AppHost.waitFor(() -> ((ImageView) ads.getChildAt(0)).getDrawable());
		// The test first waits for the first ad's image to load, then for the carousel to turn to
		// the second page by itself.
		AppHost.waitFor(() -> ads.getCurrentItem() == 1);
	}

	@Test
	public void pullDownReloadsTheFirstPageAndPullUpAddsPagesUntilTheLast() throws Exception {
		start();
		for (long i = 1; i <= 11; i++) {
			// Each new shop starts as a copy of shop 1's map. The ids 101 to 111 and the latitudes
			// 30.2751 to 30.2851 then make each one 0.001° further north than the last.
			Map<String, Object> shop = new HashMap<String, Object>(store.shops.get(1L));
			shop.putAll(Map.of("id", 100 + i, "nickName", "分店" + i, "latitude", 30.2741 + 0.001 * i, "repastTypes", List.of(0)));
			store.shops.put(100 + i, shop);
		}
		ListView list = (ListView) screen.findViewById(R.id.shop_list_1);
		drag(50, 300);
		AppHost.waitFor(() -> AppHost.texts(screen).contains("分店1"));
		// 10 shops per page plus a footer row gives 11 rows: shop 1 and branches 1 to 9.
		assertEquals("湖滨小厨 and 分店1-9 and the footer", 11, list.getCount());
		pullUp(list);
		// The second page adds branches 10 and 11 and 西溪面馆, so the list has 13 shops plus the
		// footer, which makes 14 rows.
		AppHost.waitFor(() -> list.getCount() == 14);
		list.setSelection(13);
		AppHost.waitFor(() -> AppHost.texts(screen).contains("西溪面馆"));

		// After the shop is renamed on the server, the old name still showing proves that the last
		// pull-up sent no new request.
		store.shops.get(2L).put("nickName", "西溪面馆二");
		pullUp(list);
		assertFalse("the last page asks nothing more", ptr().isRefreshing());
		assertEquals(14, list.getCount());
		assertTrue(AppHost.texts(screen).contains("西溪面馆"));
	}

	@Test
	public void carouselAdOpensItsPageAndAnAdWithoutPageOpensNothing() throws Exception {
		// Emptying the second ad's value2 leaves it with no page, so clicking it must start no
		// activity.
		store.carousel.get(1).put("value2", "");
		start();
		ViewPager ads = (ViewPager) screen.findViewById(R.id.main_viewpager);
		ads.setCurrentItem(1);
		idle();
		ads.getChildAt(1).performClick();
		idle();
		// A null next started activity means the click opened nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ads.setCurrentItem(0);
		ads.getChildAt(0).performClick();
		Activity web = AppHost.next();
		assertTrue(web instanceof WebBrowserActivity);
		assertTrue(AppHost.texts(web.getWindow().getDecorView()).contains("超级食堂"));
		WebView page = (WebView) web.findViewById(R.id.web_show);
		assertEquals(AppHost.server().getBase() + "files/ad.html", shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.common_title_home_layout).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void searchedPlaceOrTheFixBecomesTheDeliveryLocationAndPlacesAreKeptInTheHistory() throws Exception {
		// Copy of shop 1 moved to 30.2672, 120.0950, outside the range listed around the default
		// fix.
		Map<String, Object> far = new HashMap<String, Object>(store.shops.get(1L));
		far.putAll(Map.of("id", 9L, "nickName", "黄龙小馆", "latitude", 30.2672, "longitude", 120.0950));
		store.shops.put(9L, far);
		start();
		assertFalse("5.8 km from the fix", AppHost.texts(screen).contains("黄龙小馆"));

		View location = openLocation();
		((EditText) location.findViewById(R.id.location_search_textview)).setText("体育");
		// waitFor keeps checking until the search row exists, and then that row is clicked.
		AppHost.clickRow(AppHost.waitFor(() -> AppHost.find(location, "黄龙体育中心")));
		pickedUp("黄龙体育中心");
		AppHost.waitFor(() -> AppHost.texts(screen).contains("黄龙小馆"));

		openLocation().findViewById(R.id.location_current_layout).performClick();
		// The fix's street and number from the location stub become the title once the current
		// place is chosen.
		pickedUp("环城西路28号");
		AppHost.waitFor(() -> !AppHost.texts(screen).contains("黄龙小馆"));

		View history = openLocation();
		// This time the place comes from the history list, because the box is empty.
		AppHost.clickRow(AppHost.waitFor(() -> AppHost.find(history, "黄龙体育中心")));
		pickedUp("黄龙体育中心");
		AppHost.waitFor(() -> AppHost.texts(screen).contains("黄龙小馆"));

		View clear = openLocation();
		clear.findViewById(R.id.fragment_location_clear_history_search_button).performClick();
		assertNull(AppHost.find(clear, "黄龙体育中心"));
		// Reopening the screen checks that the history is gone for good, not only hidden on the
		// open screen.
		assertNull(AppHost.find(openLocation(), "黄龙体育中心"));
	}

	@Test
	public void searchWithoutMatchSaysSoAndAnEmptyBoxShowsNoPlaces() throws Exception {
		start();
		View location = openLocation();
		View places = location.findViewById(R.id.fragment_location_search_layout);
		EditText box = (EditText) location.findViewById(R.id.location_search_textview);
		box.setText("机场");
		idle();
		// The place exists but lies beyond 20 km, so the search finds nothing and the result list
		// stays hidden.
		assertEquals("beyond 20 km", "没有找到检索结果", ShadowToast.getTextOfLatestToast());
		assertFalse(places.isShown());
		box.setText("广场");
		idle();
		assertEquals(List.of("武林广场", "杭州市拱墅区武林广场1号", "西湖文化广场", "杭州市拱墅区中山北路580号"), AppHost.texts(places));
		// The repeat control empties the box, and an empty box hides the place list.
		location.findViewById(R.id.fragment_location_search_text_repeat_layout).performClick();
		idle();
		assertEquals("", box.getText().toString());
		assertFalse(places.isShown());
	}

	@Test
	public void shopPageListsDishesByCategoryWithNoticePromotionsAndMinimumOrder() throws Exception {
		((List<Map<String, Object>>) store.shops.get(1L).get("dishes")).add(Map.of("id", 1004L, "categoryId", 102, "name", "紫菜蛋花汤",
				"price", 5.0, "isList", 1, "recommendType", 0));
		// The dish added above is in category 102; it must not show at first and appears only
		// after that category is chosen below.
		View page = openShop("湖滨小厨").getWindow().getDecorView();
		assertEquals("湖滨小厨", text(page, R.id.foodlist_title_name_textview));
		assertTrue("recommended dishes head the list", AppHost.texts(page).containsAll(List.of("推荐(2)", "红烧肉盖饭", "月售120份", "18.0元", "西湖牛肉羹")));
		assertNull(AppHost.find(page, "紫菜蛋花汤"));
		assertEquals("满30.0减5.0;满60.0减12.0", text(page, R.id.notify_textview));
		assertEquals("满20.0元起送", text(page, R.id.shop_condition_textview));
		page.findViewById(R.id.notify_layout).performClick();
		View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("满50免配送费", text(notice, R.id.notify_info));
		assertEquals("满30.0减5.0;满60.0减12.0", text(notice, R.id.reduce_info));

		page.findViewById(R.id.dishcategory_button).performClick();
		idle();
		View categories = page.findViewById(R.id.dishcategory_listview);
		assertEquals(List.of("推荐", "盖饭", "汤品"), AppHost.texts(categories));
		AppHost.clickRow(AppHost.find(categories, "汤品"));
		assertTrue(AppHost.texts(page).containsAll(List.of("盖饭(1)", "番茄炒蛋盖饭", "汤品(1)", "紫菜蛋花汤")));
	}

	@Test
	public void shopWithoutPromotionsShowsItsNoticeAlone() throws Exception {
		// screen is set here, so openShop skips start(); the switch to the pick-up list is needed
		// because 城北快餐 is pick-up only.
		screen = AppHost.start().getWindow().getDecorView();
		screen.findViewById(R.id.float_go_container).performClick();
		View page = openShop("城北快餐").getWindow().getDecorView();
		assertEquals("到店自取", text(page, R.id.notify_textview));
		page.findViewById(R.id.notify_layout).performClick();
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.reduce_info_layout).isShown());
	}

	@Test
	public void dishOpensInThePagerWhichBackClosesBeforeLeavingTheShop() throws Exception {
		Activity dishes = openShop("湖滨小厨");
		View page = dishes.getWindow().getDecorView();
		AppHost.clickRow(AppHost.find(page, "红烧肉盖饭"));
		GeneralViewPager pager = (GeneralViewPager) page.findViewById(R.id.dish_detail_viewpager);
		assertTrue(pager.isShown());
		// Only the first dish has the 招牌 tag, so its page has one more text than the second.
		assertEquals(List.of("×", "红烧肉盖饭", "18.0", "加入购物车", "招牌"), AppHost.texts(pager.findViewFromObject(0)));
		pager.setCurrentItem(1);
		idle();
		assertEquals(List.of("×", "西湖牛肉羹", "8.0", "加入购物车"), AppHost.texts(pager.findViewFromObject(1)));
		pager.findViewFromObject(1).findViewById(R.id.dish_detail_close_button).performClick();
		assertFalse(pager.isShown());

		AppHost.clickRow(AppHost.find(page, "西湖牛肉羹"));
		// Clicking the second dish reopens the pager at that dish's index.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("湖滨小厨", AppContext.getAppContext().getCurrentShop().getNickName());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only closes the pager; the second finishes the activity and clears
		// the current shop.
		dishes.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(pager.isShown());
		assertFalse(dishes.isFinishing());
		dishes.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(dishes.isFinishing());
		assertNull(AppContext.getAppContext().getCurrentShop());
	}

	private void start() throws Exception {
		main = AppHost.start();
		screen = main.getWindow().getDecorView();
		// Waiting for the first shop's name means the first page of shops has loaded.
		AppHost.waitFor(() -> AppHost.texts(screen).contains("湖滨小厨"));
	}

	private Activity openShop(String shop) throws Exception {
		if (screen == null) {
			start();
		}
		// The row is clicked once it appears; the next started activity must be the dish list, and
		// its loading view going GONE marks the dishes as loaded.
		AppHost.clickRow(AppHost.waitFor(() -> AppHost.find(screen, shop)));
		Activity dishes = AppHost.next();
		assertTrue(dishes instanceof DishListActivity);
		AppHost.waitFor(() -> dishes.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return dishes;
	}

	/** Touches the title, as the user does to change the place. */
	private View openLocation() throws Exception {
		// A lone ACTION_DOWN at (5, 5) opens the location screen; it reads main, so start() must
		// come first.
		long t = SystemClock.uptimeMillis();
		main.findViewById(R.id.main_title_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Activity location = AppHost.next();
		assertTrue(location instanceof LocationActivity);
		return location.getWindow().getDecorView();
	}

	/** The picked place comes back to the home screen, which shows it in the title. */
	private void pickedUp(String place) throws Exception {
		// Bringing main back to the front lets it take the picked place before the title is read.
		AppHost.toFront(main);
		assertEquals(place, text(screen, R.id.main_title_text_textview));
	}

	private PullToRefreshBase<?> ptr() {
		return (PullToRefreshBase<?>) screen.findViewById(R.id.main_pull_refresh_scrollview);
	}

	/** Scrolls the list and the page to their ends, then pulls up. */
	private void pullUp(ListView list) {
		// The list is selected to its last row and the outer scroll view is scrolled to 10000,
		// which clamps to its bottom, so the pull view sees both at their ends before the upward
		// drag starts 20 px above its bottom.
		list.setSelection(list.getCount() - 1);
		idle();
		screen.findViewById(R.id.scrollview).scrollTo(0, 10000);
		idle();
		drag(ptr().getHeight() - 20, -300);
	}

	/** A finger drag on the pull-to-refresh view from y by dy, in small moves. */
	private void drag(float y, float dy) {
		View v = ptr();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// 50 moves of dy/50 each; for dy = 300 that is 6 px per move, reaching y + 300 at t + 50
		// ms before the up at t + 60 ms.
		for (int i = 1; i <= 50; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y + dy, 0));
		idle();
	}

	private static void idle() {
		// 100 ms of clock is enough for the posted and short-delayed work of the previous step to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
