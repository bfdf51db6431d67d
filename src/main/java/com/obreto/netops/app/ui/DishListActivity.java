/*
 * Shows one shop's dish list inside a fragment container. The shop and any shop order list are
 * read from the launching intent, both in onCreate and again in onNewIntent, and then the title
 * bar and the fragment are set up. The back key and the title's back area share one rule: if the
 * dish fragment's detail pager is open, it is closed; otherwise the app's current shop is cleared
 * and the screen finishes. Analytics page tracking is started in onResume and ended in onPause.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.ui.fragment.DishListFragment;
import com.umeng.analytics.MobclickAgent;

public class DishListActivity extends BaseActivity {
	/**
	 * The analytics agent pairs onPageStart and onPageEnd by this name, so both calls must use the
	 * same string.
	 */
	private final String mpageName = "DishListActivity";
	
	/**
	 * These fields are set only when their key is present, so a new intent without a shop keeps
	 * the earlier shop. While shop is null, neither the title bar nor the fragment is built.
	 */
	private Shop shop;
	private ShopOrderList shopOrderList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_list);
		
		initDataInfo();
		showActionBar();
		showPage();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must replace the old one before initDataInfo runs, or getIntent would
        // still return the first launch's extras.
        setIntent(intent);
        
        initDataInfo();
        showActionBar();
        showPage();
     }
	
	private void initDataInfo(){
		// A failed read, such as a wrong type stored under a key, is reported under KEY_19001, and
		// the fields keep their earlier values.
		try {
			Bundle args = getIntent().getExtras();
			if (args != null) {
				if (args.containsKey("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY"))
					shop = (Shop) args.getSerializable("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY");
				if(args.containsKey("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY"))
					shopOrderList = (ShopOrderList) args.getSerializable("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY");
			} 
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_19001, e);
		} 
	}
	
	private void showActionBar(){
		if (shop != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setCustomView(R.layout.dish_list_title);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			
			View view = actionBar.getCustomView();
			TextView titleView = (TextView) view.findViewById(R.id.foodlist_title_name_textview);
			LinearLayout backLayout = (LinearLayout) view.findViewById(R.id.dish_title_home_layout);
			// The back area acts on ACTION_DOWN, not on a click. Returning true consumes every
			// event of the touch, so no click is ever produced.
			backLayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch(action){
					case MotionEvent.ACTION_DOWN:
						if(!onBackKeyClickedListener()){
							AppContext.getAppContext().setCurrentShop((Shop) null);
							UIHelper.finishActivity(DishListActivity.this);
						}
						break;
					}
					return true;
				}
			});
			titleView.setText(shop.getNickName());
		}
	}
	
	private void showPage(){
		if(shop != null){
			FragmentManager fm = getSupportFragmentManager();
			// On the first call there is no fragment, so one is built from the shop alone. The
			// order list is handed over only when a fragment already exists, as happens on a later
			// onNewIntent.
			Fragment fragment = fm.findFragmentById(R.id.foodFragmentContainer);
			if (fragment == null) {
				fragment = DishListFragment.newInstance(shop);
				fm.beginTransaction().add(R.id.foodFragmentContainer, fragment).commit();
			} else {
				if(fragment instanceof DishListFragment){
					try {
						DishListFragment dishListFragment = (DishListFragment)fragment;
						if(dishListFragment != null){
							dishListFragment.setShopOrderList(shopOrderList);
						}
						fm.beginTransaction().show(dishListFragment).commit();
					} catch (Exception e) {
						BaseException.uploadException(ErrorInfo.KEY_19002, e);
					}
				}
			}
		}
	}
	
	@Override  
	public void onResume() {  
	    super.onResume();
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = false;
		// The back key is always consumed, even when it only closes the detail pager. All other
		// keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!onBackKeyClickedListener()){
				AppContext.getAppContext().setCurrentShop((Shop) null);
				UIHelper.finishActivity(this);
			}
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	/**
	 * Returns true only when a dish fragment had its detail pager open and this call closed it.
	 * Callers then keep the activity open instead of finishing it.
	 */
	private boolean onBackKeyClickedListener(){
		boolean result = false;
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.foodFragmentContainer);
		if(fragment !=null && (fragment instanceof DishListFragment)){
			DishListFragment dishListFragment = (DishListFragment)fragment;
			if(dishListFragment != null){
				if(dishListFragment.isDetailViewpagerShown()){
					dishListFragment.closeDetailViewpager();
					result = true;
				}
			}
		}
		return result;
	}
}
