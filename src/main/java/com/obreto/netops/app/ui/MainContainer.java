/*
 * Generic host activity that shows one list fragment, chosen by a ListFragmentType name in the
 * starting intent, with an action bar matching that type. onCreate reads the type, builds the bar,
 * then creates the fragment into mFragment and places it in the container; a missing key, an
 * unknown type name or any exception finishes the activity. The bar's back control finishes the
 * activity, and on the coupon list an exchange button forwards to the fragment held in mFragment.
 */
package com.obreto.netops.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.ui.fragment.CouponListFragment;
import com.obreto.netops.app.ui.fragment.OrderListFragment;
import com.obreto.netops.app.ui.fragment.UserDeliveryAddressList;
import com.umeng.analytics.MobclickAgent;

/**
 * 容器，可加载各种Fragment,配置各自对应的ActionBar
 *
 */
public class MainContainer extends BaseActivity{

	/**
	 * Set only by createFragment; the ExchangeCoupon listener reads it to reach the
	 * CouponListFragment.
	 */
	private Fragment mFragment;
	/**
	 * Extra key whose String value must be the name of a ListFragmentType constant, for example
	 * "order_list".
	 */
	public static final String DATA_KEY_STRING = "DATA_KEY_STRING_MAIN_CONTAINER";
	private final String mpageName = "MainContainer";

	@Override
	public void onCreate(Bundle saveInstanceState) {
		try {
		    super.onCreate(saveInstanceState);
		    
		    setContentView(R.layout.main_container);
		    
		    Bundle bundle = this.getIntent().getExtras();
		    if(bundle!=null && bundle.containsKey(DATA_KEY_STRING)){
		    	// valueOf throws IllegalArgumentException for a name that is not a constant and
		    	// NullPointerException for a null string; both land in the catch, which reports
		    	// KEY_21001 and finishes.
		    	ConstantHelper.ListFragmentType type = ConstantHelper.ListFragmentType.valueOf(bundle.getString(DATA_KEY_STRING));
		    	setActionBar(type);
		    	
		    	Fragment fragment = createFragment(type);
		    	if(fragment==null){
		    		finish();
		    	}else{
		    		// replace swaps out any fragment already in the container, such as one
		    		// restored after recreation, and commitAllowingStateLoss lets the commit go
		    		// through even after state has been saved.
		    		getSupportFragmentManager().beginTransaction().replace(R.id.main_container_container, fragment).commitAllowingStateLoss();
		    	}
		    	
		    }else{
		    	finish();
		    }
	    } catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_21001, e);
			finish();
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

	private void setActionBar(ConstantHelper.ListFragmentType type){

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		
		// Only three types get a custom bar; any other type leaves the custom view unset, and
		// createFragment then returns the still-null mFragment, so onCreate finishes.
		switch(type){
		case address_list:
			actionBar.setCustomView(R.layout.bar_delivery_address_list);
			LinearLayout mAddressListGoBack = (LinearLayout) actionBar
					.getCustomView().findViewById(
							R.id.delivery_address_list_goback_imagebutton);
			mAddressListGoBack.setOnClickListener(new GoBackOnClickListener());
			break;

		case order_list:
			actionBar.setCustomView(R.layout.bar_order_list);
			LinearLayout mOrderListGoBack = (LinearLayout) actionBar
					.getCustomView().findViewById(
							R.id.order_list_back_imagebutton);
			mOrderListGoBack.setOnClickListener(new GoBackOnClickListener());
			
			break;
			
		case coupon_list:
			actionBar.setCustomView(R.layout.bar_coupon_list);
			View view = actionBar.getCustomView();
			
			RelativeLayout mExchangeCouponGoBack = (RelativeLayout)view.findViewById(R.id.bar_coupon_relativelayout_back);
			mExchangeCouponGoBack.setOnClickListener(new GoBackOnClickListener());
			
			LinearLayout mExchangeCoupon = (LinearLayout)view.findViewById(R.id.bar_coupon_exchange_layout);
			mExchangeCoupon.setOnClickListener(new ExchangeCoupon());
			
			break;
			
		default:
			break;
		}
	}
	
	private class GoBackOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			UIHelper.finishActivity(MainContainer.this);
		}
	}
	
	private class ExchangeCoupon implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(mFragment instanceof CouponListFragment){
				CouponListFragment couponListFragment = (CouponListFragment)mFragment;
				couponListFragment.exchangeCoupon();
			}
		}
	}

	/**
	 * The new fragment is returned and also kept in mFragment, so the ExchangeCoupon listener can
	 * reach it later.
	 */
	private Fragment createFragment(ConstantHelper.ListFragmentType type) {
		switch (type) {
		case address_list:
			mFragment = UserDeliveryAddressList.newInstance();
			break;
			
		case order_list:
			mFragment = OrderListFragment.newInstance();
			break;
			
		case coupon_list:
			mFragment = CouponListFragment.newInstance();
			break;
			
		default:
			break;
		}
		return mFragment;
	}
}
