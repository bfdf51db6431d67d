/*
 * Shows a paged list of invite records with a header of totals and loads each page off the main
 * thread. An initial load of page 1 starts when the view is built; a pull-down reloads page 1 and
 * a pull-up asks for the next page. Each load runs as a LoadInviteRecordsThread on a single-thread
 * executor and reports back through LoadInviteRecordsHandler, which updates the header, merges the
 * records according to curRefreshType and ends the refresh. The isLoading flag, set by the pull
 * path and cleared by the handler, makes further pulls do nothing until the previous result has
 * been handled.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.InviteRecordAdapter;
import com.obreto.netops.app.common.ConstantHelper.RefreshType;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.InviteRecordList;
import com.obreto.netops.app.thread.LoadInviteRecordsThread;
import com.obreto.netops.app.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InviteRecordFragment extends SherlockFragment {
	
	/**
	 * Page name reported to MobclickAgent when the page starts in onResume and ends in onPause.
	 */
	private final String mpageName = "InviteRecordFragment";
	private LoadingView loadingView;
	private LinearLayout emptyRecord;
	private AppContext mAppContext;
	private InviteRecordAdapter recordAdapter;
	private LayoutInflater inflater;
	private TextView inviteCount;
	private TextView inviteAmount;
	private TextView satisfyCount;
	private PullToRefreshListView pullListView;
	/**
	 * Set only when a pull starts a load and cleared on every handler path, so the pull listener
	 * ignores gestures in between.
	 */
	private Boolean isLoading = false;
	private ExecutorService threadPool;
	/**
	 * Tells the handler whether a result replaces the adapter data (PULL_DOWN) or is appended
	 * (PULL_UP).
	 */
	private RefreshType curRefreshType;
	private InviteRecordList inviteRecordList;
	private LoadInviteRecordsHandler mLoadInviteRecordsHandler;

	/**
	 * Public so the framework can recreate the fragment after a process restart, which needs a
	 * public no-argument constructor. Callers should use newInstance.
	 */
	public InviteRecordFragment() {
	}

	public static InviteRecordFragment newInstance(){
		final InviteRecordFragment fragment = new InviteRecordFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.mAppContext = AppContext.getAppContext();
		this.recordAdapter = new InviteRecordAdapter(getActivity());
		// The handler is built on the thread calling onCreate, so handleMessage runs there and may
		// touch views.
		this.mLoadInviteRecordsHandler = new LoadInviteRecordsHandler(new WeakReference<InviteRecordFragment>(this));
		this.inflater = LayoutInflater.from(getActivity());
		// One worker thread runs loads one at a time, in the order they were submitted.
		this.threadPool = Executors.newSingleThreadExecutor();
		// Starts as PULL_DOWN so the first load, started from onCreateView, goes through
		// pullDownRefreshData.
		this.curRefreshType = RefreshType.PULL_DOWN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View recordView = inflater.inflate(R.layout.invite_records, container, false);		
		this.loadingView = (LoadingView) recordView.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		this.emptyRecord = (LinearLayout) recordView.findViewById(R.id.empty_record);			
		// Returning true makes the empty-record panel consume every touch instead of passing it to
		// the views beneath.
		emptyRecord.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}			
		});
		this.pullListView = (PullToRefreshListView) recordView.findViewById(R.id.invite_record_listview);					
		// BOTH enables the header gesture (reload) and the footer gesture (next page).
		pullListView.setMode(Mode.BOTH);

		// The proxy for the start side only sets the labels of the pull-down header; the next
		// proxy sets the pull-up footer's.
		ILoadingLayout startLayout = pullListView.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("下拉刷新");
		startLayout.setRefreshingLabel("努力加载中");
		startLayout.setReleaseLabel("松开刷新");			
		ILoadingLayout endLayout = pullListView.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("上拉加载");
		endLayout.setRefreshingLabel("努力加载中");
		endLayout.setReleaseLabel("松开刷新");

		final ListView listView = pullListView.getRefreshableView();				
		final View recordHeader = inflater.inflate(R.layout.invite_record_header, null);			
		this.inviteCount = (TextView) recordHeader.findViewById(R.id.invite_count);
		this.inviteAmount = (TextView) recordHeader.findViewById(R.id.invite_amount);						
		final View recordFooter = inflater.inflate(R.layout.invite_record_footer, null);	
		this.satisfyCount = (TextView) recordFooter.findViewById(R.id.invite_satisfy_count);		
		final View emptyView = inflater.inflate(R.layout.empty_list, null);
		listView.setEmptyView(emptyView);
		// Header and footer are added to the inner ListView before setAdapter, so they wrap the
		// adapter rows.
		listView.addHeaderView(recordHeader);
		listView.addFooterView(recordFooter);
		pullListView.setAdapter(recordAdapter);
		pullListView.setOnRefreshListener(new OnDropListener());
		// Loads page 1 straight away without setting isLoading.
		threadPool.execute(new LoadInviteRecordsThread(mLoadInviteRecordsHandler, 1));			
		return recordView;		
	}
	
	private void pullToRefreshRecordData(int pageNo) {
		try {
			// When pulling up and the adapter reports no further page, no load is run; message -1
			// falls to the handler's default case, which only ends the refresh and clears
			// isLoading.
			if (curRefreshType == RefreshType.PULL_UP && !recordAdapter.hasNext()) {
				Message msg = mLoadInviteRecordsHandler.obtainMessage();
				msg.what = -1;
				mLoadInviteRecordsHandler.sendMessage(msg);
			} else {															
				// Set before the task is queued so a second pull arriving meanwhile is ignored.
				isLoading = true;			
				threadPool.execute(new LoadInviteRecordsThread(mLoadInviteRecordsHandler,
						pageNo));				
			}
		} catch (Exception e) {						
			// Any failure while starting a load is reported under KEY_25201 instead of being
			// thrown to the caller.
			BaseException.uploadException(ErrorInfo.KEY_25201, e);				
		}
	}
	
	/**
	 * Both callbacks do nothing while isLoading is true, so a gesture during a load starts
	 * nothing.
	 */
	private class OnDropListener implements OnRefreshListener2<ListView> {				
		private int pageNo;
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if (!isLoading) {								
				pageNo = 1;
				curRefreshType = RefreshType.PULL_DOWN;
				pullToRefreshRecordData(pageNo);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isLoading) {				
				// Treats pages as ten records each: with 25 records loaded, 25 / 10 + 1 = 3 is
				// requested.
				pageNo = (recordAdapter.getCount() / 10) + 1;
				curRefreshType = RefreshType.PULL_UP;
				pullToRefreshRecordData(pageNo);
			}						
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mpageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
	}	

	@SuppressLint("HandlerLeak")
	private class LoadInviteRecordsHandler extends Handler {
		/**
		 * The fragment is reached through this reference, and a message is ignored once get()
		 * returns null.
		 */
		private WeakReference<InviteRecordFragment> weakReference;
		
		protected LoadInviteRecordsHandler(WeakReference<InviteRecordFragment> weakReference ){
			this.weakReference = weakReference;
		}

		// what 32: records loaded, what 33: loading failed
		@Override
		public void handleMessage(Message msg) {
            try {
            	InviteRecordFragment refFragment = weakReference.get();
            	if(refFragment==null)
            		return;

            	// Because of the else-if, at most one kind of queued message is dropped: pending
            	// 32s if any, otherwise pending 33s.
            	if(refFragment.mLoadInviteRecordsHandler.hasMessages(32)){
            		refFragment.mLoadInviteRecordsHandler.removeMessages(32);
            	}else if(refFragment.mLoadInviteRecordsHandler.hasMessages(33)){
            		refFragment.mLoadInviteRecordsHandler.removeMessages(33);
            	}

            	// The full-screen loading view is hidden after the first message of any kind.
            	if (loadingView.getVisibility() == View.VISIBLE) {               
            		loadingView.setVisibility(View.GONE);
				}

            	switch (msg.what) {
            	case 32: {
            		Bundle arg = msg.getData();
            		if (arg != null) {
            			if (arg
            					.containsKey("com.obreto.netops.app.ui.fragment.InviteRecordFragment.LOAD_INVITE_RECORD_KEY")) {
            				// The record list arrives as a Serializable in the message Bundle
            				// under this key; a missing key or null list leaves the view
            				// unchanged.
            				InviteRecordList records = (InviteRecordList) arg
            						.getSerializable("com.obreto.netops.app.ui.fragment.InviteRecordFragment.LOAD_INVITE_RECORD_KEY");
            				if (records != null) {          					
            					// Header totals are updated on every successful load, whether the
            					// records replace the list or are appended.
            					inviteCount.setText(String.valueOf(records.getTotalCount()));
            					inviteAmount.setText(String.valueOf(records.getTotalAmount()));                    						
            					switch (curRefreshType) {
            					case PULL_DOWN:            						
            						recordAdapter
            								.pullDownRefreshData(records);
            						break;

            					case PULL_UP:            						
            						recordAdapter.pullUpRefreshData(records);
            						break;

            					default:
            						break;
            					}
            					// Total count is set after the records are merged, then the list
            					// is redrawn.
            					recordAdapter.setTotalCount(records.getTotalCount());
            					recordAdapter.notifyDataSetChanged();           					            				
            				}
            			}
            		}
            	}
            		break;
            	case 33: {
            		// Message 33 carries the BaseException in obj, and its message is shown as a
            		// toast.
            		BaseException ex = (BaseException)msg.obj;
            		UIHelper.ToastMessage(getActivity(), ex
            				.getErrorMessage());
            	}
            		break;
            	default:
            		break;
            	}

            	// Runs for every message code, including -1 and 33, so the pull indicator stops
            	// and pulls are accepted again.
            	if (pullListView.isRefreshing()) {
            		pullListView.onRefreshComplete(); 
            	}
            	isLoading = false;           	
            } catch (Exception e) {
            	if (pullListView.isRefreshing()) {            		
            		pullListView.onRefreshComplete(); 
            	}
            	isLoading = false;            	
            	UIHelper.ToastMessage(getActivity(), BaseException.uploadException(
            			ErrorInfo.KEY_25202, e));
            	return;
            } finally {         
				// The finally block runs on every path, including both returns, and shows the
				// touch-consuming empty panel when the adapter holds no records.
				if(recordAdapter.getCount() <= 0)
					emptyRecord.setVisibility(View.VISIBLE);
				}   	
		}
	}
}
