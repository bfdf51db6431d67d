/*
 * Hosts one detail screen, chosen by the DetailFragmentType name passed in the extras: order
 * detail, delivery-address editor or pickup info. onCreate sets the action bar's custom view for
 * that type, builds the fragment and puts it into the container. It finishes when the type is
 * missing or no fragment is built. setActionBar must run before createFragment: the order case
 * reads the custom view's layout height, and the address case writes to the title view that
 * setActionBar found. The fragment is kept in mFragment so that the call-shop button can reach it.
 * The lifecycle overrides only log.
 */
package com.obreto.netops.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper.DetailFragmentType;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.ui.fragment.OrderDetailFragment;
import com.obreto.netops.app.ui.fragment.PickupFragment;
import com.obreto.netops.app.ui.fragment.UserDeliveryAddressDetail;

public class DetailActivity extends BaseActivity {
	private GoBackOnClickListener goBackOnClickListener = new GoBackOnClickListener();
	private LinearLayout mCallShopLayout;
	private LinearLayout mGoBackButton;
	private TextView mTitleTextView;
	private Fragment mFragment;

	/**
	 * Extra key whose value is the name of a DetailFragmentType constant.
	 */
	public static final String DETAIL_INFO_TYPE = "DETAIL_INFO_TYPE";
	/**
	 * Extra key for the model shown: a UserTrade for an order, a UserAddress for an address.
	 */
	public static final String DETAIL_INFO = "DETAIL_INFO";

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		AppContext.showLog("DetailActivity onCreate");
		setContentView(R.layout.order_confirm);
		Bundle bundle = getIntent().getExtras();
		Fragment fragment;
		if (bundle != null && bundle.containsKey(DETAIL_INFO_TYPE)) {
			// valueOf throws IllegalArgumentException for a name that matches no constant, and it
			// is not caught here.
			DetailFragmentType detailFragmentType = DetailFragmentType.valueOf(bundle.getString(DETAIL_INFO_TYPE));
			// set the action bar;
			setActionBar(detailFragmentType);
			// then create 
			fragment = createFragment(detailFragmentType, bundle);

			// createFragment returns null for a type with no case, so the screen closes.
			if(fragment == null){
				finish();
			}else{
				// commitAllowingStateLoss lets the replace go through even after the state has
				// been saved.
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.order_confirm_container, fragment)
					.commitAllowingStateLoss();
			}

		}else{
			finish();
		}
	}

	@Override
	protected void onStop() {
		AppContext.showLog("DetailActivity onStop");
		super.onStop();
	}

	@Override
	public void finish() {
		AppContext.showLog("DetailActivity finish");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		AppContext.showLog("DetailActivity onDestroy");
		super.onDestroy();
	}

	/**
	 * set the actionBar
	 * 
	 * @param detailFragmentType
	 */
	private void setActionBar(DetailFragmentType detailFragmentType) {
		ActionBar actionBar = getSupportActionBar();
		// Home and title are hidden below, so only the custom bar view shows.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		switch (detailFragmentType) {
		// The order bar has a back button and a call-shop button, which forwards to the order
		// fragment.
		case order:
			// order detail title
			actionBar.setCustomView(R.layout.bar_order_detail);
			View view = actionBar.getCustomView();
			mGoBackButton = (LinearLayout) view.findViewById(R.id.order_detail_back_imagebutton);
			mGoBackButton.setOnClickListener(goBackOnClickListener);
			mCallShopLayout = (LinearLayout) view.findViewById(R.id.order_detail_call_shop_layout);
			mCallShopLayout.setOnClickListener(new CallSellerOnClickListener());
			break;
		// The address bar keeps its title view in mTitleTextView; createFragment sets its text, so
		// this case must run first.
		case address:
			actionBar.setCustomView(R.layout.bar_new_delivery);
			view = actionBar.getCustomView();
			mGoBackButton = (LinearLayout) view.findViewById(R.id.new_delivery_goback_imagebutton);
			mGoBackButton.setOnClickListener(goBackOnClickListener);
			// set the title
			mTitleTextView = (TextView) view.findViewById(R.id.user_delivery_address_detail_title_textview);
			break;
		// Pickup uses the common bar with a fixed title.
		case pickup_ReceiveInfo:
			actionBar.setCustomView(R.layout.common_title_bar);
			view = actionBar.getCustomView();
			LinearLayout home = (LinearLayout) view.findViewById(R.id.common_title_home_layout);
			TextView titleBar = (TextView) view.findViewById(R.id.common_title_name_textview);
			home.setOnClickListener(goBackOnClickListener);
			titleBar.setText("修改信息");
			break;
		default:
			break;
		}
	}

	/**
	 * create the fragment
	 * 
	 * @param detailFragmentType
	 * @param bundle
	 * @return
	 */
	private Fragment createFragment(DetailFragmentType detailFragmentType, Bundle bundle) {
		AppContext.showLog("DetailActivity createFragment");
		switch (detailFragmentType) {
		case order:
			// if contain the order, then get the order
			UserTrade order;
			// When no model is passed, an empty one is used, so the fragment opens with no order
			// data.
			if (bundle.containsKey(DETAIL_INFO)) {
				order = (UserTrade) bundle.get(DETAIL_INFO);
			} else {
				order = new UserTrade();
			}
			// get the action bar height
			View actionBarView = getSupportActionBar().getCustomView();
			// The custom view's layout-param height is passed to the fragment; that field can hold
			// a constant such as WRAP_CONTENT rather than pixels.
			ViewGroup.LayoutParams params = actionBarView.getLayoutParams();
			mFragment = OrderDetailFragment.newInstance(order, params.height);
			break;
		case address:
			UserAddress userAddress;
			if (bundle.containsKey(DETAIL_INFO)) {
				userAddress = (UserAddress) bundle.get(DETAIL_INFO);
			} else {
				userAddress = new UserAddress();
			}
			// set the title first
			if (userAddress.getId() != null && userAddress.getId() > 0) {
				mTitleTextView.setText("编辑送餐地址");
			} else {
				mTitleTextView.setText("新增送餐地址");
			}
			mFragment = UserDeliveryAddressDetail.newInstance(userAddress);
			break;
		case pickup_ReceiveInfo:
			mFragment = PickupFragment.newInstance();
			break;
		// Other types leave mFragment unchanged, which is still null when onCreate calls this.
		default:
			break;
		}
		
		
		// The result is also kept in mFragment for the call-shop listener.
		return mFragment;
	}

	/**
	 * call the seller
	 * 
	 */
	private class CallSellerOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Acts only when the hosted fragment is an order detail.
			if (mFragment instanceof OrderDetailFragment) {
				OrderDetailFragment orderDetailFragment = (OrderDetailFragment) mFragment;
				orderDetailFragment.callSeller();
			}
		}

	}

	/**
	 * go back
	 * 
	 */
	private class GoBackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The bar's back button closes the screen through the same UIHelper path as the back
			// key in BaseActivity.
			UIHelper.finishActivity(DetailActivity.this);

		}

	}

}
