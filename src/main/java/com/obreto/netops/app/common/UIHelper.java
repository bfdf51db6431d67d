/*
 * Collects static UI helpers shared across activities: Handler message codes and Intent extra keys
 * as shared constants, activity launching and finishing with slide transitions, toasts that fall
 * back to the application context, background lookups that report to an activity through a weak
 * reference, and ListView height sizing. The class holds no state between calls, and each method
 * works only on its arguments. The launch methods call startActivity first and set the transition
 * afterwards, and finishActivity sets it right after finish(), which is the order
 * overridePendingTransition expects.
 */
package com.obreto.netops.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obreto.netops.app.R;
import com.obreto.netops.app.handlers.GetCouponCountHandler;
import com.obreto.netops.app.handlers.JumpToShopDishPageHandler;
import com.obreto.netops.app.interfaces.LoadFinishCallBack;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.main.AppStart;
import com.obreto.netops.app.thread.GetCouponCountThread;
import com.obreto.netops.app.thread.JumpToShopDishPageThread;

import java.lang.ref.WeakReference;

public class UIHelper {

	/* Handler消息编号 */
	public static final int LOAD_SHOP_LIST_SUCCESS = 1;
	/**
	 * Each of these codes must stay a distinct int. The numbering skips 10 to 15 and 26 to 31, so
	 * a new code has to be checked against the whole list rather than given the next number.
	 */
	public static final int LOAD_SHOP_LIST_FAILED = 2;
	public static final int LOAD_SHOP_DISH_SUCCESS = 3;
	public static final int LOAD_SHOP_DISH_FAILED = 4;
	public static final int JUMP_TO_SHOP_DISH_PAGE_SUCCESS = 5;
	public static final int JUMP_TO_SHOP_DISH_PAGE_FAILED = 6;
	public final static int AUTO_REFRESH_SHOP_LIST = 7;
	public final static int UPDATE_NICKNAME = 8;
	public final static int UPDATE_USER_HEADER_IMAGE = 9;
	public static final int GET_TOTAL_CACHE_SIZE = 16;
	public static final int CLEAR_CACHE_SUCCESS = 17;
	public static final int CLEAR_CACHE_FAILED = 18;
	public static final int LOAD_CAROUSEL_AD_SUCCESS = 19;
	public static final int LOAD_CAROUSEL_AD_FAILED = 20;
	public static final int IS_LOADING_DATA = 21;
	public static final int IS_EMPTY = 22;
	public static final int LOAD_DISH_CATEGORY_SUCCESS = 23;
	public static final int LOAD_DISH_CATEGORY_FAILED = 24;
	public static final int UPDATE_USER_INFO = 25;
	public static final int LOAD_INVITE_RECORD_SUCCESS = 32;
	public static final int LOAD_INVITE_RECORD_FAILED = 33;
	public static final int LOAD_INVITE_HTML_SUCCESS = 34;
	public static final int LOAD_INVITE_HTML_FAILED = 35;
	public static final int UPDATE_USER_HEADER_IMAGE_FAILED = 36;
	public static final int EXCHANGE_COUPON_BY_INVITE_CODE_SUCCESS = 37;
	public static final int EXCHANGE_COUPON_BY_INVITE_CODE_FAILED = 38;
	public static final int LOAD_COUPON_COUNT_SUCCESS = 39;
	public static final int LOAD_COUPON_COUNT_FAILED = 40;

	/* 各个Activity之间的传递参数 */
	public static final String CURRENT_SHOP_KEY = "com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY";
	/**
	 * Only the string value links sender and receiver, so changing a value breaks any Intent built
	 * with the old one. The package-like text is just a key and is not looked up as a class here.
	 */
	public static final String CAROUSE_IMAGE_KEY = "com.obreto.netops.app.model.CarouseImageKey";
	public static final String JUMP_TO_KEY = "com.obreto.netops.app.ui.JumpToPage.JUMP_TO_KEY";
	public static final String RESET_PASSWORD_KEY = "com.obreto.netops.app.ui.ResetEditPasswordActivity.key";
	public static final String SHOP_LIST_KEY = "com.obreto.netops.app.model.ShopListKey";
	public static final String SHOP_DISH_LIST_KEY = "com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_DISH_LIST_KEY";
	public static final String SHOP_ORDER_LIST_KEY = "com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY";
	public static final String SHOP_DISH_CATEGORY_LIST_KEY = "com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_DISH_CATEGORY_LIST_KEY";
	public static final String PICTURE_PATH_KEY = "com.obreto.netops.app.PICTURE_PATH_KEY";
	public static final String LOGIN_TYPE_KEY = "com.obreto.netops.app.ui.LoginActivity.LoginTypeKey";
	public static final String CURRENT_LOCATION_KEY = "com.obreto.netops.app.CURRENT_LOCATION_KEY";
	public static final String CURRENT_USER_KEY = "com.obreto.netops.app.CURRENT_USER_KEY";
	public static final String LOAD_INVITE_RECORD_KEY = "com.obreto.netops.app.ui.fragment.InviteRecordFragment.LOAD_INVITE_RECORD_KEY";
	public static final String LOAD_INVITE_HTML_KEY = "com.obreto.netops.app.ui.fragment.CouponFragment.LOAD_INVITE_HTML_KEY";

	/**
	* 显示启动页面
	*/
	public static void showStartPage(Activity activity) {
		Intent startPageIntent = new Intent(activity, AppStart.class);
		activity.startActivity(startPageIntent);
		
		// Finishing after startActivity removes the caller, so pressing back from the start page
		// does not return to it.
		activity.finish();
	}

	/**
	* 显示店铺菜品页面
	*/
	public static void showShopDishPage(Activity activity, Long shopId) {
		// Only a weak reference reaches the handler, so a destroyed activity can still be
		// garbage-collected while the lookup for shopId runs on its own new thread.
		WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(activity);
		JumpToShopDishPageHandler mHandler = new JumpToShopDishPageHandler(mWeakActivity);
		JumpToShopDishPageThread mThread = new JumpToShopDishPageThread(mHandler, shopId);
		new Thread(mThread).start();
	}



	public static void UpdateMyCouponsCount(Activity activity)
	{
		// Shortcut for callers that need no completion callback; null is passed as the callback.
		UpdateMyCouponsCount(activity,null);
	}
	public static void UpdateMyCouponsCount(Activity activity,LoadFinishCallBack loadFinishCallBack)
	{
		// Follows the same pattern as showShopDishPage: the handler gets the weak activity
		// reference and the optional callback, and the count request runs on a new thread.
		WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(activity);
		GetCouponCountHandler mCouponHandler = new GetCouponCountHandler(mWeakActivity,loadFinishCallBack);
		GetCouponCountThread mCouponThread = new GetCouponCountThread(mCouponHandler);
		new Thread(mCouponThread).start();

	}
	/**
	 * A null context falls back to the application context; msg is a string resource id and time
	 * is a Toast duration such as Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, int msg, int time) {
		Toast.makeText(cont == null ? AppContext.getAppContext() : cont, msg, time).show();
	}

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont == null ? AppContext.getAppContext() : cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont == null ? AppContext.getAppContext() : cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both shorter overloads pass either no extras or the given bundle, together with the def
	 * animation.
	 */
	public static void startNewActivity(Activity aActivity, Class<?> acls) {
		startNewActivity(aActivity, acls, null,
				ConstantHelper.StartActivityAnim.def);
	}

	public static void startNewActivity(Activity aActivity, Class<?> acls,
			Bundle bundle) {
		startNewActivity(aActivity, acls, bundle,
				ConstantHelper.StartActivityAnim.def);
	}

	public static void startNewActivity(Activity aActivity, Class<?> acls,
			Bundle bundle, ConstantHelper.StartActivityAnim anim) {
		if (aActivity != null && acls != null) {
			// Reuses the caller's own Intent rather than a new one, so the extras the caller was
			// started with are carried into the new activity. The caller's Intent object itself is
			// retargeted to acls.
			Intent lIntent = aActivity.getIntent();
			lIntent.setClass(aActivity, acls);
			if (bundle != null)
				lIntent.putExtras(bundle);
			aActivity.startActivity(lIntent);

			// anim must not be null, since switching on a null enum throws NullPointerException.
			// two pairs the not_move enter animation with translate_out, while def and every other
			// value slide the new activity in with translate_in.
			switch (anim) {
			case two:
				aActivity.overridePendingTransition(R.anim.activity_translate_not_move, R.anim.activity_translate_out);
				break;
			case def:
			default:
				aActivity.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_not_move);
				break;
			}
		}
	}

	public static void startNewActivity2(Activity aActivity, Class<?> acls,
			Bundle bundle, ConstantHelper.StartActivityAnim anim) {
		if (aActivity != null && acls != null) {
			// Unlike startNewActivity, this builds a fresh Intent, so the new activity receives
			// only the extras in bundle.
			Intent lIntent = new Intent();
			lIntent.setClass(aActivity, acls);
			if (bundle != null)
				lIntent.putExtras(bundle);
			aActivity.startActivity(lIntent);

			switch (anim) {
			case two:
				aActivity.overridePendingTransition(R.anim.activity_translate_not_move, R.anim.activity_translate_out);
				break;
			case def:
			default:
				aActivity.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_not_move);
				break;
			}
		}
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// Set right after finish() so the closing activity leaves with translate_out while the
			// one below it stays in place.
			activity.overridePendingTransition(R.anim.activity_translate_not_move, R.anim.activity_translate_out);
		}
	}

	/**
	 * 动态设置listview的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        return;
	    }
	 
	    int totalHeight = 0;
	    // Each row view is built fresh from the adapter with no recycled view and measured
	    // unconstrained, so the sum is every row's natural height, at the cost of one getView call
	    // per item.
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        // 计算子项View 的宽高
	        listItem.measure(0, 0); 
	        // 统计所有子项的总高度
	        totalHeight += listItem.getMeasuredHeight(); 
	    }  
	 
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // The height is the rows, plus one divider between each pair, plus a fixed 180. For
	    // example, 3 rows of 100 with divider 2 give 300 + 4 + 180 = 484. With zero items, the
	    // divider term becomes minus one divider height.
	    params.height = totalHeight
	              + (listView.getDividerHeight() * (len - 1))+180;
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}
	
	/**
	 * 动态设置listview的高度,返回listview高度
	 */
	public static int setListViewHeightBasedOnChildren2(ListView listView) {
			// 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter(); 
	    // With no adapter, 0 is returned and the layout params are left as they were.
	    if (listAdapter == null) {
	        return 0;
	    }
	 
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0); // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }
	 
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Uses the same formula as setListViewHeightBasedOnChildren; the returned value is exactly
	    // the height just stored in the layout params.
	    params.height = totalHeight
	              + (listView.getDividerHeight() * (len - 1))+180;
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	    return params.height;
	}
}
