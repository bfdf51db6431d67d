/*
 * Shows the user's coupons in a pull-to-refresh list and lets the user exchange a code for more
 * coupons. Each network call runs on a new Thread and posts one Message, tagged with a what code,
 * to MyHandler. The handler updates the adapter, dialogs and loading views on the UI thread. Flags
 * isLoading and isExchangding are set on the UI thread after a thread starts and are cleared by
 * the handler, so overlapping loads and exchanges are refused. The first load, started from
 * onCreateView, fills the adapter and hides the loading layout; later loads come from pull-down,
 * pull-up, the adapter's refreshData callback and a successful exchange.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.CouponListAdapter;
import com.obreto.netops.app.common.ConstantHelper.ExchangeCodeType;
import com.obreto.netops.app.common.ConstantHelper.RefreshType;
import com.obreto.netops.app.common.ConstantHelper.StartActivityAnim;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.logic.CouponClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Coupon;
import com.obreto.netops.app.model.CouponList;
import com.obreto.netops.app.thread.GetCouponCountThread;
import com.obreto.netops.app.ui.OrderConfirmActivity;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.obreto.netops.app.widget.CouponExchangeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CouponListFragment extends SherlockFragment implements RefreshDataCallBack {
	private PullToRefreshListView mListView;
	private CouponListAdapter mAdapter;
	private AppContext mAppContext;
	
	/**
	 * Set once an exchange thread has started and cleared by the handler on either exchange
	 * result; while it is true, confirm only shows a toast.
	 */
	private boolean isExchangding;
	/**
	 * Read and set only by loadCoupons; autoLoad neither checks nor sets it.
	 */
	private boolean isLoading;
	private ImageView mLoadingImageView;
	private TextView mLoadingTextZhTextView, mLoadingTextEnglishTextView;
	private LinearLayout mLoadingLayout;
	private Button mReloadButton;
	
	private CouponExchangeDialog mExchangeDialog;
	private AppLoadingDataDialog mLoadingDialog;
	
	private MyHandler mHandler;
	
	/**
	 * Message codes posted to MyHandler; each background thread posts exactly one of them, and a
	 * pull-up with nothing more to load posts WHAT_EMPTY_MESSAGE directly.
	 */
	private static final int WHAT_EXCHANGE_COUPON = 0x1;
	private static final int WHAT_EXCHANGE_COUPON_FAIL = 0x2;
	private static final int WHAT_LOAD_COUPONS = 0x3;
	private static final int WHAT_LOAD_COUPONS_FAIL = 0x4;
	private static final int WHAT_EMPTY_MESSAGE = 0x5;
	private static final int WHAT_FIRST_LOAD_FAIL = 0x6;
	private static final int WHAT_FIRST_LOAD = 0x7;

	public static CouponListFragment newInstance() {
		return new CouponListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.user_coupon_list_layout, container, false);
		initView(mView);
		
		View mEmptyView = inflater.inflate(R.layout.user_coupon_list_empty_layout, container, false);
		mListView.setEmptyView(mEmptyView);
		
		mAppContext = AppContext.getAppContext();
		mExchangeDialog = CouponExchangeDialog.newInstance(getActivity());
		mExchangeDialog.setTitle("兑换红包");
		mExchangeDialog.setContent("请输入优惠券兑换码");
		mExchangeDialog.setCodeHint("请输入优惠券兑换码");
		mExchangeDialog.setConfirmButtonText("兑换");
		mExchangeDialog.setOnClickListener(new ExchangeCoupon());
		mExchangeDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The handler is created here on the UI thread, so handleMessage runs on that thread; it
		// must exist before autoLoad starts a thread that calls obtainMessage on it.
		mHandler = new MyHandler(this);
		mLoadingDialog = AppLoadingDataDialog.newInstance(getActivity());
		
		// The first load runs each time the view is created, not only on the first creation of the
		// fragment.
		autoLoad();
		
		return mView;
	}

	private void initView(View mView) {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.user_coupon_listview);
		mAdapter = new CouponListAdapter(getActivity(), this, mListView.getRefreshableView());
		// BOTH enables the header for pull-down and the footer for pull-up; the two proxies below
		// set the labels for the header and the footer separately.
		mListView.setMode(Mode.BOTH);
		mListView.setOnItemClickListener(new ListViewItemOnClickListener());
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new DropDownOnListener());
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("努力加载中");
		startLabels.setReleaseLabel("放开刷新");
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");
		endLabels.setRefreshingLabel("努力加载中");
		endLabels.setReleaseLabel("放开刷新");
		
		mLoadingLayout = (LinearLayout) mView.findViewById(R.id.user_coupon_loading_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.user_coupon_loading_imageview);
		mLoadingTextZhTextView = (TextView) mView.findViewById(R.id.user_coupon_loading_zh_textview);
		mLoadingTextEnglishTextView = (TextView) mView.findViewById(R.id.user_coupon_loading_english_textview);
		mReloadButton = (Button) mView.findViewById(R.id.user_coupon_loading_reload_button);
		// The reload button is made visible only by WHAT_FIRST_LOAD_FAIL; the click puts the
		// loading view back into its loading state before retrying the first load.
		mReloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_loading);
				mLoadingTextZhTextView.setText("正在努力加载");
				mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
				mReloadButton.setVisibility(View.GONE);
				autoLoad();
			}
		});
	}
	
	/**
	 * Requests page 0. A null result becomes an empty list with a total of 0, so the handler never
	 * receives null, and the list is sorted before it is posted.
	 */
	private void autoLoad() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				CouponList data;
				try {
					data = CouponClient.getUserCouponsList(0);
					if (data == null) {
						data = new CouponList();
						data.setTotalCount(0);
						data.setUserCouponList(new ArrayList<Coupon>());
					}
					Coupon.sort(data.getUserCouponList());
					msg.what = WHAT_FIRST_LOAD;
					msg.obj = data;
				} catch (BaseException ce) {
					msg.what = WHAT_FIRST_LOAD_FAIL;
					msg.obj = ce;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * The dialog's confirm and cancel callbacks go to ExchangeCoupon; calling this while the
	 * dialog is already showing does nothing.
	 */
	public void exchangeCoupon() {
		if (!mExchangeDialog.isShowing()) {
			mExchangeDialog.show();
		}
	}
	
	/**
	 * Setting isLoading after start() is still in time when called on the UI thread, because the
	 * handler that clears it runs on that same thread and cannot handle the reply before this
	 * method returns.
	 */
	private void loadCoupons(final RefreshType refreshType, final int pageNow) {
		if (isLoading) {
			UIHelper.ToastMessage(getActivity(), "正在加载中，请稍后");
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				CouponList data;
				try {
					data = CouponClient.getUserCouponsList(pageNow);
					if (data == null) {
						data = new CouponList();
						data.setTotalCount(0);
						data.setUserCouponList(new ArrayList<Coupon>());
					}
					// Pull-up merges the new page into the adapter's data with repeated coupons
					// removed. Any other refresh type replaces the data outright, in the handler on
					// the UI thread. Either way the list is sorted before the handler runs
					// notifyDataSetChanged.
					if (refreshType == RefreshType.PULL_UP) {
						@SuppressWarnings("unchecked")
						ArrayList<Coupon> temp = (ArrayList<Coupon>) Coupon.removeUserCouponReat(mAdapter.getData(), data.getUserCouponList());
						Coupon.sort(temp);
					}
					// The type travels with the data so the handler knows whether to replace the
					// adapter's list or keep the list that was already merged.
					data.setType(refreshType);
					msg.what = WHAT_LOAD_COUPONS;
					msg.obj = data;
				} catch (BaseException ce) {
					msg.what = WHAT_LOAD_COUPONS_FAIL;
					msg.obj = ce;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
		
		isLoading = true;
	}

	@Override
	public void refreshData(int position) {
		if (!isLoading && mAdapter.isNeedLoad()) {
			int pageNow = (mAdapter.getCount() / 10) + 1;
			loadCoupons(RefreshType.PULL_UP, pageNow);
		}
	}
	
	private class ListViewItemOnClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps do nothing outside create-order mode. The coupon is found through the index
			// stored as the divider view's tag, not through the position argument.
			if (mAppContext.isExistCreateOrderMode() == true) {
				View dividerView = view.findViewById(R.id.user_coupon_list_item_divider_view);
				if (dividerView != null) {
					int index = Integer.parseInt(dividerView.getTag() + "");
					Coupon coupon = (Coupon) mAdapter.getItem(index);
					// isUseableCoupon returns a message to show when the coupon cannot be used, or
					// null when it can.
					String res = mAppContext.getCreateOrderMode().isUseableCoupon(coupon);
					if (res != null) {
						UIHelper.ToastMessage(getActivity(), res);
					} else {
						RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.user_coupon_list_item_checked_layout);
						// Tapping the coupon that is already selected clears the selection and
						// hides its check mark. Tapping any other coupon, or tapping when none is
						// selected, selects it and opens OrderConfirmActivity.
						if (mAppContext.getCreateOrderMode().getCoupon() != null) {
							if (coupon.getId().equals(mAppContext.getCreateOrderMode().getCoupon().getId()) == true) {
								layout.setVisibility(View.GONE);
								mAppContext.getCreateOrderMode().setCoupon(null);
							} else {
								layout.setVisibility(View.VISIBLE);
								mAppContext.getCreateOrderMode().setCoupon(coupon);
								UIHelper.startNewActivity(getActivity(), OrderConfirmActivity.class, null, StartActivityAnim.two);
							}
						} else {
							layout.setVisibility(View.VISIBLE);
							mAppContext.getCreateOrderMode().setCoupon(coupon);
							UIHelper.startNewActivity(getActivity(), OrderConfirmActivity.class, null, StartActivityAnim.two);
						}
					}
				}
			}
		}
		
	}
	
	private class ExchangeCoupon implements CouponExchangeDialog.OnClickListener {

		@Override
		public void confirm(final String text) {
			if (isExchangding) {
				UIHelper.ToastMessage(getActivity(), "正在兑换中，请稍后");
			} else {
				// validateCode returns an empty string for an acceptable code; any other text is
				// shown to the user and no request is sent.
				String err = CouponExchangeDialog.validateCode(ExchangeCodeType.ExchangeCode, text);
				if (!err.isEmpty()) {
					UIHelper.ToastMessage(getActivity(), err);
				} else {
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
					
					new Thread() {
						public void run() {
							Message msg = mHandler.obtainMessage();
							Integer c;
							try {
								c = CouponClient.userCouponsExchange(text, null, ExchangeCodeType.ExchangeCode);
								// A null count becomes 0, which the handler reports as a failed
								// exchange.
								if (c == null) {
									c = 0;
								}
								msg.what = WHAT_EXCHANGE_COUPON;
								msg.obj = c;
							} catch (BaseException ce) {
								msg.what = WHAT_EXCHANGE_COUPON_FAIL;
								msg.obj = ce;
							}
							mHandler.sendMessage(msg);
						}
					}.start();
					
					isExchangding = true;
				}
			}
		}

		@Override
		public void cancel() { }
		
	}
	
	/**
	 * Pull-down always reloads page 1. Pull-up requests the next page, or, when the adapter needs
	 * nothing more, posts WHAT_EMPTY_MESSAGE so the handler ends the refresh animation. Exceptions
	 * are passed to uploadException with a key, and the text it returns is shown as a toast.
	 */
	private class DropDownOnListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				loadCoupons(RefreshType.PULL_DOWN, 1);
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_30006, e));
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if (mAdapter.isNeedLoad()) {
					int pageNow = (mAdapter.getCount() / 10) + 1;
					loadCoupons(RefreshType.PULL_UP, pageNow);
				} else {
					mHandler.sendEmptyMessage(WHAT_EMPTY_MESSAGE);
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_30003, e));
			}
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		/**
		 * Messages that arrive after the fragment has been collected are dropped by the null check
		 * in handleMessage.
		 */
		private WeakReference<CouponListFragment> wk;
		
		public MyHandler(CouponListFragment f) {
			this.wk = new WeakReference<CouponListFragment>(f);
		}
		@Override
		public void handleMessage(Message msg) {
			final CouponListFragment f = wk.get();
			if (f != null) {
				switch (msg.what) {
				case WHAT_EXCHANGE_COUPON:
					isExchangding = false;
					// The count is read back from the message object's string form.
					Integer c = Integer.parseInt(msg.obj + "");
					// On success the exchange dialog closes but the loading dialog stays open
					// until the page-1 reload reports back. A cached count of zero or more is
					// increased directly, for example 3 + 2 = 5; a negative count starts
					// GetCouponCountThread instead.
					if (c >= 1) {
						mExchangeDialog.dismiss();
						UIHelper.ToastMessage(getActivity(), "兑换成功");
						loadCoupons(RefreshType.PULL_DOWN, 1);
						if (mAppContext.getMyCouponsCount() >= 0) {
							mAppContext.setMyCouponsCount(mAppContext.getMyCouponsCount() + c);
						} else {
							GetCouponCountThread thread = new GetCouponCountThread(null);
							new Thread(thread).start();
						}
					} else {
						mLoadingDialog.dismiss();
						UIHelper.ToastMessage(getActivity(), "兑换失败");
					}
					break;
				case WHAT_EXCHANGE_COUPON_FAIL:
					isExchangding = false;
					mLoadingDialog.dismiss();
					BaseException couponException = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), couponException.getErrorMessage());
					break;
				case WHAT_LOAD_COUPONS:
					isLoading = false;
					CouponList list = (CouponList) msg.obj;
					// Only pull-up results were merged on the worker thread; every other type
					// replaces the adapter's list here and sorts it.
					if (list.getType() != RefreshType.PULL_UP) {
						mAdapter.setData2(list.getUserCouponList());
						Coupon.sort(mAdapter.getData());
					}
					mAdapter.setTotalCount(list.getTotalCount());
					mAdapter.notifyDataSetChanged();
					// Loads started after an exchange are not driven by a pull gesture, so the
					// refresh animation is ended only when one is running.
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					break;
				case WHAT_LOAD_COUPONS_FAIL:
					BaseException loadException = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), loadException.getErrorMessage());
					isLoading = false;
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
					break;
				case WHAT_EMPTY_MESSAGE:
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
					break;
					
				// Turns the full-screen loading layout into its failure state and shows the reload
				// button, which restarts autoLoad.
				case WHAT_FIRST_LOAD_FAIL:
					BaseException fe = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), fe.getErrorMessage());
					mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_faile);
					mLoadingTextZhTextView.setText("啊哦，加载失败，请重新加载");
					mLoadingTextEnglishTextView.setVisibility(View.GONE);
					mReloadButton.setVisibility(View.VISIBLE);
					break;
					
				// The first load uses setData rather than setData2, leaves isLoading untouched and
				// hides the loading layout so the list becomes visible.
				case WHAT_FIRST_LOAD:
					CouponList firstList = (CouponList) msg.obj;
					mAdapter.setData(firstList.getUserCouponList());
					mAdapter.setTotalCount(firstList.getTotalCount());
					mAdapter.notifyDataSetChanged();
					mLoadingLayout.setVisibility(View.GONE);
					break;
				}
			}
		}
	}
	
}
