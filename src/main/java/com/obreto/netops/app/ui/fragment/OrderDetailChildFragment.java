/*
 * Shows one page of an order's details: either a state log drawn by OrderStateView or a detail
 * page with the shop, the dish list, fees, discounts and customer data. The page type is chosen
 * once through newInstance; onCreateView inflates the matching layout, initComponent binds only
 * that page's views and initData fills them from mShopTrade. A pull-down refresh runs
 * ShopTradeClient on a background thread and posts the result or error to MyHandler on the main
 * thread. MyHandler stores the new trade, ends the refresh and hands the trade to the
 * ScrollListener. The isLoading flag, shared by the refresh listener and the handler, stops a
 * second fetch while one is running.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.OrderFoodListAdapter;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.ShopTradeClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.ShopTrade;
import com.obreto.netops.app.widget.OrderStateView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class OrderDetailChildFragment extends SherlockFragment {

	/**
	 * Used only on the LOG page, where it is passed to OrderStateView.showView.
	 */
	private int viewTotalHeight;
	private ScrollListener mListener;
	/**
	 * True from the moment a fetch thread starts until MyHandler handles its message; while true,
	 * a new pull only closes the refresh indicator.
	 */
	private boolean isLoading;

	private ShopTrade mShopTrade;

	/**
	 * LOG and DETAIL are the two pageType values; any other value inflates the detail layout but
	 * leaves initComponent and initData doing nothing.
	 */
	public static final String LOG = "LOG"; // 日志
	public static final String DETAIL = "DETAIL"; // 详细数据

	/**
	 * Matches the literal 1 that the refresh thread puts in msg.what for a loaded trade; -1 marks
	 * an error.
	 */
	private static final int WHAT_LOAD_SHOP_TRADE = 1;// 订单详细
	private String pageType;

	private MyHandler mHandler;

	/**
	 * The arguments are kept in plain fields, not in an arguments Bundle, so a fragment re-created
	 * by the system starts with mShopTrade null; onCreate handles that case.
	 */
	public static OrderDetailChildFragment newInstance(ShopTrade shopTrade,
			String pagerType, ScrollListener listener, int viewTotalHeight) {

		OrderDetailChildFragment fragment = new OrderDetailChildFragment();
		fragment.mShopTrade = shopTrade;
		fragment.pageType = pagerType;
		fragment.mListener = listener;
		fragment.viewTotalHeight = viewTotalHeight;
		return fragment;
	}

	/**
	 * Only replaces the stored values; the views show them the next time initData runs, which
	 * happens in onCreateView.
	 */
	public void setData(ShopTrade shopTrade, int viewTotalHeight) {
		this.mShopTrade = shopTrade;
		this.viewTotalHeight = viewTotalHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.showLog("OrderDetailChildFragment onCreate");
		// A fragment with no trade removes itself instead of showing an empty page.
		if (mShopTrade == null) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppContext.showLog("OrderDetailChildFragment onCreateView");
		View view;
		if (LOG.equals(pageType)) {
			view = inflater.inflate(R.layout.order_detail_state_log, null);
		} else {
			view = inflater.inflate(R.layout.order_detail_detail_data, null);
		}

		// Created on the main thread, so refresh results posted from the worker thread are handled
		// there.
		mHandler = new MyHandler(this);
		initComponent(view);
		initData();
		return view;
	}

	@Override
	public void onPause() {
		AppContext.showLog("OrderDetailChildFragment onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		AppContext.showLog("OrderDetailChildFragment onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		AppContext.showLog("OrderDetailChildFragment onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		AppContext.showLog("OrderDetailChildFragment onResume");
		super.onStart();
	}

	// 订单详细
	private PullToRefreshScrollView mScrollView;
	/**
	 * Only one group of these view fields is bound per page type; the fields of the other page
	 * stay null.
	 */
	private OrderStateView mOrderStateView;// 日志
	private RelativeLayout mSellRelativeLayout;// 商家
	private ImageView msellIcoButton;
	private TextView mSellerNameTextView;
	private ImageButton mSellerValueImageButton;// 回到商家深层次选项
	private PullToRefreshListView mListView;// 商品

	private View mPromView;// 优惠卷
	private LinearLayout mPromLinearLayout;
	private TextView mPromMoneyTextView;

	private View mCouponView;// 现金卷
	private LinearLayout mCouponLinearLayout;
	private TextView mCouponMoneyTextView;

	private View mIsHasPostFeeView;
	private LinearLayout mIsHasPostFeeLinearLayout;
	// 配送的字段
	private TextView mPosTextView;// 配送费字段
	private TextView mPostFeeTextView;

	private TextView mDishCountTextView; // 共几份菜
	private TextView mDishTotalFeeTextView; // 合计金额TextView

	// 详细数据
	private LinearLayout morderAddressLayout;
	private TextView mOrderRepastTypeTextView; // 送餐方式
	private TextView mOrderUserNmaeTextView; // 客户名称
	private TextView mOrderUserMobileTextView; // 客户电话
	private TextView mOrderAddressTextView; // 客户地址
	private TextView mOrderReceiveTimeTextView; // 送餐时间
	private TextView mOrderReceiveTimeNameTextView;
	private TextView mOrderMemoTextView; // 订单备注
	private TextView mOrderPayTypeTextView; // 付款方式
	private TextView mOrderCreateTimeTextView; // 订单创建时间
	private TextView mOrderTidTextView; // 订单ID

	/**
	 * Built in initComponent with the first trade; initData then pushes the order list into it.
	 */
	private OrderFoodListAdapter mAdapter;

	private void initComponent(View view) {
		if (LOG.equals(pageType)) {
			mScrollView = (PullToRefreshScrollView) view
					.findViewById(R.id.order_detail_state_log_scroolview_layout);

			// Only a pull-down from the top triggers a refresh.
			mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mScrollView.setOnRefreshListener(new ScrollViewPullDownListener());
			mOrderStateView = (OrderStateView) view
					.findViewById(R.id.order_detail_state_OrderStateView);
		}

		if (DETAIL.equals(pageType)) {

			mScrollView = (PullToRefreshScrollView) view
					.findViewById(R.id.order_detail_detaildata_scroolview_layout);

			mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mScrollView.setOnRefreshListener(new ScrollViewPullDownListener());

			// 商家
			mSellRelativeLayout = (RelativeLayout) view
					.findViewById(R.id.order_detail_seller_relativelayout);
			msellIcoButton = (ImageView) view
					.findViewById(R.id.order_detail_seller_ico_imageview);
			mSellerNameTextView = (TextView) view
					.findViewById(R.id.order_detail_seller_name_textview);
			mSellerValueImageButton = (ImageButton) view
					.findViewById(R.id.order_detail_seller_name_imagebutton);

			// All four seller views share the same behaviour: open the shop's dish page.
			mSellRelativeLayout.setOnClickListener(new SellerOnClickListener());
			msellIcoButton.setOnClickListener(new SellerOnClickListener());
			mSellerNameTextView.setOnClickListener(new SellerOnClickListener());
			mSellerValueImageButton
					.setOnClickListener(new SellerOnClickListener());

			// 订单商品
			mAdapter = new OrderFoodListAdapter(getActivity(), mShopTrade);
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.order_detail_food_list_listview);
			mListView.setAdapter(mAdapter);
			// Refresh is turned off for the inner list; its height is fixed by setListViewHeight
			// so the outer scroll view shows every row.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);

			// 配送费 ，合计金额
			mIsHasPostFeeView = view
					.findViewById(R.id.order_detail_is_has_postfee_view);
			mIsHasPostFeeLinearLayout = (LinearLayout) view
					.findViewById(R.id.order_detail_is_has_postfee_linearlayout);

			mPosTextView = (TextView) view
					.findViewById(R.id.order_detai_postname_textview);
			mPostFeeTextView = (TextView) view
					.findViewById(R.id.order_detai_postfee_textview);

			mDishCountTextView = (TextView) view
					.findViewById(R.id.order_detail_dishcount_textview);
			mDishTotalFeeTextView = (TextView) view
					.findViewById(R.id.order_detail_dishtotalfee_textview);

			// 优惠卷（单品优惠）
			mPromView = view.findViewById(R.id.order_detail_prom_view);
			mPromLinearLayout = (LinearLayout) view
					.findViewById(R.id.order_detail_prom_linearlayout);
			mPromMoneyTextView = (TextView) view
					.findViewById(R.id.order_detai_prom_money_textview);

			// -现金券（使用现金卷）
			mCouponView = view.findViewById(R.id.order_detail_coupon_view);
			mCouponLinearLayout = (LinearLayout) view
					.findViewById(R.id.order_detail_coupon_linearlayout);
			mCouponMoneyTextView = (TextView) view
					.findViewById(R.id.order_detai_coupon_money_textview);

			// 详细数据
			mOrderRepastTypeTextView = (TextView) view
					.findViewById(R.id.order_detail_order_type_textview);
			mOrderUserNmaeTextView = (TextView) view
					.findViewById(R.id.order_detail_order_user_name_textview);
			mOrderUserMobileTextView = (TextView) view
					.findViewById(R.id.order_detail_order_user_mobile_textview);

			morderAddressLayout = (LinearLayout) view
					.findViewById(R.id.order_detail_receive_user_address_layout);
			mOrderAddressTextView = (TextView) view
					.findViewById(R.id.order_detail_order_address_textview);

			mOrderReceiveTimeNameTextView = (TextView) view
					.findViewById(R.id.order_detail_order_receivetime_name_textview);
			mOrderReceiveTimeTextView = (TextView) view
					.findViewById(R.id.order_detail_order_receivetime_textview);

			mOrderMemoTextView = (TextView) view
					.findViewById(R.id.order_detail_order_memo_textview);

			mOrderPayTypeTextView = (TextView) view
					.findViewById(R.id.order_detail_order_pay_type_textview);
			mOrderCreateTimeTextView = (TextView) view
					.findViewById(R.id.order_detail_order_createtime_textview);
			mOrderTidTextView = (TextView) view
					.findViewById(R.id.order_detail_order_tid_textview);

		}

	}

	/**
	 * 数据初始化，并且显示界面内容
	 */
	private void initData() {
		// With no trade there is nothing to show, and the null-trade fragment is already being
		// removed in onCreate.
		if (mShopTrade == null)
			return;

		// Each branch must check the same page type as initComponent, since only those views are
		// bound.
		if (LOG.equals(pageType)) {
			this.mOrderStateView.setData(mShopTrade);
			this.mOrderStateView.showView(viewTotalHeight);
		}

		if (DETAIL.equals(pageType)) {
			// Must run before getDishCount and getDishTotalMoney are read below.
			mShopTrade.initDishCountAndMoney();// 更新一下菜色数量
			// 商家
			mSellerNameTextView.setText(mShopTrade.getShopName());

			// 订单商品列表
			mAdapter.UpdateData(mShopTrade.getShopOrderList());
			mAdapter.notifyDataSetChanged();
			setListViewHeight();

			// 合计金额
			mIsHasPostFeeView.setVisibility(View.VISIBLE);
			// The post-fee row is always shown; a null fee is shown as 0.0元.
			mIsHasPostFeeLinearLayout.setVisibility(View.VISIBLE);
			mPostFeeTextView
					.setText((mShopTrade.getPostFee() == null ? 0.0 : mShopTrade
							.getPostFee().doubleValue()) + "元");

			mDishCountTextView.setText(String.format(
					"总计 %d个菜   |   合计 ：", mShopTrade.getDishCount()));
			// The real payment is preferred; when it is null the dish total is shown instead.
			mDishTotalFeeTextView.setText(mShopTrade.getRealPayment() == null ? mShopTrade
					.getDishTotalMoney() + "元"
					: mShopTrade.getRealPayment() + "元");

			// 优惠卷
			if (mShopTrade.getPromotionFee() != null
					&& mShopTrade.getPromotionFee() > 0) {
				// Shown only for a non-null fee above zero, e.g. 5.0 gives "-5.0元"; null or 0
				// hides both the divider and the row.
				mPromView.setVisibility(View.VISIBLE);
				mPromLinearLayout.setVisibility(View.VISIBLE);
				mPromMoneyTextView.setText("-"
						+ mShopTrade.getPromotionFee() + "元");
			} else {
				mPromView.setVisibility(View.GONE);
				mPromLinearLayout.setVisibility(View.GONE);
			}

			// 现金券
			if (mShopTrade.getCouponFee() != null
					&& mShopTrade.getCouponFee() > 0) {
				// Same rule as the promotion row: a non-null coupon fee above zero is shown as a
				// negative amount, otherwise both views are hidden.
				mCouponView.setVisibility(View.VISIBLE);
				mCouponLinearLayout.setVisibility(View.VISIBLE);
				mCouponMoneyTextView
						.setText("-"
								+ mShopTrade.getCouponFee()
								+ "元");
			} else {
				mCouponView.setVisibility(View.GONE);
				mCouponLinearLayout.setVisibility(View.GONE);
			}

			// 用餐方式
			if (mShopTrade.getRepastType().intValue() == ConstantHelper.RepastType.TakeAway
					.getValue()) {
				// Takeaway shows the address block and the delivery-time label; any other repast
				// type hides the address and labels the time as the shop arrival time.
				mOrderRepastTypeTextView.setText("外卖");
				morderAddressLayout.setVisibility(View.VISIBLE);
				mOrderReceiveTimeNameTextView.setText("送达时间:");
			} else {
				mOrderRepastTypeTextView.setText("到店堂食");
				morderAddressLayout.setVisibility(View.GONE);
				mOrderReceiveTimeNameTextView.setText("到店时间:");
			}

			// StringBuilder.append turns each value into text, so a null field is shown as the
			// word null.
			mOrderUserNmaeTextView
					.setText(new StringBuilder().append(
							mShopTrade.getReceiverName()).toString());
			mOrderUserMobileTextView.setText(new StringBuilder().append(
					mShopTrade.getReceiverMobile()).toString());
			mOrderAddressTextView.setText(new StringBuilder().append(
					mShopTrade.getReceiverAddress()).toString());
			mOrderReceiveTimeTextView.setText(new StringBuilder().append(
					mShopTrade.getDeliveryPeriods()).toString());
			// A null memo is shown as empty text.
			mOrderMemoTextView
					.setText(mShopTrade.getMemo() == null ? "" : mShopTrade
							.getMemo());
			mOrderPayTypeTextView.setText(getPayTypeName(mShopTrade.getPayType()
					.intValue())); // 餐到付款/在线支付
			mOrderCreateTimeTextView.setText(new StringBuilder().append(
					DateHelper.dateToStrLong(mShopTrade.getCreated()))
					.toString());
			// Concatenating with "" turns the id into text.
			mOrderTidTextView.setText(mShopTrade.getTid() + "");
		}

	}

	/**
	 * 获得付款方式名称
	 * 
	 * @param type
	 * @return
	 */
	private String getPayTypeName(int type) {
		// Code 0 maps to cash on delivery and 1 to online payment; any other code gives an empty
		// string.
		String resultString = "";
		switch (type) {
		case 0:
			resultString = "餐到付款";
			break;
		case 1:
			resultString = "在线支付";
			break;
		}
		return resultString;
	}

	private void setListViewHeight() {
		// 动态计算listView高度
		int adaptCount = mAdapter.getCount();
		// With no rows the layout height is left as it is.
		if (adaptCount == 0)
			return;
		int TotalHeight = 0;
		// Only the first row is measured and every row is taken to be the same height.
		View temp = mAdapter.getView(0, null, mListView);
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size.
		temp.measure(0, 0);
		// Rows plus the gaps between them, e.g. 3 rows of 80 px with 2 px dividers give 3*80 + 2*2
		// = 244 px.
		TotalHeight = adaptCount * temp.getMeasuredHeight()
				+ mListView.getRefreshableView().getDividerHeight() * (adaptCount - 1);
		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		layoutParams.height = TotalHeight;
		mListView.setLayoutParams(layoutParams);
	}

	// 下拉刷新列表
	private class ScrollViewPullDownListener implements
			PullToRefreshBase.OnRefreshListener<ScrollView> {
		/**
		 * Called on the main thread when the user pulls down the log or detail scroll view.
		 */
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			try {
				// A fetch is already running, so the indicator is closed and no second request
				// starts.
				if (isLoading) {
					mScrollView.onRefreshComplete();
				} else {
					// The network call runs off the main thread; every outcome is sent back
					// through mHandler.
					new Thread() {
						@Override
						public void run() {
							try {
								Message msg = mHandler.obtainMessage();
								ShopTrade shop = ShopTradeClient.getUserTradeInfo(
										mShopTrade.getTid(),
										mShopTrade.getVisitorId(),true);
								// 1 is WHAT_LOAD_SHOP_TRADE.
								msg.what = 1;
								msg.obj = shop;
								mHandler.sendMessage(msg);

							} catch (BaseException e) {
								// A BaseException is passed through unchanged with code -1.
								Message msg = mHandler.obtainMessage();
								msg.what = -1;
								msg.obj = e;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								// Any other failure is wrapped with AndRunException under
								// KEY_29012 and sent with the same -1 code.
								Message msg = mHandler.obtainMessage();
								msg.what = -1;
								msg.obj = AndRunException.newInstance(ErrorInfo.KEY_29012, e);
								mHandler.sendMessage(msg);
							}
						}
					}.start();
					// Set after start() is safe, because the handler's messages are handled on the
					// main thread only after this callback returns.
					isLoading = true;
				}
			} catch (Exception e) {
				// If starting the fetch fails, the indicator is closed and the error is reported
				// to analytics.
				mScrollView.onRefreshComplete();
				MobclickAgent.reportError(getActivity(), e);
			}
		}
	}

	/**
	 * Turns worker-thread results into UI updates on the main thread.
	 */
	@SuppressLint("handlerleak")
	private class MyHandler extends Handler {

		/**
		 * Held weakly so a queued message does not keep the fragment alive.
		 */
		private WeakReference<OrderDetailChildFragment> owner;

		public MyHandler(OrderDetailChildFragment f) {
			owner = new WeakReference<OrderDetailChildFragment>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has been collected the message is dropped.
			OrderDetailChildFragment f = owner.get();
			if (f == null)
				return;

			try {
				switch (msg.what) {

				case WHAT_LOAD_SHOP_TRADE:
					// 更新订单全部信息
					mShopTrade = (ShopTrade) msg.obj;

					// The views are not refilled here; the new trade goes to the listener, and the
					// fragment keeps it for its next initData.
					mScrollView.onRefreshComplete();
					if (mListener != null) {// 把新订单传给监听者
						mListener.work(mShopTrade);
					}
					break;
				case -1:
					// Both error paths put an exception in msg.obj, which is cast here to read its
					// message.
					BaseException bException = ((BaseException) msg.obj);
					UIHelper.ToastMessage(getActivity(), bException.getErrorMessage());
					mScrollView.onRefreshComplete();
					break;
				}
				// Cleared after success, error or an unknown code, so the next pull can fetch
				// again.
				isLoading = false;
			} catch (Exception e) {
				// A failure while handling the message is uploaded under KEY_29011, and isLoading
				// stays as it was.
				BaseException.uploadException(ErrorInfo.KEY_29011, e);
			}
		}
	};

	private class SellerOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Uses the visitor id of the current trade, which may have been replaced by a
				// refresh.
				UIHelper.showShopDishPage(getActivity(),
						mShopTrade.getVisitorId());
			} catch (Exception e) {
				// Any failure is uploaded under KEY_29007 and the message it returns is shown as a
				// toast.
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_29007,e));
			}
		}

	}

	/**
	 * 滚动时间监听
	 */
	public interface ScrollListener {
		/**
		 * 滚动执行方法
		 * 
		 * @param shopTrade
		 *            刷新后的订单
		 */
		public void work(ShopTrade shopTrade);
	}
}
