/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them add, edit, delete or
 * pick one for an order. Every network call runs on a new worker thread and posts its result to
 * MyHandler, which updates the adapter on the main thread. firstLoad fetches page 1 behind a
 * loading layout, pull-down reloads page 1, and pull-up or the adapter's auto-load callback append
 * the next page. These paths share the isLoading flag, which the handler clears after each message
 * it processes. onResume calls firstLoad again when the app context flags an address update.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obreto.netops.app.adapter.UserDeliveryAddressAdapter;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CreateOrderMode;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.model.UserAddressList;
import com.obreto.netops.app.ui.DetailActivity;
import com.obreto.netops.app.ui.OrderConfirmActivity;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserDeliveryAddressList extends SherlockFragment {

	public static final String TAG_STRING = "com.obreto.netops.app.ui.fragment.UserDeliveryAddressList";

	public static final String IS_SELECT_FOR_ORDER = "IS_SELECT_FOR_ORDER";
	public static final String LASTEST_SELECT_ADDRESS_ID = "LASTEST_SELECT_ADDRESS_ID";

	public static final String ADDRESS_KEY = "ADDRESS_KEY";

	private AppContext mAppContext;

	private final String mpageName = "UserDeliveryAddressList";

	/**
	 * Boxed flag shared by the main thread and worker threads. Pull-down, pull-up and auto-load
	 * start a request only while it is false, and the handler sets it back to false after handling
	 * any message.
	 */
	private Boolean isLoading;

	private UserDeliveryAddressAdapter mAdapter;

	private PullToRefreshListView listview;

	/**
	 * Positive codes select a handler case. Negative literals are used too: -3 means first load
	 * failed and shows the reload button, -1 means any other failure and shows a toast, and -10
	 * means the adapter allows no further query.
	 */
	private static final int WHAT_KEY_DELETE_ADDRESS = 2;
	private static final int WHAT_KEY_LIST_VIEW_PULL_DOWN = 1;
	private static final int WHAT_KEY_LIST_VIEW_AUTO_LOAD = 3;
	private static final int WHAT_KEY_LIST_VIEW_PULL_UP = 4;

	private static final int WHAT_KEY_FIRST_LOAD = 5;
	private LinearLayout mAddLayout;

	/**
	 * Covers the list until the first load succeeds; a -3 message turns it into a failure screen
	 * with a reload button.
	 */
	private LinearLayout mLoadingLayout;
	private ImageView mLoadingImageView;
	private TextView mLoadingTextZhTextView;
	private TextView mLoadingTextEnglishTextView;
	private Button mReloadButton;

	/**
	 * Shown only while a delete runs; it is dismissed on the delete result, on -1, in the
	 * handler's catch block, and in onDestroyView.
	 */
	private AppLoadingDataDialog loadingDataDialog;

	private MyHandler mHandler;

	private UserDeliveryAddressAdapter.OperateAddress mOperateAddress;

	private RefreshDataCallBack mRefreshDataCallBack;

	public static UserDeliveryAddressList newInstance() {
		return new UserDeliveryAddressList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both callbacks are created here, before onCreateView, because initListView hands them to
		// the adapter's constructor.
		mOperateAddress = new OperateUserAddress();
		mRefreshDataCallBack = new ListViewAutoLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.activity_delivery_address_manage,
				container, false);
		try {
			// The order matters: mAppContext must be set before initListView reads the
			// create-order flag, and mHandler and the views must exist before firstLoad posts to
			// them.
			mAppContext = AppContext.getAppContext();
			loadingDataDialog = AppLoadingDataDialog.newInstance(getActivity());
			isLoading = false;
			mHandler = new MyHandler(this);
			initComponent(view);
			initListView(inflater, view);
			firstLoad();

		} catch (Exception e) {

			// Any setup failure is uploaded under KEY_32014, the toast shows the string
			// uploadException returns, and the host activity is closed.
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(
					ErrorInfo.KEY_32014, e));
			this.getActivity().finish();
		}
		return view;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mpageName);

		// Reloads page 1 when the app context reports a changed address, then clears the flag so
		// later resumes do not reload again.
		if (mAppContext.getIsUpdateAddress()) {
			firstLoad();
			mAppContext.setIsUpdateAddress(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A delete can still have the dialog open when the view is torn down, so it is dismissed
		// here.
		if (loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
		}
	}

	private void initComponent(View view) {

		mAddLayout = (LinearLayout) view
				.findViewById(R.id.delivery_address_list_add_linearlayout);
		mAddLayout.setOnClickListener(new AddNewAddressOnClickListener());

		mLoadingLayout = (LinearLayout) view
				.findViewById(R.id.delivery_address_list_loading_layout);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingImageView = (ImageView) view
				.findViewById(R.id.delivery_address_list_loading_imageview);
		mLoadingTextZhTextView = (TextView) view
				.findViewById(R.id.delivery_address_list_loading_zh_textview);
		mLoadingTextEnglishTextView = (TextView) view
				.findViewById(R.id.delivery_address_list_loading_english_textview);
		mReloadButton = (Button) view
				.findViewById(R.id.delivery_address_list_loading_reload_button);
		// The reload button is visible only after a -3 failure; firstLoad hides it again.
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLoad();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initListView(LayoutInflater inflater, View view) {
		listview = (PullToRefreshListView) view
				.findViewById(R.id.delivery_address_manage_addresslist_listview);

		// Inflated without a parent, hence the lint suppression; the pull-to-refresh list shows it
		// whenever the adapter is empty.
		View emptyView = inflater.inflate(
				R.layout.listview_empty_address_list, null);
		listview.setEmptyView(emptyView);
		listview.setOnRefreshListener(new OnRefreshAddressListener());
		// BOTH enables the header gesture (onPullDownToRefresh) and the footer gesture
		// (onPullUpToRefresh).
		listview.setMode(PullToRefreshBase.Mode.BOTH);

		listview.setOnRefreshListener(new OnRefreshAddressListener());
		// The proxy for (true, false) holds the header labels and the one for (false, true) holds
		// the footer labels.
		ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("努力加载中");// 刷新时
		startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

		// 设置上拉刷新文本
		ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("努力加载中");// 刷新时
		endLabels.setReleaseLabel("放开刷新");// 上拉达到一定距离时，显示的提示

		mAdapter = new UserDeliveryAddressAdapter(getActivity(), mOperateAddress,
				mAppContext.isExistCreateOrderMode(),
				listview.getRefreshableView(), mRefreshDataCallBack);
		listview.setAdapter(mAdapter);

	}

	/**
	 * 自动加载下一页
	 */
	private class ListViewAutoLoad implements RefreshDataCallBack {
		/**
		 * The page number assumes ten addresses per page and uses integer division. For example,
		 * 20 loaded items give 20/10+1 = 3, and 25 items also give 3. isLoading is set on the main
		 * thread before the thread starts, so a repeat call is ignored until the handler resets
		 * it.
		 */
		public void refreshData(final int position) {
			try {
				if (isLoading == false && mAdapter.isCanQuery()) {
					final int pageNo = (mAdapter.getCount() / 10) + 1;
					isLoading = true;
					new Thread(new Runnable() {
						public void run() {
							Message msg = mHandler.obtainMessage();
							try {
								Boolean isRefresh = true;
								// isCanQuery is checked again on the worker thread. If it has
								// turned false, -10 is posted; no case matches it, so only the
								// handler's refresh-complete and flag reset run.
								if (mAdapter.isCanQuery()) {
									UserAddressList userAddressList = UserClient
											.getUserAddresses(pageNo, isRefresh);
									// A null response or list is replaced with an empty one, so
									// the filter below and the handler always receive a list.
									if (userAddressList == null) {
										userAddressList = new UserAddressList();
									}
									if (userAddressList.getUserAddresslist() == null) {
										userAddressList.setUserAddresslist(new ArrayList<UserAddress>());
									}
									// The fetched list is replaced by what removeUserAddressReat
									// returns for the adapter's getTotal() and that list. If the
									// result is not an ArrayList, the cast throws and the failure
									// ends up as -1 with KEY_32002.
									userAddressList.setUserAddresslist((ArrayList<UserAddress>) UserAddress
											.removeUserAddressReat(
													mAdapter.getTotal(),
													userAddressList
															.getUserAddresslist()));
									msg.what = WHAT_KEY_LIST_VIEW_AUTO_LOAD;
									msg.obj = userAddressList;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(-10);
								}
							} catch (BaseException e) {
								msg.what = -1;
								msg.obj = e;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_32002, e);
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			} catch (Exception e) {
				// Reached only if starting the request fails. No message will arrive, so the
				// refresh indicator and isLoading are reset here directly.
				mAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				isLoading = false;
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(
								ErrorInfo.KEY_32001, e));
			}
		}
	}

	/**
	 * 首次加载
	 */

	private void firstLoad() {
		try {
			// Puts the loading layout back into its in-progress state, which also covers a retry
			// from the reload button. Unlike the other loaders, it does not check isLoading first.
			mLoadingImageView
					.setImageResource(R.drawable.loading_data_to_other_loading);
			mLoadingTextZhTextView.setText("正在努力加载");
			mLoadingTextEnglishTextView.setVisibility(View.VISIBLE);
			mReloadButton.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					try {
						isLoading = true;
						UserAddressList userAddressList = UserClient
								.getUserAddresses(1, true);
						if (userAddressList == null) {
							userAddressList = new UserAddressList();
						}
						if (userAddressList.getUserAddresslist() == null) {
							userAddressList.setUserAddresslist(new ArrayList<UserAddress>());
						}
						// First-load results and failures use their own codes (WHAT_KEY_FIRST_LOAD
						// and -3), so only this path touches the loading layout.
						msg.what = WHAT_KEY_FIRST_LOAD;
						msg.obj = userAddressList;
						mHandler.sendMessage(msg);
					} catch (BaseException e) {
						msg.what = -3;
						msg.obj = e;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						msg.what = -3;
						msg.obj = AndRunException.newInstance(
								ErrorInfo.KEY_32011, e);
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception e) {
			// A failure to start is only uploaded; no toast is shown and the layout keeps its
			// loading state.
			BaseException.uploadException(ErrorInfo.KEY_32010, e);

		}
	}

	/**
	 * 下拉刷新与上拉加载
	 */

	private class OnRefreshAddressListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		public void onPullDownToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			try {
				if (isLoading == false) {
					// The header label shows the total count from the last response, only when
					// that count is positive.
					if (mAdapter.getDBCount() > 0) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"总计" + mAdapter.getDBCount() + "个地址");
					}
					new Thread(new Runnable() {
						public void run() {
							Message msg = mHandler.obtainMessage();
							try {
								isLoading = true;
								UserAddressList userAddressList = UserClient
										.getUserAddresses(1, true);
								if (userAddressList == null) {
									userAddressList = new UserAddressList();
								}
								if (userAddressList.getUserAddresslist() == null) {
									userAddressList.setUserAddresslist(new ArrayList<UserAddress>());
								}
								msg.what = WHAT_KEY_LIST_VIEW_PULL_DOWN;
								msg.obj = userAddressList;
								mHandler.sendMessage(msg);
							} catch (BaseException e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_32005, e);
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			} catch (Exception e) {
				mAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				isLoading = false;
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(
								ErrorInfo.KEY_32005, e));
			}
		}

		/**
		 * 上拉刷新
		 */
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			try {
				if (isLoading == false) {
					// Same ten-per-page calculation as auto-load, computed on the main thread
					// before the worker starts.
					final int pageNo = (mAdapter.getCount() / 10) + 1;
					isLoading = true;
					new Thread(new Runnable() {
						public void run() {
							Message msg = mHandler.obtainMessage();
							try {
								Boolean isRefresh = true;

								// When the adapter allows no further query, -10 is posted. The
								// handler then only stops the footer spinner and clears isLoading.
								if (mAdapter.isCanQuery() == false) {
									mHandler.sendEmptyMessage(-10);
								} else {
									UserAddressList userAddressList = UserClient
											.getUserAddresses(pageNo, isRefresh);
									if (userAddressList == null) {
										userAddressList = new UserAddressList();
									}
									if (userAddressList.getUserAddresslist() == null) {
										userAddressList.setUserAddresslist(new ArrayList<UserAddress>());
									}
									userAddressList.setUserAddresslist((ArrayList<UserAddress>) UserAddress
											.removeUserAddressReat(
													mAdapter.getTotal(),
													userAddressList
															.getUserAddresslist()));
									// Appended by the handler just like auto-load; both paths
									// share the same filtering.
									msg.what = WHAT_KEY_LIST_VIEW_PULL_UP;
									msg.obj = userAddressList;
									mHandler.sendMessage(msg);
								}
							} catch (BaseException e) {
								msg.what = -1;
								msg.obj = e;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								msg.what = -1;
								msg.obj = AndRunException.newInstance(
										ErrorInfo.KEY_32004, e);
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			} catch (Exception e) {
				mAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				isLoading = false;
				UIHelper.ToastMessage(getActivity(),
						BaseException.uploadException(
								ErrorInfo.KEY_32003, e));
			}
		}
	}

	/**
	 * Opens DetailActivity in address mode with an empty UserAddress, using the same bundle keys
	 * as edit.
	 */
	private class AddNewAddressOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("DETAIL_INFO_TYPE",
					ConstantHelper.DetailFragmentType.address.toString());
			bundle.putSerializable("DETAIL_INFO", new UserAddress());
			UIHelper.startNewActivity(getActivity(), DetailActivity.class,
					bundle, ConstantHelper.StartActivityAnim.def);
		}
	}

	@SuppressLint("handlerleak")
	private class MyHandler extends Handler {
		private WeakReference<UserDeliveryAddressList> owner;

		public MyHandler(UserDeliveryAddressList fragment) {
			owner = new WeakReference<UserDeliveryAddressList>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			UserDeliveryAddressList fragment = owner.get();
			if (fragment != null) {
				try {
					switch (msg.what) {
					case -3:
						// Comes only from firstLoad. It leaves the loading layout visible, now in
						// its failure state.
						BaseException fe = (BaseException) msg.obj;
						UIHelper.ToastMessage(getActivity(),
								fe.getErrorMessage());
						mLoadingImageView
								.setImageResource(R.drawable.loading_data_to_other_faile);
						mLoadingTextZhTextView.setText("啊哦，加载失败，请重新加载");
						mLoadingTextEnglishTextView.setVisibility(View.GONE);
						mReloadButton.setVisibility(View.VISIBLE);
						break;
					case -1:
						// Delete failures also use -1, so the delete dialog is closed here as
						// well.
						BaseException bException = (BaseException) msg.obj;
						UIHelper.ToastMessage(getActivity(),
								bException.getErrorMessage());
						if (loadingDataDialog.isShowing()) {
							loadingDataDialog.dismiss();
						}
						break;
					case WHAT_KEY_FIRST_LOAD:
						// An empty first page leaves the adapter data unchanged; the loading
						// layout is hidden either way. The DB count becomes 0 when the response or
						// its totalCount is null.
						UserAddressList firstLoad = (UserAddressList) msg.obj;
						if (firstLoad != null
								&& firstLoad.getUserAddresslist() != null
								&& firstLoad.getUserAddresslist().size() > 0) {
							mAdapter.updateListData(firstLoad
									.getUserAddresslist());
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.setDBCount(firstLoad == null
								|| firstLoad.getTotalCount() == null ? 0
								: firstLoad.getTotalCount());
						mLoadingLayout.setVisibility(View.GONE);
						break;
					case WHAT_KEY_LIST_VIEW_PULL_DOWN:
						// Unlike first load, an empty list still replaces the data, so the list
						// clears when the server returns no addresses.
						UserAddressList firstPage = (UserAddressList) msg.obj;
						if (firstPage != null
								&& firstPage.getUserAddresslist() != null) {
							mAdapter.updateListData(firstPage
									.getUserAddresslist());
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.setDBCount(firstPage == null
								|| firstPage.getTotalCount() == null ? 0
								: firstPage.getTotalCount());
						break;
					case WHAT_KEY_LIST_VIEW_AUTO_LOAD:
						// Non-empty pages are appended, and the DB count is always overwritten
						// from the latest response.
						UserAddressList autoLoad = (UserAddressList) msg.obj;
						if (autoLoad != null
								&& autoLoad.getUserAddresslist() != null
								&& autoLoad.getUserAddresslist().size() > 0) {
							mAdapter.addData(autoLoad.getUserAddresslist());
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.setDBCount(autoLoad == null
								|| autoLoad.getTotalCount() == null ? 0
								: autoLoad.getTotalCount());
						break;
					case WHAT_KEY_DELETE_ADDRESS:
						// msg.obj is a boxed Integer: either the deleted position, or -1 on
						// failure. It is read back through toString and parseInt.
						int deleteResult = Integer.parseInt(msg.obj.toString());
						if (deleteResult >= 0) {
							mAdapter.removeItem(deleteResult);
							mAdapter.notifyDataSetChanged();
							UIHelper.ToastMessage(getActivity(), "删除成功");
						} else {
							UIHelper.ToastMessage(getActivity(), "删除失败");
						}
						if (loadingDataDialog.isShowing()) {
							loadingDataDialog.dismiss();
						}
						break;

					case WHAT_KEY_LIST_VIEW_PULL_UP:
						// Same handling as auto-load: non-empty pages are appended and the DB
						// count is refreshed.
						UserAddressList nextPage = (UserAddressList) msg.obj;
						if (nextPage != null
								&& nextPage.getUserAddresslist() != null
								&& nextPage.getUserAddresslist().size() > 0) {
							mAdapter.addData(nextPage.getUserAddresslist());
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.setDBCount(nextPage == null
								|| nextPage.getTotalCount() == null ? 0
								: nextPage.getTotalCount());
						break;
					}
					// Runs after every code, including -10 and the delete result, so any pending
					// pull gesture finishes and new loads are allowed again.
					if (listview.isRefreshing()) {
						listview.onRefreshComplete();
					}
					isLoading = false;
				} catch (Exception e) {

					if (listview.isRefreshing()) {
						listview.onRefreshComplete();
					}
					if (loadingDataDialog.isShowing()) {
						loadingDataDialog.dismiss();
					}
					isLoading = false;
					BaseException.uploadException(
							ErrorInfo.KEY_32012, e);

				}
			}
		}
	}

	private class OperateUserAddress implements UserDeliveryAddressAdapter.OperateAddress {

		public void delelte(final int position) {
			// Shows the dialog only if it is not already up. getItemId(position) is sent as the
			// address to delete, and the position itself is posted back on success.
			if (loadingDataDialog.isShowing() == false) {
				loadingDataDialog.show();
				loadingDataDialog.setText("删除中");
			}
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					try {
						boolean result = UserClient.deleteUserAddress(mAdapter
								.getItemId(position));
						msg.what = WHAT_KEY_DELETE_ADDRESS;
						msg.obj = result ? position : -1;
					} catch (BaseException e) {
						msg.what = -1;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = AndRunException.newInstance(
								ErrorInfo.KEY_32009, e);
					}
					// A single send after the try block covers success and both failure codes.
					mHandler.sendMessage(msg);
				}
			}).start();
		}

		/**
		 * Opens DetailActivity in address mode with the UserAddress at that position.
		 */
		public void edit(final int position) {
			Bundle bundle = new Bundle();
			bundle.putString("DETAIL_INFO_TYPE",
					ConstantHelper.DetailFragmentType.address.toString());
			bundle.putSerializable("DETAIL_INFO",
					(UserAddress) mAdapter.getItem(position));
			UIHelper.startNewActivity(getActivity(), DetailActivity.class,
					bundle, ConstantHelper.StartActivityAnim.def);
		}

		public void select(View view, int position) {
			// Does nothing outside create-order mode. Otherwise it shows the given view, stores
			// the chosen address in the app context's CreateOrderMode, writes that object back,
			// and opens OrderConfirmActivity without a bundle.
			if (mAppContext.isExistCreateOrderMode()) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				CreateOrderMode mCreateOrderMode = mAppContext
						.getCreateOrderMode();

				mCreateOrderMode.setAddress((UserAddress) mAdapter
						.getItem(position));
				mAppContext.setCreateOrderMode(mCreateOrderMode);
				UIHelper.startNewActivity(getActivity(),
						OrderConfirmActivity.class, null,
						ConstantHelper.StartActivityAnim.two);
			}
		}

	}
}
