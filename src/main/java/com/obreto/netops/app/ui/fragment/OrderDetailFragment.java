/*
 * Shows one order's details: status-dependent action buttons, countdown timers, a two-page pager
 * of child fragments, a share-coupon popup, and a payment flow. Every server call runs on a new
 * background thread and posts one or more Messages to MyHandler. On the main thread, MyHandler
 * stores the result in mShopTrade, and LoadComData redraws the layouts from it. mShopTrade,
 * isLoading and loadingDataDialog are shared by the threads, the listeners and the handler.
 * newInstance must supply the UserTrade before onCreateView runs. The first successful load builds
 * the pager and the popup before LoadComData reads them.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.alipay.AlipayHelper;
import com.obreto.netops.app.alipay.AlipayHelper.PayResultCallBack;
import com.obreto.netops.app.common.ApiVersionHelper;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper.AppPayResult;
import com.obreto.netops.app.common.ConstantHelper.PayType;
import com.obreto.netops.app.common.ConstantHelper.TradeStatus;
import com.obreto.netops.app.common.ConstantHelper.TradeStatusUpdateType;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.SystemHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.common.UmengHelper.EventTypeId;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.MobilePay;
import com.obreto.netops.app.logic.ShopTradeClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.ShopTrade;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.widget.AppAlertDialog;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.obreto.netops.app.widget.TimerTextView;
import com.obreto.netops.app.wxapi.WeiXinHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderDetailFragment extends SherlockFragment implements PayResultCallBack{
	
    /**
     * The switch row has two layouts, each with its own left and right buttons; which layout is
     * visible shows which pager tab is selected.
     */
    private LinearLayout mSwitchLayout;
    private LinearLayout mSwitchRightCheckedLayout;
    private Button mSwitchLeftButton;
    private Button mSwitchRightButton;
    private LinearLayout mSwitchLeftCheckedLayout;
    private Button mSwitchLeftExtraButton;
    private Button mSwitchRightExtraButton;
    
    /**
     * Only created, as an AlipayHelper, when a confirmed action is for an order whose pay type
     * maps to PAY_ONLINE_ALIPAY. doPayResult's CHECK branch then reuses it.
     */
    private MobilePay payHelper;
    
    private ViewPager mViewPager;
    private LinearLayout mOrderOperateLayout;
    private LinearLayout mOperateLayout;
    private TimerTextView mTimeTextView;
    private LinearLayout mCancelLayout;
    private LinearLayout mOkLayout;
    private Button mCancelButton;
    private ImageView mCancelImageView;
    private Button mOkButton;
    private ImageView mOkImageView;
    private LinearLayout mUnTimerLayout;
    private LinearLayout mUnTimerCancelLayout;
    private Button mUnTimerCancelButton;
    private ImageView mUnTimerCancelImageView;
    private LinearLayout mUnTimerOkLayout;
    private Button mUnTimerOkButton;
    private ImageView mUnTimerOkImageView;
    private LinearLayout mTimerLayout;
    private TimerTextView mTimerTimeTextView;
    private LinearLayout mShareLayout;
    private ImageView mShareImageView;
    private PopupWindow mainPopupWindow;
    private View parent;
    /**
     * Height handed to each child fragment. LoadComData recomputes it after every visibility
     * change, because the operate row's height depends on which rows are showing.
     */
    private int viewpagerHeight;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImageView;
    private Button mReloadButton;
    private TextView mLoadingTextZhTextView;
    private TextView mLoadingTextEnglishTextView;
    
    /* 分享 */
    private WeiXinHelper weiXinHelper;
    
    /**
     * Built by initViewPager on the first successful load. LoadComData calls notifyDataSetChanged
     * on it, so it must exist before any later render.
     */
    private OrderDetailFragmentPagerAdapter pagerAdapter;
    /**
     * Supplied by newInstance. Its tid and visitor id are needed only for the first fetch; later
     * fetches use mShopTrade's ids.
     */
    private UserTrade mUserTrade;
    /**
     * Current order, replaced on the main thread by each handler result or child-fragment
     * callback. Worker threads and click listeners read it for ids, pay type and share texts.
     */
    private ShopTrade mShopTrade;
    private AppContext mAppContext;
    private AppLoadingDataDialog loadingDataDialog;
    
    /* 通过判断订单状态 和 payType 来显示分享领取红包图标*/
    private boolean isComeFromConfirm;
    private AppAlertDialog mDialog;
    
    /**
     * Created after the views exist and before autoLoad starts, because every worker thread posts
     * its result through it.
     */
    private MyHandler mHandler;
    /**
     * Set to true when autoLoad starts and cleared after the handler processes any message.
     * callSeller refuses to act while it is true.
     */
    private Boolean isLoading;

    /**
     * Public key strings. This class itself receives the order and the action bar height through
     * newInstance parameters.
     */
    public static final String TAG_UserTrade = "com.obreto.netops.app.ui.fragment.OrderDetailFragment_UserTrade";
    public static final String TAG_ActionbarHeight = "com.obreto.netops.app.ui.fragment.OrderDetailFragment_TAG_ActionbarHeight";
    /**
     * Subtracted in initViewPagerHeight, together with the status bar and the measured rows, from
     * the screen height.
     */
    private  int actionbarHeight;
    /**
     * Message codes used with MyHandler. Results and failures from worker threads, loading-text
     * updates, the delayed coupon check and popup dismissal are all routed through these values.
     */
    private static final int WHAT_LOAD_SHOP_TRADE = 1;
    private static final int WHAT_COMMON_FAIL = -1;
    private static final int WHAT_TRAD_AUTO_LOAD = 6;
    private static final int WHAT_TRAD_AUTO_LOAD_FAIL = 7;
	private static final int WHAT_SHOW_COUPON = 4;
    private static final int WHAT_DISMISS_POPWINDOW = 8;
    private static final int WHAT_UPDATE_LOADING_TEXT = 3;
    private static final int WHAT_SHOP_TRADE_UPDATE = 2;
	/**
	 * A resource id reused as the key for View.setTag(int, Object). The tag holds a
	 * TradeStatusUpdateType name, which StateOperateOnClickListener turns back into the enum with
	 * valueOf.
	 */
	private static final int BUTTON_TAG_KEY = R.id.order_detail_pager;
    
    /**
     * Stores both values directly in fields, not in an arguments Bundle. A fragment instance made
     * without this factory has a null mUserTrade, and onCreateView then finishes the activity.
     */
    public static OrderDetailFragment newInstance(UserTrade mUserTrade, int actionbarHeight){
    	OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
    	orderDetailFragment.mUserTrade = mUserTrade;
    	orderDetailFragment.actionbarHeight = actionbarHeight;
    	return orderDetailFragment;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppContext.showLog("OrderDetailFragment onCreate");
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
    	AppContext.showLog("OrderDetailFragment onCreateView");
    	Bundle bundle;
    	View view = inflater.inflate(R.layout.activity_order_detail, container, false);
    	parent = view;
    	
    	try {
    		// The extras come from the hosting activity's intent, not from fragment arguments.
    		bundle = getActivity().getIntent().getExtras();
    		// Without a tid and visitor id no fetch is possible, so the host activity is closed
    		// and the bare view is returned.
    		if (mUserTrade == null || mUserTrade.getTid() == null || mUserTrade.getVisitorId() == null) {
    			AppContext.showLog("OrderDetailFragment onCreateView mUserTrade error");
    			getActivity().finish();
    			return view;
    		}
    		
    		isLoading = false;
    		mAppContext = AppContext.getAppContext();
	        loadingDataDialog = AppLoadingDataDialog.newInstance(getActivity());
	        // A missing key is treated as false, so only an explicit extra set to true enables the
	        // confirm-page coupon rules.
	        if (bundle != null && bundle.containsKey("COME_FROM_ORDERCONFIRM")) {
	        	isComeFromConfirm = bundle.getBoolean("COME_FROM_ORDERCONFIRM");
	        } else {
	        	isComeFromConfirm = false;
	        }
	        
	        AppContext.showLog("OrderDetailFragment onCreateView isComeFromConfirm " + isComeFromConfirm);
	        
    		initLocalComponent(view);
    		mHandler = new MyHandler(this);
    		autoLoad();
		} catch (Exception e) {
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_29011, e));
		}
    	
    	return view;
    }
    
	@Override
	public void onPause() {
		AppContext.showLog("OrderDetailFragment onPause");
		super.onPause();   
		// onPause ends and onResume starts page tracking under the same mpageName, so the calls
		// always come in pairs.
		MobclickAgent.onPageEnd(mpageName);
	}

	@Override
	public void onResume() {
		AppContext.showLog("OrderDetailFragment onResume");
		super.onResume();  
		MobclickAgent.onPageStart(mpageName);
	}

	@Override
	public void onStart() {
		AppContext.showLog("OrderDetailFragment onStart");
		super.onStart();
	}
	
	private final String mpageName = "OrderDetailFragment";
	/**
	 * Looks up and wires every view once per created view. The four state buttons each get their
	 * own StateOperateOnClickListener, and with it their own confirmation dialog. Both countdown
	 * timers trigger a refresh when they finish.
	 */
	private void initLocalComponent(View view) { 
    	// Switch button
	    mSwitchLayout = (LinearLayout) view.findViewById(R.id.switch_layout);
	    
        mSwitchRightCheckedLayout = (LinearLayout) view.findViewById(R.id.order_detail_switch_layout);
	    mSwitchLeftButton = (Button) view.findViewById(R.id.order_detail_swithc_left);
	    mSwitchLeftButton.setOnClickListener(new LeftOnclick());
	    mSwitchRightButton = (Button) view.findViewById(R.id.order_detail_swithc_right_checked);
	    mSwitchRightButton.setOnClickListener(new RightOnclick());

	    mSwitchLeftCheckedLayout = (LinearLayout) view.findViewById(R.id.order_detail_switch_extra_layout);
	    mSwitchLeftExtraButton = (Button) view.findViewById(R.id.order_detail_swithc_left_checked);
	    mSwitchLeftExtraButton.setOnClickListener(new LeftOnclick());
	    mSwitchRightExtraButton = (Button) view.findViewById(R.id.order_detail_swithc_right);
	    mSwitchRightExtraButton.setOnClickListener(new RightOnclick());

	    // view pager
	    mViewPager = (ViewPager) view.findViewById(R.id.order_detail_pager);
	    // state
	    mOrderOperateLayout = (LinearLayout)view.findViewById(R.id.order_detail_operate_layout);
	    mOperateLayout = (LinearLayout)view.findViewById(R.id.order_detail_state_operate_layout);
	    mTimeTextView = (TimerTextView)view.findViewById(R.id.order_detail_time_textview);
	    // 订单状态计时的完成监听，主要完成重新获取订单信息动作
	    mTimeTextView.setTimerFinishListener(new TimerTextView.TimerFinish() {
			@Override
			public void work() {
				refreshShopTrade(true);
			}
		});
	    
	    /* make order */
	    mCancelLayout = (LinearLayout)view.findViewById(R.id.order_detail_cancel_layout);
	    mOkLayout = (LinearLayout)view.findViewById(R.id.order_detail_ok_layout);
	    mCancelButton = (Button)view.findViewById(R.id.order_detail_state_operate_cancel);
	   
	    mCancelButton.setOnClickListener(new StateOperateOnClickListener(this, this));
	    mOkButton = (Button)view.findViewById(R.id.order_detail_state_operate_ok);
	    mOkButton.setOnClickListener(new StateOperateOnClickListener(this, this));
	    mCancelImageView = (ImageView)view.findViewById(R.id.order_detail_cancel_left_image);
	    mOkImageView = (ImageView)view.findViewById(R.id.order_detail_ok_left_image);
	    mUnTimerLayout = (LinearLayout)view.findViewById(R.id.order_detail_state_operate_nutimer_layout);
	    
	    mUnTimerCancelLayout = (LinearLayout)view.findViewById(R.id.order_detail_cancel_nutimer_layout);
	    mUnTimerCancelButton = (Button)view.findViewById(R.id.order_detail_state_operate_cancel_nutimer);
	    mUnTimerCancelButton.setOnClickListener(new StateOperateOnClickListener(this, this));
	    mUnTimerCancelImageView = (ImageView)view.findViewById(R.id.order_detail_cancel_left_image_nutimer);
	    mUnTimerOkLayout = (LinearLayout)view.findViewById(R.id.order_detail_ok_nutimer_nutimer_layout);
	    mUnTimerOkButton = (Button)view.findViewById(R.id.order_detail_state_operate_ok_nutimer);
	    mUnTimerOkButton.setOnClickListener(new StateOperateOnClickListener(this, this));
	    mUnTimerOkImageView = (ImageView)view.findViewById(R.id.order_detail_ok_left_image_nutimer);
	    /* waite pay show layout */
	    mTimerLayout = (LinearLayout)view.findViewById(R.id.order_detail_state_operate_timer_layout);
	    mTimerTimeTextView = (TimerTextView)view.findViewById(R.id.order_detail_time_timer_textview);
	    // 订单状态计时的完成监听，主要完成重新获取订单信息动作
	    mTimerTimeTextView.setTimerFinishListener(new TimerTextView.TimerFinish() {
			@Override
			public void work() {
				refreshShopTrade(true);
			}
		});
	    
	    // share
	    mShareLayout = (LinearLayout)view.findViewById(R.id.order_detail_show_layout);
	    mShareImageView = (ImageView)view.findViewById(R.id.order_detail_share_coupon_imageview); 
	    mShareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

	    // 委托数据加载布局
	    mLoadingLayout = (LinearLayout)view.findViewById(R.id.order_detail_loading_layout);
	    mLoadingImageView = (ImageView)view.findViewById(R.id.order_detail_loading_imageview);
	    mLoadingTextZhTextView = (TextView)view.findViewById(R.id.order_detail_loading_zh_textview);
	    mLoadingTextEnglishTextView = (TextView)view.findViewById(R.id.order_detail_loading_english_textview);
	    mReloadButton = (Button)view.findViewById(R.id.order_detail_loading_reload_button);
	    // Puts the loading overlay back into its in-progress look before calling autoLoad again.
	    // The failure branch in the handler sets the opposite look.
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
	}
    
	/** initialization ViewPager
     */
	private void initViewPager(int defaultPage) {
		ArrayList<String> fragmentTypeList = new ArrayList<String>();
		fragmentTypeList.add("LOG");
		fragmentTypeList.add("DETAIL");
		pagerAdapter = new OrderDetailFragmentPagerAdapter(getChildFragmentManager(), fragmentTypeList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(defaultPage);
		mViewPager.setOnPageChangeListener(new ViewPagerOnPagerChangeListener());
	}
	
	// 很重要：用于加载APP 显示的数
	private void LoadComData(){
		try {
			if (mShopTrade != null) {
				// Lets the trade recompute its dish count and money before any child page displays
				// them.
				mShopTrade.initDishCountAndMoney();
				
				// Enum valueOf throws for a status name the enum lacks. The outer catch then turns
				// that into a toast and skips the rest of the redraw.
				switch (TradeStatus.valueOf(mShopTrade.getStatus())) {
				case WAIT_BUYER_PAY:
					mTimeTextView.setDate(mShopTrade.getCreated());
					// 同步服务器时间 (超过15分钟支付时效) 超过15分钟就不显示               
					if (mTimeTextView.isNeedTime(15L * 60)) {
						mOrderOperateLayout.setVisibility(View.VISIBLE);
						mOperateLayout.setVisibility(View.VISIBLE);
						mUnTimerLayout.setVisibility(View.GONE);
						mTimerLayout.setVisibility(View.GONE);
						mCancelButton.setText("取消订单");
						// The tag tells the shared click listener which action this button
						// performs. Here the cancel button is CANCEL and the ok button is
						// PAY_SUCCESS.
						mCancelButton.setTag(BUTTON_TAG_KEY, TradeStatusUpdateType.CANCEL.toString());
						mOkButton.setText("马上付款");
						mOkButton.setTag(BUTTON_TAG_KEY, TradeStatusUpdateType.PAY_SUCCESS.toString());
						mOkImageView.setImageResource(R.drawable.order_detail_money_v1_1);
						mTimeTextView.setIsShowHour(false);
						mTimeTextView.setTip("距离订单关闭还剩");
						mTimeTextView.beginTime(15L * 60);
					} else {
						mOrderOperateLayout.setVisibility(View.GONE);
						mOperateLayout.setVisibility(View.GONE);
						mTimerLayout.setVisibility(View.GONE);
						mUnTimerLayout.setVisibility(View.GONE);
					}
					mShareLayout.setVisibility(View.GONE);
					break;
				case TRADE_FINISHED:
					mOrderOperateLayout.setVisibility(View.GONE);
					mOperateLayout.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.GONE);
					mUnTimerLayout.setVisibility(View.GONE);
					mShareLayout.setVisibility(View.GONE);
					break;
				case TRADE_CLOSE:
					mOrderOperateLayout.setVisibility(View.GONE);
					mOperateLayout.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.GONE);
					mUnTimerLayout.setVisibility(View.GONE);
					mShareLayout.setVisibility(View.GONE);
					break;
				case WAIT_SELLER_ACCEPT:
					// Compares with intValue on both sides, so the two numeric values are compared
					// rather than two object references. Cash-on-receipt orders time from their
					// creation date; the others time from their pay time.
					if (mShopTrade.getPayType().intValue() == PayType.PAY_RECEIVE.getValue().intValue()) {
						mTimeTextView.setDate(mShopTrade.getCreated());
					} else { 
						mTimeTextView.setDate(mShopTrade.getPayTime());
					}
					// 同步服务器时间（超过15分钟确认时效）
                                        // 超过15分钟就不显示
					if (mTimeTextView.isNeedTime(15L * 60)) {
						mOrderOperateLayout.setVisibility(View.VISIBLE);
						mOperateLayout.setVisibility(View.VISIBLE);
						mUnTimerLayout.setVisibility(View.GONE);
						mTimerLayout.setVisibility(View.GONE);
						// Only the cancel-side button shows while waiting for the seller. Its text
						// depends on the pay type, but its tag is always CANCEL.
						mOkLayout.setVisibility(View.GONE);
						if (mShopTrade.getPayType().intValue() == PayType.PAY_RECEIVE.getValue().intValue()) {
							mCancelButton.setText("取消订单");
						} else {
							mCancelButton.setText("申请退款");
						}
						mCancelButton.setTag(BUTTON_TAG_KEY, TradeStatusUpdateType.CANCEL.toString());
						mTimeTextView.setIsShowHour(false);
						mTimeTextView.setTip("等待食堂接单");
						mTimeTextView.beginTime(15L * 60);
					} else {
						mOrderOperateLayout.setVisibility(View.GONE);
						mOperateLayout.setVisibility(View.GONE);
						mTimerLayout.setVisibility(View.GONE);
						mUnTimerLayout.setVisibility(View.GONE);
					}
					mShareLayout.setVisibility(View.VISIBLE);
					break;
				case WAIT_SELLER_AGREE:
					mOrderOperateLayout.setVisibility(View.GONE);
					mOperateLayout.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.GONE);
					mUnTimerLayout.setVisibility(View.GONE);
					mShareLayout.setVisibility(View.VISIBLE);
					break;
				// Uses the row without a timer. Confirm-goods always shows; refund shows only for
				// pay types other than PAY_RECEIVE.
				case WAIT_BUYER_CONFIRM_GOODS:
					// 显示申请退款和确认收货
					mOrderOperateLayout.setVisibility(View.VISIBLE);
					mOperateLayout.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.GONE);
					mUnTimerLayout.setVisibility(View.VISIBLE);
					mUnTimerOkLayout.setVisibility(View.VISIBLE);
					mUnTimerOkButton.setText("确认收货");
					mUnTimerOkButton.setTag(BUTTON_TAG_KEY, TradeStatusUpdateType.CONFIRM_GOODS.toString());

					mUnTimerOkImageView.setImageResource(R.drawable.order_detail_gou); 
                                        // 货币支付方式不能申请退款
					if (mShopTrade.getPayType().intValue() != PayType.PAY_RECEIVE.getValue().intValue()) { 
						mUnTimerCancelLayout.setVisibility(View.VISIBLE);
						mUnTimerCancelButton.setText("申请退款");
						mUnTimerCancelButton.setTag(BUTTON_TAG_KEY, TradeStatusUpdateType.APPLE_REFUND.toString());
					} else { 
						mUnTimerCancelLayout.setVisibility(View.GONE);
					}
					mShareLayout.setVisibility(View.VISIBLE);
					break;
				case WAIT_PAY_CALLBACK:
					mOrderOperateLayout.setVisibility(View.GONE);
					mOperateLayout.setVisibility(View.GONE);
					mTimerLayout.setVisibility(View.GONE);
					mUnTimerLayout.setVisibility(View.GONE);
					mShareLayout.setVisibility(View.GONE);
					break;
				// Statuses not listed leave every layout as it was from the previous render.
				default:
					break;
				}
				
				// Measured after the visibility changes above. notifyDataSetChanged, with
				// getItemPosition returning POSITION_NONE, then rebuilds both pages with the new
				// height and trade.
				viewpagerHeight = initViewPagerHeight();
				pagerAdapter.notifyDataSetChanged();
				
				// 如果此单需要展示分享领取红包
				if (mShopTrade.getIsShowCoupon()) {
					showPopupWindow();
				}
			} 
		} catch (Exception e) {
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_29008, e));
		}
	}
	
	/**
	 * Pager height is the screen height minus the switch row, the operate row, the status bar and
	 * the action bar. Example: 1920 - 120 - 150 - 75 - 168 = 1407 pixels. measure(0, 0) is an
	 * unspecified measure spec, so each layout reports its natural height.
	 */
	private int initViewPagerHeight() {
		mSwitchLayout.measure(0,0);
		int switchHeight = mSwitchLayout.getMeasuredHeight();
		// Negative measured heights are clamped to zero, so they cannot enlarge the result.
		if (switchHeight < 0) {
			switchHeight = 0;
		}
		mOrderOperateLayout.measure(0, 0);
		int operateHeight = mOrderOperateLayout.getMeasuredHeight();
		if (operateHeight < 0) {
			operateHeight = 0;
		}
		
		AppContext.showLog("order detail OrderOperateLayout MeasuredHeight : " + operateHeight);
		
		int screenHeight = ApiVersionHelper.getScreenHeight();
		int stateBarHeight = AppUtilsHelper.getStateBarHeight(getActivity());
		int viewHeight = screenHeight - switchHeight  - operateHeight - stateBarHeight - actionbarHeight;
		
		return viewHeight;
	}
	
	/**
	 * Fetches the order on a new thread and posts it as WHAT_TRAD_AUTO_LOAD, or posts the
	 * BaseException as WHAT_TRAD_AUTO_LOAD_FAIL. The handler then either builds the screen or
	 * shows the reload button.
	 */
	private void autoLoad(){
		new Thread (new Runnable() {
			@Override
			public void run() {
				isLoading = true;
				Message msg = mHandler.obtainMessage();
				try {
					ShopTrade st  = ShopTradeClient.getUserTradeInfo(mUserTrade.getTid(), mUserTrade.getVisitorId(), true);
					msg.what = WHAT_TRAD_AUTO_LOAD;
					msg.obj = st;
				} catch (BaseException e) {
					msg.what = WHAT_TRAD_AUTO_LOAD_FAIL;
					msg.obj = e;
				}
				
				mHandler.sendMessage(msg);
			}
		}).start();
		
		// The flag is also set on the calling thread, so callSeller is blocked right away rather
		// than only once the thread runs.
		isLoading = true;
	}
	
	/**
	 * 功能描述：刷新订单
	 * 
	 * @param isShowLoading void
	 */
	private void refreshShopTrade(final Boolean isShowLoading) { 
		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					if (isShowLoading) {
						Message loadingMsg = mHandler.obtainMessage();
						loadingMsg.what = WHAT_UPDATE_LOADING_TEXT;
						loadingMsg.obj = "更新订单中";
						mHandler.sendMessage(loadingMsg);
					}
					Message msg = mHandler.obtainMessage();
					ShopTrade shopTrade = ShopTradeClient.getUserTradeInfo(mShopTrade.getTid(), mShopTrade.getVisitorId(), true);
					msg.what = WHAT_LOAD_SHOP_TRADE;
					msg.obj = shopTrade;
					mHandler.sendMessage(msg);
				} catch (BaseException e) {
					Message msg = mHandler.obtainMessage();
					msg.what = WHAT_COMMON_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = WHAT_COMMON_FAIL;
					AndRunException andRunException = AndRunException.newInstance(ErrorInfo.KEY_29005, e);
					msg.obj = andRunException;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 功能描述： 把整型描述的支付类型 转换成常量枚举类型
	 * 
	 * @param type
	 * @return PayType
	 */
	private PayType getPayType(int type) { 
		PayType payType = null;
		switch (type) {
			// 货币支付(线下付款(食堂收银员收款))
			case 0:
				payType = PayType.PAY_RECEIVE;
				break;
			// 支付宝支付
			case 1:
				payType = PayType.PAY_ONLINE_ALIPAY;
				break;
			default:
				break;
		}
		return payType;
	}
	
    /**
     * 支付结果 回调函数
     */
    @Override
    public void doPayResult(AppPayResult result, Object msg) { 
    	try {
    		switch (result) {
    		// 支付成功
    		case TRUE:
    			AppContext.showLog("【支付宝】支付成功");
    			if (!loadingDataDialog.isShowing()) {
    				loadingDataDialog.show();
    			}
    			loadingDataDialog.setText("支付结果确认中");

    			UmengHelper.getInstance(getActivity()).onEventUpload(EventTypeId.tradePay);
    			// 更新订单状态
    			updateOrderState(TradeStatusUpdateType.PAY_SUCCESS);
    			break;
    		// 支付过程中
    		case WAIT_CONFIRM:
    			AppContext.showLog("【支付宝】支付结果确认中");
    			if (!loadingDataDialog.isShowing()) {
    				loadingDataDialog.show();
    			}
    			loadingDataDialog.setText("支付结果确认中");
    			updateOrderState(TradeStatusUpdateType.WAIT_PAY_RESULT);
    			break;
    		// 支付失败
    		case FALSE:
    			AppContext.showLog("【支付宝】支付失败");
    			if (!loadingDataDialog.isShowing()) {
    				loadingDataDialog.show();
    			}
    			loadingDataDialog.setText("付款失败");
    			// A null type skips the status update in updateOrderState, so a failed payment
    			// only reloads the order.
    			updateOrderState(null);
    			break;
    		case CHECK:
    			if (loadingDataDialog.isShowing()) {
					loadingDataDialog.dismiss();
				}
    			// Boolean.parseBoolean is true only for the text "true" in any letter case. Any
    			// other text leads to the install prompt instead of payment.
    			boolean isSuccess = Boolean.parseBoolean(msg.toString());
    			if (isSuccess) {
    				// Payment uses the tid, real payment and valid time of the order as currently
    				// loaded.
    				payHelper.setTid(mShopTrade.getTid());
    				payHelper.setTotalFee(mShopTrade.getRealPayment());
    				payHelper.setActiveTime(DateHelper.dateToStrLong(mShopTrade.getValidTime()));
    				payHelper.pay();
    			} else {
    				if (loadingDataDialog.isShowing()) {
    					loadingDataDialog.dismiss();
					}
    				UIHelper.ToastMessage(getActivity(), "请先安装支付宝");
    			}
    			break;
    			default:
    				break;
    		}
    	} catch (Exception e) {
    		if (loadingDataDialog.isShowing()) {
				loadingDataDialog.dismiss();
			}
    		UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_29003, e));
		}
    }
    
    /**
     * 修改订单状态
     * @param type
     */
    private void updateOrderState(final TradeStatusUpdateType type) {
    	try {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					Boolean result = false;
    					if (type != null) {
    						result = ShopTradeClient.userTradeStatusUpdate(mShopTrade.getVisitorId(), mShopTrade.getTid(), type, mShopTrade.getPayType());
    					}
    					Message msgTrade = mHandler.obtainMessage();
    					ShopTrade shopTrade = ShopTradeClient.getUserTradeInfo(mShopTrade.getTid(), mShopTrade.getVisitorId(), true);
    					// The coupon flag is set only when the update was PAY_SUCCESS and the
    					// server returned true. Example: a refund request leaves it as fetched.
    					if (type == TradeStatusUpdateType.PAY_SUCCESS && result) {
    						shopTrade.setIsShowCoupon(true);
    					}
    					msgTrade.what = WHAT_SHOP_TRADE_UPDATE;
    					msgTrade.obj = shopTrade;
    					mHandler.sendMessage(msgTrade);
    				} catch (BaseException e) {
    					Message msg = mHandler.obtainMessage();
    					msg.what = WHAT_COMMON_FAIL;
    					msg.obj = e;
    					mHandler.sendMessage(msg);
    				} catch (Exception e) {
    					Message msg = mHandler.obtainMessage();
    					msg.what = WHAT_COMMON_FAIL;
    					AndRunException andRunException = AndRunException.newInstance(ErrorInfo.KEY_29001, e);
    					msg.obj = andRunException;
    					mHandler.sendMessage(msg);
    				}
    			}
    		}).start();
    	} catch (Exception e) {
    		if (loadingDataDialog.isShowing()) {
				loadingDataDialog.dismiss();
			}
    		BaseException.uploadException(ErrorInfo.KEY_29002, e);
		}
    }
    
    /**
     * Offers to phone the shop's receiving number once the order is loaded. A null or blank number
     * gives a toast instead. The dialog is created once and reused. Its confirm reads mShopTrade
     * at tap time, so a refreshed number is used.
     */
    public void callSeller () {
    	if (isLoading) {
    		UIHelper.ToastMessage(getActivity(), "读取订单中，请稍后再试");
    		return;
    	}
    	
    	if (mShopTrade != null && mShopTrade.getShopReceiveMobile() != null && !("".equals(mShopTrade.getShopReceiveMobile().trim()))) {
    		if (mDialog == null){
    			mDialog = AppAlertDialog.NewInstance(getActivity(), new AppAlertDialog.OnClickListener() {
    				@Override
    				public void confirm() {
    					SystemHelper.callPhone(getActivity(), mShopTrade.getShopReceiveMobile());
    				}

    				@Override
    				public void cancel() {
    				}
    			});
    		}
    		mDialog.show();
    		mDialog.setContent("确定联系食堂么");
    		mDialog.setConfirmText("拨打");
    	} else {
    		UIHelper.ToastMessage(getActivity(), "读取数据失败，请刷新订单后重试");
    	}
    }
    
    /**
     * Builds the full-screen coupon popup once and keeps it. The coupon text is therefore taken
     * from the order loaded at that time. Each closing path animates its panel out and then posts
     * WHAT_DISMISS_POPWINDOW, so dismissal runs on the handler after the animation ends.
     * Exceptions are passed to the caller.
     */
    private void initPopupWindow() throws Exception {
    	try {
    		if (mainPopupWindow == null) {
    			mainPopupWindow = new PopupWindow();
    			mainPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
    			mainPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
    			View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_detail_share_coupon_layout, null);
    			mainPopupWindow.setContentView(view);
    			View contentView = mainPopupWindow.getContentView();
    			// 弹出框 空白区域
    			contentView.findViewById(R.id.order_detail_popupwindow_empty_view).setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
    					final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
    					
    					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
    					animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								mHandler.sendEmptyMessage(WHAT_DISMISS_POPWINDOW);
							}
						});
    					
    					if (mainView.getVisibility() == View.VISIBLE) {
    						mainView.startAnimation(animation);
						}
    					
    					if (shareView.getVisibility() == View.VISIBLE) {
    						shareView.startAnimation(animation);
						}
    				}
    			});
    			
    			String couponTip;
    			// A null count falls back to the generic tip. Otherwise %d takes the count; for
    			// example, 3 gives the text with 3.
    			if (mShopTrade.getShareCouponCount() == null) {
    				couponTip = "恭喜，您可以分享红包了";
				} else {
					couponTip = String.format("恭喜获得%d个红包", mShopTrade.getShareCouponCount());
				}
    			TextView popupwindow_main_CountTextView = (TextView)contentView.findViewById(R.id.order_detail_popupwindow_count_textview);
    			popupwindow_main_CountTextView.setText(couponTip);
    			Button popupwindow_main_ShareButton = (Button)contentView.findViewById(R.id.order_detail_popupwindow_share_textview);
    			// Chains two animations: the main panel slides out, and when it ends the share
    			// panel slides in and becomes visible.
    			popupwindow_main_ShareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
						final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
						Animation mainAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
						final Animation shareAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
						mainAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								shareView.startAnimation(shareAnimation);
							}
						});
						
						shareAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.VISIBLE);
							}
						});
						
						mainView.startAnimation(mainAnimation);
					}
				});
    			Button popupwindow_main_CancelButton = (Button)contentView.findViewById(R.id.order_detail_popupwindow_cancel_button);
    			popupwindow_main_CancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
						final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							} 
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								mHandler.sendEmptyMessage(WHAT_DISMISS_POPWINDOW);
							}
						});
						
						mainView.startAnimation(animation);
					}
				});
    			
    			LinearLayout popupwindow_shareme_WeiXin_friends_Button = (LinearLayout)contentView.findViewById(R.id.order_detail_share_to_weixin_friends_layout);
    			popupwindow_shareme_WeiXin_friends_Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = "超级食堂";
						String desc = "超级食堂";
					
						// Each share uses the order's title and description when they are
						// non-empty, and the fixed default text otherwise.
						if (mShopTrade.getShareTitle() != null && !(mShopTrade.getShareTitle().isEmpty())) {
							title = mShopTrade.getShareTitle();
						}
						
						if (mShopTrade.getShareDesc() != null && !(mShopTrade.getShareDesc().isEmpty())) {
							desc = mShopTrade.getShareDesc();
						}
						
						// The two share buttons differ only in the final boolean passed to
						// sendWebPage: false here, true in the other.
						weiXinHelper.sendWebPage(mShopTrade.getShareUrl(), title, desc, R.drawable.weixin_share_img, false);
						
						final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
						final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
						Animation shareAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
						shareAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								mHandler.sendEmptyMessage(WHAT_DISMISS_POPWINDOW);
							}
						});
						shareView.startAnimation(shareAnimation);
					}
				});
    			LinearLayout popupwindow_shareme_WeiXin_CircleOf_Friends_Button = (LinearLayout)contentView.findViewById(R.id.order_detail_share_to_weixin_circle_of_friends_layout);
    			popupwindow_shareme_WeiXin_CircleOf_Friends_Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						String title = "超级食堂";
						String desc = "超级食堂";
						if (mShopTrade.getShareTitle() != null && !(mShopTrade.getShareTitle().isEmpty())) {
							title = mShopTrade.getShareTitle();
						}
						
						if (mShopTrade.getShareDesc() != null && !(mShopTrade.getShareDesc().isEmpty())) {
							desc = mShopTrade.getShareDesc();
						}
						
						weiXinHelper.sendWebPage(mShopTrade.getShareUrl(), title, desc, R.drawable.weixin_share_img, true);
						
						final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
						final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
						Animation shareAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
						shareAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								mHandler.sendEmptyMessage(WHAT_DISMISS_POPWINDOW);
							}
						});
						shareView.startAnimation(shareAnimation);
					}
				});
    			Button popupwindow_shareme_weixinCancel_Button = (Button)contentView.findViewById(R.id.order_detail_share_cancel_button);
    			popupwindow_shareme_weixinCancel_Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
						final View shareView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_other_layout);
						Animation shareAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
						shareAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mainView.setVisibility(View.GONE);
								shareView.setVisibility(View.GONE);
								mHandler.sendEmptyMessage(WHAT_DISMISS_POPWINDOW);
							}
						});
						
						shareView.startAnimation(shareAnimation);
					}
				});
    			
    			mainPopupWindow.setBackgroundDrawable(ApiVersionHelper.getDrawable(getActivity(), R.drawable.bg_order_detail_popupwindow));
    			mainPopupWindow.update();
    		}

    		// Created lazily but on every call, so the share buttons always find a helper once the
    		// popup exists.
    		if (weiXinHelper == null) {
    			weiXinHelper = WeiXinHelper.newInstance(getActivity());
    		}
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    /**
     * Requires initPopupWindow to have run. Shows the popup at the bottom centre if it is not
     * already showing, then slides the main panel in and makes it visible when the animation ends.
     * The anchor view only supplies the window to attach to.
     */
    private void showPopupWindow() {
        final View mainView = mainPopupWindow.getContentView().findViewById(R.id.order_detail_share_main_layout);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.setVisibility(View.VISIBLE);
			}
		});
        
        if (!mainPopupWindow.isShowing()) {
			mainPopupWindow.showAtLocation((View) parent.findViewById(R.id.order_detail_show_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
        
        mainView.startAnimation(animation);
    }
    
    
    /**
     * Selects tab 0 and shows the left-checked switch layout; RightOnclick does the same for tab
     * 1.
     */
    private class LeftOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mSwitchRightCheckedLayout.setVisibility(View.GONE);
	    	mSwitchLeftCheckedLayout.setVisibility(View.VISIBLE);
	    	mViewPager.setCurrentItem(0);
		}
    }
    
    private class RightOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mSwitchLeftCheckedLayout.setVisibility(View.GONE);
	    	mSwitchRightCheckedLayout.setVisibility(View.VISIBLE);
	    	mViewPager.setCurrentItem(1);
		}
    }
    
    
    /**
     * Keeps the switch layouts in step when the user swipes between pages instead of tapping the
     * switch.
     */
    private class ViewPagerOnPagerChangeListener implements OnPageChangeListener{
    	@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int selectItem) { 
			if (selectItem == 0) {
				mSwitchRightCheckedLayout.setVisibility(View.GONE);
				mSwitchLeftCheckedLayout.setVisibility(View.VISIBLE);
			}
			if (selectItem == 1) {
				mSwitchLeftCheckedLayout.setVisibility(View.GONE);
				mSwitchRightCheckedLayout.setVisibility(View.VISIBLE);
			}
		}
	}
    
    @SuppressLint("handlerleak")
	private class MyHandler extends Handler {
        private WeakReference<OrderDetailFragment> owner;
    	
    	public MyHandler(OrderDetailFragment fragment) {
    		owner = new WeakReference<OrderDetailFragment>(fragment);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) { 
    		OrderDetailFragment fragment = owner.get(); 
    		if (fragment != null) {
    			try {
    				// After every message the loading dialog is dismissed if showing. The only
    				// exception is a loading-text update, which needs the dialog to stay open.
    				boolean isCloseLoading = true;
    				switch (msg.what) {
    				case WHAT_COMMON_FAIL:
    					BaseException bException = (BaseException)msg.obj;
    					UIHelper.ToastMessage(getActivity(), bException.getErrorMessage());
    					break;
    				// No break: a status update result is stored and rendered exactly like a plain
    				// reload.
    				case WHAT_SHOP_TRADE_UPDATE:

    				case WHAT_LOAD_SHOP_TRADE:
    					mShopTrade = (ShopTrade) msg.obj;
    					LoadComData();
    					break;
    					
    				// First successful load. The pager and popup are built before LoadComData,
    				// because it uses pagerAdapter and may call showPopupWindow.
    				case WHAT_TRAD_AUTO_LOAD:
    					mShopTrade = (ShopTrade) msg.obj;
    					initViewPager(0);
    					initPopupWindow();
    					LoadComData();
    					// 在初始化子Fragment之后才能 完成tab设置
    					new LeftOnclick().onClick(null);
    					// Removes the loading overlay; the order content becomes visible from here
    					// on.
    					mLoadingLayout.setVisibility(View.GONE);
    					// 200毫秒后判断是否显示分享红包
    					mHandler.sendEmptyMessageDelayed(WHAT_SHOW_COUPON, 200);
    					break;
    					
    				case WHAT_TRAD_AUTO_LOAD_FAIL:
    					BaseException fe = (BaseException)msg.obj;
    					UIHelper.ToastMessage(getActivity(), fe.getErrorMessage());
    					mLoadingImageView.setImageResource(R.drawable.loading_data_to_other_faile);
    				    mLoadingTextZhTextView.setText("啊哦，加载失败，请重新加载");
    				    mLoadingTextEnglishTextView.setVisibility(View.GONE);
    				    mReloadButton.setVisibility(View.VISIBLE);
    					break;
    				// Decides whether the share icon shows and the popup opens. From the confirm
    				// page: PAY_RECEIVE always opens it, and other pay types open it only in
    				// WAIT_SELLER_ACCEPT. Example: an online order arriving from confirm in
    				// WAIT_BUYER_PAY hides the icon. Otherwise the icon hides for closed or
    				// finished orders and for unpaid online orders.
    				case WHAT_SHOW_COUPON:
    					TradeStatus status = TradeStatus.valueOf(mShopTrade.getStatus());
    					
    					if (isComeFromConfirm) { 
    						if (mShopTrade.getPayType() == PayType.PAY_RECEIVE.getValue()) {
    							mShareLayout.setVisibility(View.VISIBLE);
    							showPopupWindow();
    						} else if (mShopTrade.getPayType() != PayType.PAY_RECEIVE.getValue() && status == TradeStatus.WAIT_SELLER_ACCEPT) {
    							mShareLayout.setVisibility(View.VISIBLE);
    							showPopupWindow();
    						} else {
    							mShareLayout.setVisibility(View.GONE);
    						}
    					} else {
    						if (mShopTrade.getPayType() == PayType.PAY_RECEIVE.getValue() && (status == TradeStatus.TRADE_CLOSE || status == TradeStatus.TRADE_FINISHED)) {
    							mShareLayout.setVisibility(View.GONE);
    						} else if (mShopTrade.getPayType() != PayType.PAY_RECEIVE.getValue() && (status == TradeStatus.WAIT_BUYER_PAY || status == TradeStatus.TRADE_CLOSE || status == TradeStatus.TRADE_FINISHED)) {
    							mShareLayout.setVisibility(View.GONE);
    						} else {
    							mShareLayout.setVisibility(View.VISIBLE);
    						}
    					}
    					break;
    					
    				// Shows the dialog if needed and updates its text; isCloseLoading stays false
    				// here.
    				case WHAT_UPDATE_LOADING_TEXT:
    					String textString = msg.obj.toString();
    					if (!loadingDataDialog.isShowing()) {
    						loadingDataDialog.show();
    					}
    					loadingDataDialog.setText(textString);
    					isCloseLoading = false;
    					break;
    				case WHAT_DISMISS_POPWINDOW:
    					mainPopupWindow.dismiss();
    					break;
    				default:
    					break;
    				}
    				
    				// Cleared after any handled message, including failures, so callSeller works
    				// again.
    				isLoading = false;
    				if (loadingDataDialog.isShowing() && isCloseLoading) { 
    					loadingDataDialog.dismiss();
    				}
    			} catch (Exception e) {
    				BaseException.uploadException(ErrorInfo.KEY_29009, e);
    			}
    		}
    	}
    }
    
    /**
     * Creates one OrderDetailChildFragment per type string. instantiateItem pushes the current
     * trade and height into fragments the FragmentManager already holds, because getItem runs only
     * for new ones.
     */
    private class OrderDetailFragmentPagerAdapter extends FragmentPagerAdapter {
    	private ArrayList<String> fragmentTypeList;
    	
    	public OrderDetailFragmentPagerAdapter(FragmentManager fm, ArrayList<String> fragmentTypeList) {
    		super(fm);
    		this.fragmentTypeList = fragmentTypeList;
    	}

    	@Override
    	public int getCount() {
    		return fragmentTypeList.size();
    	}
    	
    	@Override
    	public Fragment getItem(int arg0) {
    		// 不需要 透传 mHandler
    		return OrderDetailChildFragment.newInstance(mShopTrade, fragmentTypeList.get(arg0), new OrderDetailScrollListener(), viewpagerHeight);
    	}
    	
    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
    		OrderDetailChildFragment fragment = (OrderDetailChildFragment) super.instantiateItem(container, position);
    		fragment.setData(mShopTrade, viewpagerHeight);
    		return fragment;
    	}
    	
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		super.destroyItem(container, position, object);
    	}
    	
    	// 刷新时重建所有子视图
    	@Override
    	public int getItemPosition(Object object) {
    		return  POSITION_NONE;
    	}
	}
    
    /**
     * A trade supplied by a child page becomes the current order and is rendered at once.
     */
    private class OrderDetailScrollListener implements OrderDetailChildFragment.ScrollListener {
		@Override
		public void work(ShopTrade shopTrade) {
			mShopTrade = shopTrade;
			LoadComData();
		}
	}
    
    /**
     * One instance per action button, each with its own confirmation dialog. onClick reads the
     * button's tag into mUpdateType, and the dialog's confirm acts on that value.
     */
    private class StateOperateOnClickListener implements View.OnClickListener {
    	private TradeStatusUpdateType mUpdateType;
    	private AlipayHelper.PayResultCallBack mCallBack;
    	private Fragment mFragment;
    	private AppAlertDialog mAlertDialog;
    	
    	public StateOperateOnClickListener(PayResultCallBack callBack, Fragment Fragment) {
    		mCallBack = callBack;
    		mFragment = Fragment;
    		
    		// Built in the constructor, which runs from initLocalComponent while the activity is
    		// attached, so getActivity is available here.
    		mAlertDialog = AppAlertDialog.NewInstance(getActivity(), new AppAlertDialog.OnClickListener() {
    			@Override
    			public void confirm() {
    				if (!loadingDataDialog.isShowing()) {
						loadingDataDialog.show();
					}
    				String textString = "";
    				// Sets the loading text for the chosen action. Refund and cancel also upload
    				// an analytics event.
    				switch (mUpdateType) {
    				case PAY_SUCCESS:
    					textString = "付款中";
    					break;
    				case APPLE_REFUND:
    					textString = "申请退款中";
    	    			UmengHelper.getInstance(getActivity()).onEventUpload(EventTypeId.refundCreate);
    					break;
    				case CONFIRM_GOODS:
    					textString = "确认收货中";
    					break;
    				case CANCEL:
    					textString = "取消订单中";
    	    			UmengHelper.getInstance(getActivity()).onEventUpload(EventTypeId.tradeCancel);
    					break;
    				default:
    					break;
    				}
    				
    				loadingDataDialog.setText(textString);
    				// A pay type with no mapping closes the dialog and stops here. Only
    				// PAY_ONLINE_ALIPAY creates payHelper.
    				final PayType payType = getPayType(mShopTrade.getPayType());
					if (payType == null) {
						loadingDataDialog.dismiss();
					} else {
			    		switch (payType) {
			    			// 支付宝支付
			    			case PAY_ONLINE_ALIPAY:
			    				payHelper = new AlipayHelper(mCallBack, mFragment);
			    				break;
			    			default:
			    				break;
			    		}
						
			    		// On a new thread, PAY_SUCCESS starts the payment through payHelper, and
			    		// its outcome returns via doPayResult. Every other action goes to
			    		// updateOrderState.
			    		new Thread(new Runnable() {
							@Override
							public void run() { 
								if (mUpdateType.equals(TradeStatusUpdateType.PAY_SUCCESS)) {
									mHandler.sendEmptyMessage(-20);
									switch (payType) {
									case PAY_ONLINE_ALIPAY:
										payHelper.setTid(mShopTrade.getTid());
										payHelper.setTotalFee(mShopTrade.getRealPayment());										
										payHelper.setActiveTime(DateHelper.dateToStrLong(mShopTrade.getValidTime()));
					    				payHelper.pay();
										break;
									default:
										break;
									}
								} else {
									updateOrderState(mUpdateType);
								}
							}
			    		}).start();
					}
				}

				@Override
				public void cancel() {
					
				}
			});
    	}
    	
    	@Override
    	public void onClick(View v) { 
    		try {
    			// Buttons without a tag are ignored.
    			if (v.getTag(BUTTON_TAG_KEY) != null) {
    				mUpdateType = TradeStatusUpdateType.valueOf((String)v.getTag(BUTTON_TAG_KEY));
    				switch (mUpdateType) {
    				// For payment the dialog is not shown; mAlertDialog.onConfirm() is called
    				// directly. The other actions first show the dialog with a question.
    				case PAY_SUCCESS:
    					mAlertDialog.onConfirm();
    					break;
    				case APPLE_REFUND:
    					mAlertDialog.show();
    					mAlertDialog.setContent("确定申请退款吗");
    					break;
    				case CONFIRM_GOODS:
    					mAlertDialog.show();
    					mAlertDialog.setContent("确认收货吗");
    					break;
    				case CANCEL:
    					mAlertDialog.show();
    					mAlertDialog.setContent("确定取消订单吗");
    					break;
    				default:
    					break;
    				}
    			}
    		} catch (Exception e) {
    			// Exceptions, including a tag name that valueOf rejects, are uploaded under
    			// KEY_29004 and shown as a toast.
    			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_29004, e));
    		}
    	}
    }
}
