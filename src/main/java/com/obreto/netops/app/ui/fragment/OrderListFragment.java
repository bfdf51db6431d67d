/*
 * Shows the user's trade orders in a pull-to-refresh list, fetching each page from UserTradeClient
 * on a worker thread and applying the result on the UI thread through MyHandler messages. Four
 * paths start a fetch: autoLoad takes page 1 for the first load, pull-down takes page 1 again, and
 * both pull-up and the adapter's RefreshDataCallBack take the next page. The shared isLoading flag
 * keeps new fetches and item clicks out while one is running, and the handler clears it after
 * every message. Login state decides whether the loading layout or the unlogin layout is shown.
 * onCreateView must run before any other path, because it builds the handler, the callback and the
 * views they all use.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.UserOrderListAdapter;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.logic.UserTradeClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.model.UserTradeList;
import com.obreto.netops.app.ui.DetailActivity;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderListFragment extends SherlockFragment {
	/**
	 * Passed to both MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the two
	 * analytics calls name the same page.
	 */
	private final String mpageName = "OrderListFragment";
	public static final String TAG_STRING = "com.obreto.netops.app.ui.fragment.OrderListFragment";
	/**
	 * Success codes sent by the workers. Failures use -1 for refresh and next-page loads, -3 for
	 * the first load, and -10 when the adapter refuses another query.
	 */
	private static final int WHAT_KEY_LOAD_DATA = 1;
	private static final int WHAT_KEY_FIRST_LOAD = 3;
	private UserOrderListAdapter mAdapter;
	private PullToRefreshListView listView;
	/**
	 * Boxed flag that stays null until onCreateView sets it false, so the listeners unbox it only
	 * after setup. Fetches set it true, and MyHandler sets it false at the end of each message.
	 */
	private Boolean isLoading;
	private AppLoadingDataDialog loadingDialong;
	private RefreshDataCallBack mRefreshDataCallBack;
	/**
	 * Created in onCreateView, which runs on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and all UI changes happen there.
	 */
	private MyHandler mHandle;
	private LinearLayout mLoadingLayout;
	private ImageView mLoadingImageView;
	private TextView mLoadingTextZhTextView;
	private TextView mLoadingTextEnglishTextView;
	private Button mReloadButton;
	private LinearLayout mUnLoginLayout;
	private Button mLoginButton;

	public static OrderListFragment newInstance() {
		final OrderListFragment orderlistfragment = new OrderListFragment();
		return orderlistfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view=inflater.inflate(R.layout.activity_order_list,
				container, false) ;
		// If any setup step throws, the error is toasted and the host activity is finished, but
		// the inflated view is still returned.
		try {
			loadingDialong = AppLoadingDataDialog.newInstance(getActivity());
			// The callback must exist before initComponent, because the adapter receives it in its
			// constructor.
			mRefreshDataCallBack = new OrderRefreshData();
			isLoading = false;
			mHandle = new MyHandler(this);
			initComponent(inflater, view);
		} catch (Exception e) {
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(
					ErrorInfo.KEY_30012, e));
			getActivity().finish();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs only if the user has become logged in while the unlogin layout was showing. It
		// swaps to the loading display and starts the first load.
		if(AppContext.getAppContext().isLogin() && mUnLoginLayout.getVisibility() == View.VISIBLE)
		{
			mUnLoginLayout.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_loading);
			mLoadingTextZhTextView.setText("正在努力加载");
			mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
			mReloadButton.setVisibility(View.GONE);
			autoLoad();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mpageName);
	}

	@SuppressLint("InflateParams")
	private void initComponent(LayoutInflater factory, View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.order_list_orderlist_listview);
		// Inflated with a null parent, which is why InflateParams is suppressed. The list shows
		// this view whenever the adapter is empty.
		View emptyView = factory.inflate(
				R.layout.listview_empty_order_list,
				null);
		mAdapter = new UserOrderListAdapter(getActivity(),
				mRefreshDataCallBack, listView.getRefreshableView());
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new ListViewItemOnClickListener());
		listView.setEmptyView(emptyView);
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(new DropDownOnListener());
		// The (true, false) proxy sets only the header labels, and the (false, true) proxy below
		// sets only the footer labels.
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("努力加载中");// 刷新时
		startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("努力加载中");// 刷新时
		endLabels.setReleaseLabel("放开刷新");// 上拉达到一定距离时，显示的提示
		
		mLoadingLayout = (LinearLayout)view.findViewById(R.id.order_list_loading_layout);
		mLoadingImageView = (ImageView)view.findViewById(R.id.order_list_loading_imageview);
		mLoadingTextZhTextView = (TextView)view.findViewById(R.id.order_list_loading_zh_textview);
		mLoadingTextEnglishTextView = (TextView)view.findViewById(R.id.order_list_loading_english_textview);
		mReloadButton = (Button)view.findViewById(R.id.order_list_loading_reload_button);
		// Resets the failure state that MyHandler's -3 case shows back to the loading display,
		// then retries the first load.
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_loading);
				mLoadingTextZhTextView.setText("正在努力加载");
				mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
				mReloadButton.setVisibility(View.GONE);
				autoLoad();
			}
		});
		mUnLoginLayout = (LinearLayout) view.findViewById(R.id.order_list_user_unlogin_layout);
		mLoginButton = (Button)view.findViewById(R.id.order_list_user_login);
		mLoginButton.setOnClickListener(new UserLogin());
	}
	
	/**
	 * Fetches page 1 on a new thread and posts WHAT_KEY_FIRST_LOAD, or -3 on failure. isLoading is
	 * set on the calling thread only after start succeeds.
	 */
	private void autoLoad()
	{
		try {
			Thread td = new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = mHandle.obtainMessage();
					try {
						UserTradeList dataMode = UserTradeClient
								.getUserTradeList(1, true);
						for (UserTrade userSystemCollect : dataMode
								.getUserTradeList()) {
							// Each item is processed with dishDeSerialize on the worker thread
							// before the list reaches the UI thread.
							userSystemCollect.dishDeSerialize();
						}
						dataMode.setType(ConstantHelper.RefreshType.PULL_DOWN);
						msg.what = WHAT_KEY_FIRST_LOAD;
						msg.obj = dataMode;
					} catch (BaseException ex) {
						msg.what = -3;
						msg.obj = ex;
					} catch (Exception e) {
						msg.what = -3;
						msg.obj = AndRunException.newInstance(
								ErrorInfo.KEY_30009, e);
					}
					mHandle.sendMessage(msg);
				}
			});
			td.start();
			isLoading = true;
		} catch (Exception e) {
			UIHelper.ToastMessage(getActivity(),
					BaseException.uploadException(ErrorInfo.KEY_30009, e));
		}
	}
	
	/**
	 * Public entry that shows the loading display and fetches if the user is logged in, otherwise
	 * the login prompt.
	 */
	public void reload()
	{
		if(AppContext.getAppContext().isLogin())
		{
			mUnLoginLayout.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_loading);
			mLoadingTextZhTextView.setText("正在努力加载");
			mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
			mReloadButton.setVisibility(View.GONE);
			autoLoad();
		}
		else
		{
			mLoadingLayout.setVisibility(View.GONE);
			mUnLoginLayout.setVisibility(View.VISIBLE);
		}
		
	}

	private class ListViewItemOnClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Clicks are ignored while any fetch is in progress.
				if (!isLoading) {
					TextView tv = (TextView) view
							.findViewById(R.id.order_list_fragment_sellername_textview);
					if (tv != null && tv.getTag() != null) {
						// The row's seller-name TextView carries its adapter index as a tag, so a
						// tag of 4 gives getItem(4). A non-numeric tag throws
						// NumberFormatException, which is caught below.
						int index = Integer.parseInt(tv.getTag()+ "");
						UserTrade userTrade = (UserTrade) mAdapter
								.getItem(index);
						// Also ignored while the loading layout still covers the list, which means
						// before the first load has finished.
						if (userTrade != null && mLoadingLayout.getVisibility() != View.VISIBLE) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"DETAIL_INFO_TYPE",
									ConstantHelper.DetailFragmentType.order
											.toString());
							bundle.putSerializable(
									"DETAIL_INFO", userTrade);
							UIHelper.startNewActivity(
									getActivity(), DetailActivity.class,
									bundle,
									ConstantHelper.StartActivityAnim.def);
						}
					}
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(ErrorInfo.KEY_30001, e));
			}
		}
	}

	private class DropDownOnListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if (!isLoading) {
					// With a stored total of 25 the label reads "总计25个订单". The label is skipped
					// when the total is 0.
					if (mAdapter.getDBCount() > 0) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"总计" + mAdapter.getDBCount()+"个订单");
					}
					Thread td = new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = mHandle.obtainMessage();
							try {
								// Unlike autoLoad, here the flag is set inside the worker thread
								// before the request.
								isLoading = true;
								UserTradeList dataMode = UserTradeClient
										.getUserTradeList(1, true);
								for (UserTrade userSystemCollect : dataMode
										.getUserTradeList()) {
									userSystemCollect.dishDeSerialize();
								}
								dataMode.setType(ConstantHelper.RefreshType.PULL_DOWN);
								msg.what = WHAT_KEY_LOAD_DATA;
								msg.obj = dataMode;
							} catch (BaseException ex) {
								// Any failure becomes -1. The handler toasts its message and
								// dismisses the dialog.
								msg.what = -1;
								msg.obj = ex;
							} catch (Exception e) {
								msg.what = -1;
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_30005, e);
							}
							mHandle.sendMessage(msg);
						}
					});
					td.start();
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(ErrorInfo.KEY_30006, e));
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if (!isLoading) {
					// 10 orders per page
					final int pageNo = (mAdapter.getCount()/10)+1;
					Thread td = new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = mHandle.obtainMessage();
							try {
								// When the adapter refuses, -10 is posted. MyHandler has no case
								// for it, so only the common tail runs, which stops the refresh
								// animation and clears isLoading.
								if(!mAdapter.isCanQuery()){
									mHandle.sendEmptyMessage(-10);
									return ;
								}
								isLoading = true;
								Boolean isRefresh = true;
								UserTradeList dataMode = UserTradeClient
										.getUserTradeList(pageNo,isRefresh);
								// The list returned by removeUserTradeReat replaces the page's own
								// list before deserialization.
								dataMode.setUserTradeList((ArrayList<UserTrade>) UserTrade.removeUserTradeReat(mAdapter.getTotal(), dataMode.getUserTradeList()));
								for (UserTrade userTrade : dataMode.getUserTradeList()) {
									userTrade.dishDeSerialize();
								}
								dataMode.setType(ConstantHelper.RefreshType.PULL_UP);
								msg.what = WHAT_KEY_LOAD_DATA;
								msg.obj = dataMode;
							} catch (BaseException ex) {
								ex.printStackTrace();
								msg.what = -1;
								msg.obj = ex;
							} catch (Exception e) {
								msg.what = -1;
								e.printStackTrace();
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_30004, e);
							}
							mHandle.sendMessage(msg);
						}
					});
					td.start();
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(ErrorInfo.KEY_30003, e));
			}
		}
	}
	
	@SuppressLint("handlerleak")
	private class MyHandler extends Handler {
		/**
		 * The handler acts only while owner.get() still returns the fragment. A collected owner
		 * turns every message into a no-op.
		 */
		private WeakReference<OrderListFragment> owner;

		public MyHandler(OrderListFragment personFragment) {
			owner = new WeakReference<OrderListFragment>(personFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final OrderListFragment fragment = owner.get();
			if (fragment != null) {
				try {
					switch (msg.what) {
					// First-load failure: a logged-in user gets the failure image and reload
					// button, otherwise the login prompt is shown.
					case -3:
						BaseException fe = (BaseException) msg.obj;
						UIHelper.ToastMessage(getActivity(),
								fe.getErrorMessage());
						if(AppContext.getAppContext().isLogin())
						{
							mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_faile);
							mLoadingTextZhTextView.setText("啊哦，加载失败，请重新加载");
							mLoadingTextEnglishTextView.setVisibility(View.GONE);
							mReloadButton.setVisibility(View.VISIBLE);
						}
						else
						{
							mUnLoginLayout.setVisibility(View.VISIBLE);
						}
						break;
					case WHAT_KEY_LOAD_DATA:
						UserTradeList dataMode = (UserTradeList) msg.obj;
						if (dataMode != null) {
							try {
								// The branch follows the type the worker set: PULL_DOWN for page-1
								// reloads, PULL_UP for next-page results.
								switch (dataMode.getType()) {
								case PULL_DOWN:
									mAdapter.pullDownRefresnData(dataMode.getUserTradeList());
									break;
								case PULL_UP:
									mAdapter.pullUpRefreshData(dataMode.getUserTradeList());
									break;
								default:
									break;
								}
								// A null total count is stored as 0, which hides the count label
								// on the next pull-down.
								mAdapter.setDBCount(dataMode.getTotalCount()==null?0:dataMode.getTotalCount().intValue());
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								isLoading = false;
							}
						}
						if (loadingDialong.isShowing()) {
							loadingDialong.dismiss();
						}
						break;
					case -1:
						BaseException bException = (BaseException) msg.obj;
						UIHelper.ToastMessage(getActivity(),
								bException.getErrorMessage());
						if (loadingDialong.isShowing()) {
							loadingDialong.dismiss();
						}
						break;
					case WHAT_KEY_FIRST_LOAD:
						UserTradeList mUserTradeList = (UserTradeList) msg.obj;
						mAdapter.pullDownRefresnData(mUserTradeList.getUserTradeList());
						mAdapter.setDBCount(mUserTradeList.getTotalCount()==null?0:mUserTradeList.getTotalCount().intValue());
						mAdapter.notifyDataSetChanged();
						// Hiding the loading layout uncovers the list and enables item clicks.
						mLoadingLayout.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					// Runs after every message code, including -10 and unknown ones, so the pull
					// indicator always stops and the next fetch can start.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					isLoading = false;
				} catch (Exception e) {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					if (loadingDialong.isShowing()) {
						loadingDialong.dismiss();
					}
					isLoading = false;
					BaseException.uploadException(ErrorInfo.KEY_30011, e);
				}
			}
		}
	}
	
	/**
	 * Callback given to the adapter. refreshData ignores position and loads the next page just as
	 * pull-up does, using its own error keys.
	 */
	public class OrderRefreshData implements RefreshDataCallBack {

		@Override
		public void refreshData(int position) {
			try {
				if (!isLoading) {
					// isCanQuery is checked here to avoid starting a thread, and again inside the
					// worker.
					if(!mAdapter.isCanQuery()){
						return ;
					}
					final int pageNo = (mAdapter.getCount()/10)+1;
					Thread td = new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = mHandle.obtainMessage();
							try {
								// The flag is set before the second check, so the -10 path depends
								// on MyHandler's common tail to clear it.
								isLoading = true;
								Boolean isRefresh = true;
								if(!mAdapter.isCanQuery()){
									mHandle.sendEmptyMessage(-10);
									return ;
								}
								UserTradeList dataMode = UserTradeClient
										.getUserTradeList(pageNo,isRefresh);
								dataMode.setUserTradeList((ArrayList<UserTrade>) UserTrade.removeUserTradeReat(mAdapter.getTotal(), dataMode.getUserTradeList()));
								for (UserTrade userTrade : dataMode.getUserTradeList()) {
									userTrade.dishDeSerialize();
								}
								dataMode.setType(ConstantHelper.RefreshType.PULL_UP);
								msg.what = WHAT_KEY_LOAD_DATA;
								msg.obj = dataMode;
							} catch (BaseException ex) {
								ex.printStackTrace();
								msg.what = -1;
								msg.obj = ex;
							} catch (Exception e) {
								msg.what = -1;
								e.printStackTrace();
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_30008, e);
							}
							mHandle.sendMessage(msg);
						}
					});
					td.start();
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(ErrorInfo.KEY_30007, e));
			}
		}
	}
	
	/**
	 * A logged-in user gets the first load at once. Otherwise LoginActivity opens, and after a
	 * successful login the fetch starts from onStart.
	 */
	private class UserLogin implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(AppContext.getAppContext().isLogin())
			{
				mUnLoginLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_loading);
				mLoadingTextZhTextView.setText("正在努力加载");
				mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
				mReloadButton.setVisibility(View.GONE);
				autoLoad();
			}
			else
			{
				UIHelper.startNewActivity(getActivity(), LoginActivity.class,
						null,ConstantHelper.StartActivityAnim.def);
			}
		}
	}

}
