/*
 * Hosts the order confirmation screen by placing an OrderConfirmFragment in
 * R.id.order_confirm_container and refreshing it when a new intent arrives. Both the action bar
 * back button and the system back key start DishListActivity with this activity's current extras
 * and then close it. Every finish, including the one after a fragment setup failure, clears the
 * application's create-order mode.
 */
package com.obreto.netops.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.JsonHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.ui.fragment.OrderConfirmFragment;

public class OrderConfirmActivity extends BaseActivity
{
	private LinearLayout mGoBackButton;

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent matters because the back paths read getIntent().getExtras()
		// and forward them, so DishListActivity receives the newest extras, not the ones from
		// onCreate.
		setIntent(intent);
		initFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		setActionBar();
		initFragment();
	}

	@Override
	public void onBackPressed()
	{
		// 关闭输入法
		AppUtilsHelper.closeSoftInput(this);
		// The shop order list and shop are read here only to be logged; the navigation below
		// forwards the whole extras bundle unchanged.
		Bundle args = getIntent().getExtras();
		ShopOrderList mShopOrderList = (ShopOrderList) args.get("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY");
		Shop mShop = (Shop) args.get("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY");
		AppContext.showLog("【OrderConfirmActivity go back ShopOrderList】" + JsonHelper.objectToJson(mShopOrderList));
		AppContext.showLog("【OrderConfirmActivity go back Shop】" + JsonHelper.objectToJson(mShop));

		UIHelper.startNewActivity(this, DishListActivity.class, getIntent().getExtras(), ConstantHelper.StartActivityAnim.two);
		this.finish();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Placed in finish() so the mode is reset on every exit path: system back, the action bar
		// button and the error path in initFragment.
		AppContext.getAppContext().setCreateOrderMode(null);
	}

	private void setActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.bar_orderconfrim);
		mGoBackButton = (LinearLayout) actionBar.getCustomView().findViewById(R.id.order_confrim_back_imagebutton);
		mGoBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				UIHelper.startNewActivity(OrderConfirmActivity.this, DishListActivity.class, getIntent().getExtras(),
						ConstantHelper.StartActivityAnim.two);
				OrderConfirmActivity.this.finish();
			}
		});
	}

	private void initFragment()
	{
		try
		{
			FragmentManager manager = getSupportFragmentManager();
			OrderConfirmFragment fragment = (OrderConfirmFragment) manager
					.findFragmentById(R.id.order_confirm_container);

			// A null fragment means a first start, so one is created; after onNewIntent the
			// existing fragment is kept and told to refresh. commitAllowingStateLoss lets the
			// commit go through even if state has already been saved.
			if (fragment == null)
			{
				fragment = OrderConfirmFragment.newInstance();
				manager.beginTransaction().replace(R.id.order_confirm_container, fragment).commitAllowingStateLoss();
			} else
			{
				fragment.updateView();
			}
		} catch (Exception e)
		{
			// Any failure while setting up the fragment is reported under KEY_28017 and the screen
			// closes, which also clears the create-order mode.
			BaseException.uploadException(ErrorInfo.KEY_28017, e);
			finish();
		}
	}

}
