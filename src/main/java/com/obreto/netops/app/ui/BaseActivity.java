/*
 * Base class for the app's screens. On create it drops any saved fragment state, registers the
 * screen on the app-wide activity stack and sets analytics options. On destroy it takes the screen
 * off that stack and stops the location client when the stored location passes validation. The
 * back key goes through UIHelper.finishActivity. loginAfter runs after a login: it refreshes the
 * coupon count and starts a thread that loads the default delivery address, then picks the next
 * screen from the login type in AppContext. Errors are uploaded under one error key and send the
 * user to the start page.
 */
package com.obreto.netops.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.main.AppManager;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopDishOrderData;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.thread.GetUserDefaultDeliveryAddressThread;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有 activity 的基类<br>
 */
public class BaseActivity extends SherlockFragmentActivity {

	/**
	 * 创建Activity<br>
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复已保存的 fragment 状态
		if (savedInstanceState != null) {
			// Nulling the support library's saved-fragments entry before super.onCreate means no
			// fragment state is restored, so fragments are rebuilt fresh; after the super call it
			// would have no effect.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);

		// Refreshes the analytics online parameters each time a screen is created.
		MobclickAgent.updateOnlineConfig(this);

		// 开启统计加密
		AnalyticsConfig.enableEncrypt(true);

		// 关闭SDK调试模式
		MobclickAgent.setDebugMode(false);
	}

	/**
	 * 完成activity<br>
	 */
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 销毁Activity<br>
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate so the app stack drops this screen.
		AppManager.getAppManager().finishActivity(this);
		LocationStatus locationStatus = BaiduLocationClient.getLocationInfo(this);
		// The location client is stopped only when a location has been read and passes validation;
		// otherwise it is left running.
		if (locationStatus != null && BaiduLocationClient.Validate(locationStatus)) {
			BaiduLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 后退按钮点击<br>
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the screen through the shared UIHelper path rather than the default
		// behaviour.
		UIHelper.finishActivity(BaseActivity.this);
	}

	/**
	 * 恢复状态<br>
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 登录后跳转到对应页面<br>
	 * 
	 * @param mContext
	 */
	public void loginAfter(Activity mContext) {
		// If the coupon update or thread start throws, the error goes to analytics and navigation
		// still runs; only when reporting itself fails is error 17001 uploaded, the start page
		// shown and the method left.
		try {
			// update coupon count
			UIHelper.UpdateMyCouponsCount(mContext);

			// 获取用户用来送餐的默认地址
			GetUserDefaultDeliveryAddressThread getUserDefaultDeliveryAddressThread = GetUserDefaultDeliveryAddressThread
					.newInstance();
			getUserDefaultDeliveryAddressThread.start();
		} catch (Exception subEx) {
			try {
				MobclickAgent.reportError(mContext, subEx);
			} catch (Exception ex) {
				BaseException.uploadException(ErrorInfo.KEY_17001, ex);
				UIHelper.showStartPage(mContext);
				return;
			}
		}

		try {
			// get user type, and run it
			int type = AppContext.getAppContext().getLoginType();
			Bundle bundle = null;
			switch (type) {
			// Type 1 reopens the main screen with the current intent's extras, or with an empty
			// bundle when the intent or extras are missing, so MainActivity always gets a non-null
			// bundle.
			case 1:
				Intent oldIntent = mContext.getIntent();
				if (oldIntent != null) {
					bundle = oldIntent.getExtras();
					if (bundle == null) {
						bundle = new Bundle();
					}
				} else {
					bundle = new Bundle();
				}
				UIHelper.startNewActivity(mContext, MainActivity.class, bundle,
						ConstantHelper.StartActivityAnim.def);
				UIHelper.finishActivity(mContext);
				break;
			case 2:
				bundle = new Bundle();
				AppContext appContext = AppContext.getAppContext();
				String shopDishFileKey = ShopDishOrderData.getLocalFileKey();
				// A saved shop order is passed on only when its cache entry is not marked as
				// failed; its shop and order list go under the fragment keys that the dish list
				// screen reads.
				if (!appContext.isCacheDataFailure(shopDishFileKey)) {
					ShopDishOrderData shopDishOrderData = (ShopDishOrderData) appContext.readObject(shopDishFileKey);
					Shop currentShop = shopDishOrderData.getShop();
					ShopOrderList shopOrderList = shopDishOrderData.getShopOrderList();
					bundle.putSerializable("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY",
							currentShop);
					bundle.putSerializable("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY",
							shopOrderList);
				}
				// The cache file is removed whether or not it was read, so a saved order is handed
				// over at most once.
				appContext.removeCacheFile(shopDishFileKey);
				UIHelper.startNewActivity(mContext, DishListActivity.class, bundle,
						ConstantHelper.StartActivityAnim.two);
				UIHelper.finishActivity(mContext);
				break;
			case 3:
				// jump to the coupon page
				bundle = new Bundle();
				// Puts the coupon page value under the jump-to key so the main screen opens on
				// that page.
				bundle.putInt("com.obreto.netops.app.ui.JumpToPage.JUMP_TO_KEY",
						ConstantHelper.JumpTo.COUPON_PAGE.getValue());
				UIHelper.startNewActivity(mContext, MainActivity.class, bundle,
						ConstantHelper.StartActivityAnim.two);
				UIHelper.finishActivity(BaseActivity.this);
				break;
			default:
				// Here bundle is still null, so MainActivity starts with no extras.
				UIHelper.startNewActivity(mContext, MainActivity.class, bundle,
						ConstantHelper.StartActivityAnim.two);
				UIHelper.finishActivity(BaseActivity.this);
				break;
			}
		} catch (Exception ex) {
			// Any failure while choosing or starting the next screen is uploaded with key 17001,
			// and the start page is shown instead.
			BaseException.uploadException(ErrorInfo.KEY_17001, ex);
			UIHelper.showStartPage(mContext);
		}
	}
}
