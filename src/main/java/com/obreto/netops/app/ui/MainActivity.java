/*
 * Main tabbed screen: four fragments each stay in their own container, and switching tabs only
 * toggles container visibility and swaps the action bar's custom title view, so each fragment
 * keeps its state across tab changes. onCreate inflates the four title views, attaches or re-finds
 * the fragments, and wires the bottom FragmentIndicator, whose index 0 to 3 selects the main,
 * coupon, order or personal tab. Other screens reach the running instance through onNewIntent,
 * whose extras are routed to the matching fragment or its handler. A back press opens a two-second
 * window in which a second press exits the app, and Umeng tracks page time and checks for updates.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.interfaces.OnIndicateListener;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.main.AppManager;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.UpdateUserHeaderImageThread;
import com.obreto.netops.app.ui.fragment.CouponFragment;
import com.obreto.netops.app.ui.fragment.MainFragment;
import com.obreto.netops.app.ui.fragment.OrderListFragment;
import com.obreto.netops.app.ui.fragment.PersonalCenterFragment;
import com.obreto.netops.app.widget.FragmentIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

	/**
	 * Page name reported to Umeng in onResume and onPause; the same string is used for both so the
	 * page-start and page-end calls pair up.
	 */
	private final String mpageName = "MainActivity";

	private FragmentIndicator mIndicator;
	ActionBar actionBar;
	private TextView mainTitleInfo;
	private View mainTitleView, couponTitleView, orderTitleView, personalTitleView;
	private View indicatorSplit;
	private LinearLayout mainTitleLayout;
	private LinearLayout inviteLayout;
	private LinearLayout mainContainer;
	private LinearLayout couponContainer;
	private LinearLayout orderContainer;
	private LinearLayout personalContainer;

	/**
	 * Tab fragments by indicator index 0 to 3; set in showPage either from the fragment manager or
	 * freshly created, then read by the indicator listener, the layout listener and onNewIntent.
	 */
	private SherlockFragment firstPager, secondPager, thirdPager, fourPager;

	private LayoutInflater inflater;
	/**
	 * Back-key exit state: the timer is created once and reused, touchDownNum counts presses in
	 * the current window to decide on exit, touchShowNum limits the exit toast to the first press,
	 * and onFinish resets both to 0.
	 */
	private CountDownTimer counttimer = null;
	private int touchDownNum = 0;
	private int touchShowNum = 0;
	private AppContext mAppContext;

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Umeng登陆打点 */
		UmengHelper.getInstance(MainActivity.this).onEventUpload(UmengHelper.EventTypeId.shopListIn);

		// Registered with AppManager so that AppExit, called from the back-key timer, can close
		// this activity along with the others.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_main);
		mAppContext = AppContext.getAppContext();

		inflater = LayoutInflater.from(this);

		// showActionBar must run before showPage, because the layout listener added in showPage
		// reads actionBar's height.
		showActionBar();

		showPage();

		umengOps();
	}

	@SuppressLint("InflateParams")
	private void showActionBar() {

		// A null root is passed because each title view is later handed to setCustomView, which
		// supplies its layout params.
		mainTitleView = inflater.inflate(R.layout.main_title, null);
		couponTitleView = inflater.inflate(R.layout.coupon_title, null);
		orderTitleView = inflater.inflate(R.layout.order_title, null);
		personalTitleView = inflater.inflate(R.layout.personal_title, null);

		mainTitleLayout = (LinearLayout) mainTitleView.findViewById(R.id.main_title_layout);
		mainTitleLayout.setOnTouchListener(new OnTouchLocationListener());

		mainTitleInfo = (TextView) mainTitleView.findViewById(R.id.main_title_text_textview);
		// A missing location, or a null or empty address string, leaves the title showing the
		// location_hint text; a new address can arrive later through onNewIntent.
		LocationStatus locationInfo = BaiduLocationClient.getLocationInfo(MainActivity.this);
		if (locationInfo != null) {
			if (locationInfo.getAddrStr() != null && !locationInfo.getAddrStr().isEmpty()) {
				mainTitleInfo.setText(locationInfo.getAddrStr());
			} else {
				mainTitleInfo.setText(R.string.location_hint);
			}
		} else {
			mainTitleInfo.setText(R.string.location_hint);
		}

		inviteLayout = (LinearLayout) couponTitleView.findViewById(R.id.invite_layout);
		inviteLayout.setOnTouchListener(new OnTouchInviteRecordsListener());

		actionBar = getSupportActionBar();

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Tab 0's title is the initial custom view, matching mainContainer being the only visible
		// container.
		actionBar.setCustomView(mainTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showPage() {

		mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
		mainContainer.setVisibility(View.VISIBLE);
		couponContainer = (LinearLayout) findViewById(R.id.couponContainer);
		couponContainer.setVisibility(View.GONE);
		orderContainer = (LinearLayout) findViewById(R.id.orderContainer);
		orderContainer.setVisibility(View.GONE);
		personalContainer = (LinearLayout) findViewById(R.id.personalContainer);
		personalContainer.setVisibility(View.GONE);

		// After recreation the fragment manager has already restored the fragments into their
		// containers, so they are looked up by container id; only firstPager is tested, which
		// relies on all four having been added in the same transaction.
		firstPager = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.mainContainer);
		secondPager = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.couponContainer);
		thirdPager = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.orderContainer);
		fourPager = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.personalContainer);
		if (firstPager == null) {
			firstPager = createMainFragment();
			secondPager = createCouponFragment();
			thirdPager = createOrderListFragment();
			fourPager = createPersonalCenterFragment();
			// On a fresh start all four fragments are added in one transaction; only the main
			// container starts visible, matching indicator index 0.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.mainContainer, firstPager);
			ft.add(R.id.couponContainer, secondPager);
			ft.add(R.id.orderContainer, thirdPager);
			ft.add(R.id.personalContainer, fourPager);
			ft.commit();
		}

		mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		mIndicator.setOnTouchListener(new OnIndicateTouchListener());
		mIndicator.setOnIndicateListener(new OnIndicateClickListener());
		indicatorSplit = findViewById(R.id.indicator_split);

		// 布局完成后，把计算出的高度传给首页
		mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is never removed, so this runs on every layout pass and sets the
				// height again. Example: container 1000 px, action bar 96, indicator 100 plus
				// split 2 gives 1000 - 96 + 102 = 1006 passed to setScreenHeight.
				int screenHeight = mainContainer.getHeight();
				int titleHeight = actionBar.getHeight();
				int indicatorHeight = mIndicator.getHeight() + indicatorSplit.getHeight();
				Log.i("MainFragment", "ScreenHeight: " + screenHeight + ", titleHeight: " + titleHeight + ", indicatorHeight: " + indicatorHeight);
				if (firstPager instanceof MainFragment) {
					MainFragment fragment = (MainFragment) firstPager;
					fragment.setScreenHeight(screenHeight - titleHeight + indicatorHeight);
				}
			}
		});
	}

	/**
	 * Each create method returns a new instance from the fragment's own newInstance and is called
	 * only when no restored fragment was found.
	 */
	private SherlockFragment createMainFragment() {
		return MainFragment.newInstance();
	}

	private SherlockFragment createCouponFragment() {
		return CouponFragment.newInstance();
	}

	private SherlockFragment createOrderListFragment() {
		return OrderListFragment.newInstance();
	}

	private SherlockFragment createPersonalCenterFragment() {
		return PersonalCenterFragment.newInstance();
	}

	/**
	 * Configures the Umeng update check to run on Wi-Fi only and starts it; any exception is
	 * reported to Umeng's error log instead of breaking onCreate.
	 */
	private void umengOps() {
		try {
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setSlotId("YOUR_UMENG_SLOT_ID");
			UmengUpdateAgent.setUpdateOnlyWifi(true);
			UmengUpdateAgent.update(this);
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

	/**
	 * Consumes every touch that reaches the indicator view itself, so its own onTouchEvent does
	 * not run; tab changes come through OnIndicateListener instead.
	 */
	private class OnIndicateTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * Each branch sets that tab's title view and makes exactly one container visible. Tabs 1 to 3
	 * also reload their fragment every time they are selected, tab 0 does not, and an index
	 * outside 0 to 3 changes nothing.
	 */
	private class OnIndicateClickListener implements OnIndicateListener {
		@Override
		public void onIndicate(View v, int mCurIndicator, int mOldIndicator) {
			if (mCurIndicator == 0) {
				actionBar.setCustomView(mainTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mainContainer.setVisibility(View.VISIBLE);
				couponContainer.setVisibility(View.GONE);
				orderContainer.setVisibility(View.GONE);
				personalContainer.setVisibility(View.GONE);
			} else if (mCurIndicator == 1) {
				actionBar.setCustomView(couponTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mainContainer.setVisibility(View.GONE);
				couponContainer.setVisibility(View.VISIBLE);
				orderContainer.setVisibility(View.GONE);
				personalContainer.setVisibility(View.GONE);

				// 刷新
				if (secondPager != null && secondPager instanceof CouponFragment) {
					CouponFragment fragment = (CouponFragment) secondPager;
					fragment.reload();
				}
			} else if (mCurIndicator == 2) {
				actionBar.setCustomView(orderTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mainContainer.setVisibility(View.GONE);
				couponContainer.setVisibility(View.GONE);
				orderContainer.setVisibility(View.VISIBLE);
				personalContainer.setVisibility(View.GONE);

				// 刷新当前界面
				if (thirdPager != null && thirdPager instanceof OrderListFragment) {
					OrderListFragment fragment = (OrderListFragment) thirdPager;
					fragment.reload();
				}
			} else if (mCurIndicator == 3) {
				actionBar.setCustomView(personalTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mainContainer.setVisibility(View.GONE);
				couponContainer.setVisibility(View.GONE);
				orderContainer.setVisibility(View.GONE);
				personalContainer.setVisibility(View.VISIBLE);

				// 刷新当前界面
				if (fourPager != null && fourPager instanceof PersonalCenterFragment) {
					PersonalCenterFragment fragment = (PersonalCenterFragment) fourPager;
					fragment.reload();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keys are checked in a fixed order and only the first one present is handled, so an
		// intent carrying two of these keys acts only on the earlier one.
		Bundle arg = intent.getExtras();
		if (arg != null) {

			if (arg.containsKey("com.obreto.netops.app.ui.JumpToPage.JUMP_TO_KEY")) {
				int pageKey = arg.getInt("com.obreto.netops.app.ui.JumpToPage.JUMP_TO_KEY");
				// Only the coupon page value is acted on, and it only reloads the coupon fragment;
				// it does not switch the visible tab.
				if (pageKey == ConstantHelper.JumpTo.COUPON_PAGE.getValue()) {
					// 刷新星币券界面
					if (secondPager != null && secondPager instanceof CouponFragment) {
						CouponFragment fragment = (CouponFragment) secondPager;
						fragment.reload();
					}
				}
			} else if (arg.containsKey("com.obreto.netops.app.PICTURE_PATH_KEY")) {
				// 根据传来的图片路径更新用户头像
				String picPath = arg.getString("com.obreto.netops.app.PICTURE_PATH_KEY");

				// 上传图片后，更新个人中心界面
				if (mAppContext.isLogin() && fourPager != null && fourPager instanceof PersonalCenterFragment) {
					PersonalCenterFragment fragment = (PersonalCenterFragment) fourPager;
					Handler mHandler = fragment.getPersonalCenterHandler();
					if (mHandler != null) {
						User user = mAppContext.getUser_2();
						// The upload runs on a new thread and reports back through the personal
						// center fragment's handler; nothing starts when logged out or when that
						// fragment has no handler yet.
						new Thread(new UpdateUserHeaderImageThread(user.getId(), user.getSessionKey(), picPath, mHandler)).start();
					}
				}

			} else if (arg.containsKey("com.obreto.netops.app.CURRENT_USER_KEY")) {
				// 判断登陆情况，发消息给handler
				int whatInfo = arg.getInt("com.obreto.netops.app.CURRENT_USER_KEY");
				if (mAppContext.isLogin() && fourPager != null && fourPager instanceof PersonalCenterFragment) {
					PersonalCenterFragment fragment = (PersonalCenterFragment) fourPager;
					Handler mHandler = fragment.getPersonalCenterHandler();
					if (mHandler != null) {
						// The integer from the extra is forwarded unchanged as the message's what
						// code, so its meaning is set by the handler inside
						// PersonalCenterFragment.
						Message msg = mHandler.obtainMessage();
						msg.what = whatInfo;
						mHandler.sendMessage(msg);
					}
				}
			} else if(arg.containsKey("com.obreto.netops.app.CURRENT_LOCATION_KEY")){
				// 变更当前地址
				LocationStatus loc = (LocationStatus) arg.getSerializable("com.obreto.netops.app.CURRENT_LOCATION_KEY");
				// A null extra is ignored; otherwise the title shows the new address and the same
				// LocationStatus is handed to MainFragment.
				if(loc != null){
					mainTitleInfo.setText(loc.getAddrStr());
					if (firstPager != null && firstPager instanceof MainFragment) {
						MainFragment fragment = (MainFragment) firstPager;
						fragment.setCurrentLocation(loc);
					}
				}
			}
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking started here are ended by the matching calls in onPause.
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Trace: the first press sets both counters to 1 and starts the timer, whose first tick
		// shows the exit toast. A second press within the two seconds makes touchDownNum 2 and
		// restarts the timer, so its next tick calls AppExit. With no second press, onFinish
		// resets both counters to 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			touchDownNum++;
			touchShowNum++;
			if (counttimer == null) {
				counttimer = new CountDownTimer(2000, 1000) {
					public void onTick(long millisUntilFinished) {
						// showText在显示频繁时只显示一次
						if (touchShowNum == 1) {
							UIHelper.ToastMessage(MainActivity.this,
									R.string.app_exitsystem_msg,
									1500);
						}
						if (touchDownNum > 1) {
							AppManager.getAppManager().AppExit(MainActivity.this);
						}
					}

					public void onFinish() {
						if (touchDownNum > 1) {
							AppManager.getAppManager().AppExit(MainActivity.this);
						}

						touchDownNum = 0;
						touchShowNum = 0;
					}

				};
			}
			counttimer.start();
		}
		// Returns false for every key, back included, so this method never marks the event as
		// handled.
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private class OnTouchInviteRecordsListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Acts on ACTION_DOWN only; returning true keeps the rest of the gesture on this view,
			// which then ignores it.
			case MotionEvent.ACTION_DOWN:
				// 根据登陆情况打开相应界面
				if (mAppContext.isLogin()) {

					UIHelper.startNewActivity(MainActivity.this, InviteRecordActivity.class);

				} else {
					// When logged out, the login type is recorded as INVITE_COUPON before
					// LoginActivity opens; InviteRecordActivity opens directly only when already
					// logged in.
					mAppContext.setLoginType(ConstantHelper.LoginType.INVITE_COUPON.getValue());
					UIHelper.startNewActivity(MainActivity.this, LoginActivity.class);
				}
				break;
			}
			return true;
		}

	}

	private class OnTouchLocationListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Same ACTION_DOWN-only handling as the invite listener: a touch on the home title
				// opens LocationActivity.
				UIHelper.startNewActivity(MainActivity.this, LocationActivity.class);
				break;
			}
			return true;
		}
	}

}
