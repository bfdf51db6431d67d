/*
 * Runs the order confirmation screen. It reads the cart and shop from the hosting activity's
 * intent extras and keeps the order being built in a CreateOrderMode object that is also stored in
 * AppContext, so choices survive trips to the address, pickup-info and coupon screens. Totals, the
 * delivery or pickup choice and the payment types are all drawn from that object. Network work
 * runs on background threads (loadPrepareData, CreateTrade, updateOrderState) that report back
 * only by posting messages to MyHandler, which updates the views on the main thread. Submitting
 * creates the trade once and keeps its tid, then either starts Alipay through the MobilePay
 * helper, whose outcome comes back through doPayResult, or goes straight to the status step for
 * payment on delivery; once a tid exists, the completion and failure messages lead to
 * loadOrderDetailPage.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.OrderConfirmFoolListAdapter;
import com.obreto.netops.app.adapter.OrderPayTypeAdapter;
import com.obreto.netops.app.adapter.OrderPayTypeAdapter.OrderPayType;
import com.obreto.netops.app.alipay.AlipayHelper;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ConstantHelper.AddressIsDefault;
import com.obreto.netops.app.common.ConstantHelper.AppPayResult;
import com.obreto.netops.app.common.ConstantHelper.DetailFragmentType;
import com.obreto.netops.app.common.ConstantHelper.IsCod;
import com.obreto.netops.app.common.ConstantHelper.ListFragmentType;
import com.obreto.netops.app.common.ConstantHelper.PayType;
import com.obreto.netops.app.common.ConstantHelper.RepastType;
import com.obreto.netops.app.common.ConstantHelper.StartActivityAnim;
import com.obreto.netops.app.common.ConstantHelper.TradeStatusUpdateType;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.JsonHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.common.UmengHelper.EventTypeId;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.MobilePay;
import com.obreto.netops.app.logic.CouponClient;
import com.obreto.netops.app.logic.ShopTradeClient;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CreateOrderMode;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.model.ShopTrade;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.ui.DetailActivity;
import com.obreto.netops.app.ui.DishListActivity;
import com.obreto.netops.app.ui.MainContainer;
import com.obreto.netops.app.widget.AppAlertDialog;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.obreto.netops.app.widget.BadgeView;
import com.obreto.netops.app.widget.TimeSelector;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单确认页面fragment
 */
public class OrderConfirmFragment extends SherlockFragment implements AlipayHelper.PayResultCallBack{
	
	/**
	 * Page name reported to MobclickAgent in onResume and onPause so time on this screen is
	 * tracked.
	 */
	private final String mpageName = "OrderConfirmFragment";
	private AppContext mAppContext;													//上下文
	private RelativeLayout mMainLayout;												//主界面布局
	private LinearLayout mLoadingLayout;											//首次加载界面布局
	private LinearLayout mSwitchTakeAwayLayout;										//外卖选择界面布局 
	private LinearLayout mSwitchPickupLayout;										//预约选择界面布局
	private ImageView mTakeAwayImageView;											//外卖选择标记iamgeview
	private TextView mTakeAwayTextView;												//外卖选择标记textview
	private ImageView mPickupImageView;												//预约选择标记imageview
	private TextView mPickupTextView;												//预约选择标记textview
	private PullToRefreshListView mFoodListView;									//购物车列表listview
	private PullToRefreshListView mPayTypeListView;									//支付方式选择listview
	private RelativeLayout mOderAddressRelativeLayout;								//地址信息样式
	private TextView mHasNoAddressTextView;											//无地址状态的背景样式
	private TextView mPickupReceiveInfoTextView;									//预约留位信息样式
	private LinearLayout mHasAddressLinearLayout; 									//有地址状态的背景样式
	private TextView mReceiveAddressTextView;										//订单送达地址信息
	private TextView mReceiveUserAndMobile;											//收餐联系
	private RelativeLayout mOrderSendTimeLinearLayout;								//送餐时间的layout
	private EditText mOrderMemoEditText;											//订单备注EditText
	private ImageButton mBuyCarImageButton;											//购物车按钮
	private  TextView mTotalFeeTextView;										    //合计金额menu
	private TextView mWantSendTimeTextView;											//送出时间
	private TextView mTimeTipTextView;												//用于显示送餐时间还是到店时间
	private TextView mPostFeeTextView;												//起送金额
	private View mIsHasPostFeeView;													//是否显示配送费等信息的Viiew
	private LinearLayout mIsHasPostFeeLinearLayout;									//是否显示配送费的Layout
	private TextView mOrderPostFeeTextView;											//配送费
	private TextView mOrderDishCountTextView;  										//共计几个菜
	private TextView mOrderDishTotalFeeTextView;									//菜品总金额
	private LinearLayout mPromLayout;												//优惠信息Layout
	private TextView mPromMoneyTextView;											//满减金额
	private View mPromFgView;														//优惠的view
	private RelativeLayout mCouponLayout;											//优惠券布局
	private TextView mCouponMoneyTextView;											//优惠券金额
	private Button mConfirmOrderButton;												//下单按钮
	private ImageView mLoadingImageView;											//数据加载界面图片imageview
	private TextView mLoadingZhTextView;											//数据加载界面说明textview
	private TextView mLoadingEnTextView;											//数据加载界面温馨提示textview
	private Button mLoadingButton;													//重新加载button
	private FoodListViewCallBack mFoodListViewCallBack; 							//购物车回调接口
	private OrderConfirmFoolListAdapter mAdapter;									//购物车列表适配器
	private MyHandler mHandler;														//异步处理hander
	/**
	 * The same instance is stored in AppContext, so other screens and later visits see and change
	 * this order; it is set to null there once the order is finished or abandoned.
	 */
	private CreateOrderMode mCreateOrderMode;										//创建订单依赖json对象
	private ArrayList<OrderPayType> payTypeList; 									//订单支付方式列表
	private OrderPayTypeAdapter mOrderPayTypeAdapter; 								//订单支付方式适配器
	private TimeSelector timeSelector; 												//时间选择器
	private ShopOrderList mShopOrderList;											//购物车菜品列表
	private Shop mShop;																//送餐店铺
	private BadgeView mBadgeView;													//购物车标记
	private MobilePay payHelper;													//支付接口
	private AppAlertDialog mAlertDialog;											//弹出框
	private AppLoadingDataDialog loadingDataDialog;									//数据加载对话框
	/**
	 * Put as true into the bundle for the order detail screen opened after submission.
	 */
	public static final String COME_FROM_ORDERCONFIRM = "COME_FROM_ORDERCONFIRM"; 	//来自订单确认页面的Intent标记
	public static final String ORDER_KEY = "ORDER_KEY"; 		 					//准备订单依赖的key
	/**
	 * Message codes for MyHandler; the failure codes are negative and the progress and success
	 * codes are positive.
	 */
	private static final int WHAT_COMMON_EXCEPTION = -1;							//处理基本异常的消息标记
	private static final int WHAT_UPDATE_LOADING_TEXT = 2; 							//更新等待提示的文字易发现
	private static final int WHAT_LOAD_PREPARE_DATA = 3;   							//加载创建订单依赖json对象，判断用户是否有默认送餐地址
	private static final int WHAT_CREATE_TRADE_SUCCESS = 4;							//提交订单成功
	private static final int WHAT_CREATE_TRADE_FAIL = -5; 							//提交订单失败	
	private static final int WHAT_UPDATE_TRADE_EXCEPTION = -4;						//更新支付状态地址异常
	/**
	 * Sent by updateOrderState when the status step finishes without error, and it leads to the
	 * order detail page.
	 */
	private static final int ORDER_PAY = 1;    										//跳转到订单去最
	private static final int WHAT_TRADE_PAY= 8;										//支付宝手机支付
	private static final int WHAT_LOAD_PREPARE_DATA_FAIL = -10;						//加载创建订单依赖json对象，判断用户是否有默认送餐地址异常
	public static final String TAG_STRING = "com.obreto.netops.app.ui.fragment.OrderConfirmFragment";
	
	/**
	 * Takes no arguments; all input comes from the host activity's intent extras, read in
	 * onCreateView.
	 */
	public static OrderConfirmFragment newInstance()
	{
		OrderConfirmFragment  orderConfirmFragment = new OrderConfirmFragment();
		return orderConfirmFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstanceState) {
		View oderConFirmView = inflater.inflate(R.layout.activity_order_confirm, container,false);
		try
		{
			mAppContext = AppContext.getAppContext();
			// Without both the cart and the shop extras there is nothing to confirm, so the
			// activity is closed and no view is returned.
			Bundle bundle = getActivity().getIntent().getExtras();
			if(bundle == null||!bundle.containsKey("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY")||!bundle.containsKey("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY"))
			{
				getActivity().finish();
				return null;
			}
			mShopOrderList = (ShopOrderList) bundle.get("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY");
			mShop = (Shop) bundle.get("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY");
			// An empty cart also closes the screen, because the rendering methods below return
			// early when the dish list is empty.
			if(mShopOrderList == null ||mShop == null || mShopOrderList.getShopOrderList() == null || mShopOrderList.getShopOrderList().size() == 0)
			{
				getActivity().finish();
				return null;
			}
			AppContext.showLog("【OrderConfirmFragment ShopOrderList】"+JsonHelper.objectToJson(mShopOrderList)) ;
			AppContext.showLog("【OrderConfirmFragment Shop】"+JsonHelper.objectToJson(mShop)) ;
			// An order already kept in AppContext is reused so that earlier choices stay in place;
			// a new one starts as PickUp, unlike updateView, which starts a new one as TakeAway.
			mCreateOrderMode = mAppContext.getCreateOrderMode() ;
			if(mCreateOrderMode == null )
			{
				mCreateOrderMode = new CreateOrderMode(mShop, mShopOrderList.getShopOrderList());
				mCreateOrderMode.setRepastType(ConstantHelper.RepastType.PickUp);
				User userInfo = mAppContext.getUser_2();
				// Name and mobile are copied only when non-empty, so an incomplete user profile
				// leaves the receive fields as the constructor set them.
				if(userInfo.getUserName()!=null&&!userInfo.getUserName().isEmpty())
				{
					mCreateOrderMode.setReceiveName(userInfo.getUserName());
				}
				if(userInfo.getMobile()!=null&&!userInfo.getMobile().isEmpty())
				{
					mCreateOrderMode.setReceiveMobile(userInfo.getMobile());
				}
				mAppContext.setCreateOrderMode(mCreateOrderMode);
			}else{
				// A reused order gets the current shop and dish list, since the cart may have been
				// edited before coming back here.
				mCreateOrderMode.setShopAndDishList(mShop, mShopOrderList.getShopOrderList());
			}
			// The cached default address is used only when the order has none, the cache entry
			// exists and it is not reported as failed; loadPrepareData fetches it from the server
			// otherwise.
			if(mCreateOrderMode.getAddress()== null&&mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey())&&!mAppContext.isCacheDataFailure(UserAddress.getDefaultAddressCacheKey()))
			{
				UserAddress address = (UserAddress) mAppContext.readObject(UserAddress.getDefaultAddressCacheKey());
				mCreateOrderMode.setAddress(address);
			}
			
			// The adapters are built before initComponent because initComponent binds them to
			// their list views.
			mFoodListViewCallBack = new FoodItemCallBack();
			loadingDataDialog = AppLoadingDataDialog.newInstance(getActivity());
			mAdapter = new OrderConfirmFoolListAdapter(getActivity(), mFoodListViewCallBack);
			payTypeList = new ArrayList<OrderPayTypeAdapter.OrderPayType>() ;
			mOrderPayTypeAdapter = new OrderPayTypeAdapter(getActivity());
			initComponent(oderConFirmView);
			// The handler is created on the main thread, so handleMessage runs there; it must
			// exist before loadPrepareData starts its thread a few lines below.
			mHandler = new MyHandler(this);
			// Confirming in the picker writes the chosen slot into the order and the label, and
			// cancelling keeps the slot already set.
			timeSelector = TimeSelector.Builder(getActivity(),"请选择时间",mCreateOrderMode.getShop() ,new TimeSelector.OnClickListener() {
				@Override
				public void onSureOnClickListener(String currentTime) {
					mCreateOrderMode.setDeliveryPeriods(currentTime);
					mWantSendTimeTextView.setText(currentTime);
				}
				@Override
				public void onCancelOnClickListener() {
				}
			});
			// The selector's default slot is written to the order at once, so an order always has
			// a delivery period even if the picker is never opened.
			mCreateOrderMode.setDeliveryPeriods(timeSelector.getDefault());
			mWantSendTimeTextView.setText(timeSelector.getDefault());
			// The main layout stays hidden until the thread started here posts
			// WHAT_LOAD_PREPARE_DATA or its failure code.
			loadPrepareData();
		}catch(Exception ex)
		{
			BaseException.uploadException(ErrorInfo.KEY_28001, ex); 	
			getActivity().finish();
			AppContext.getAppContext().setCreateOrderMode(null);
		}
		return oderConFirmView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
	}

	/**
	 * Redraws the coupon label every time the fragment returns to the foreground, so a coupon set
	 * on the shared order while another screen was open is shown.
	 */
	public void onResume()
	{
		super.onResume();
		loadCoupon();
		MobclickAgent.onPageStart(mpageName);
	}
	
	/**
	 * Re-reads the intent extras for a fragment whose views already exist and redraws through
	 * initData without the network round trip; it closes the activity on the same missing or empty
	 * input as onCreateView.
	 */
	public void updateView(){
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle == null||!bundle.containsKey("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY")||!bundle.containsKey("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY"))
		{
			getActivity().finish();
			return;
		}
		mShopOrderList = (ShopOrderList) bundle.get("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY");
		mShop = (Shop) bundle.get("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY");
		if(mShopOrderList == null ||mShop == null || mShopOrderList.getShopOrderList() == null || mShopOrderList.getShopOrderList().size() == 0)
		{
			getActivity().finish();
			return ;
		}
		mCreateOrderMode = mAppContext.getCreateOrderMode() ;
		if(mCreateOrderMode == null )
		{
			mCreateOrderMode = new CreateOrderMode(mShop, mShopOrderList.getShopOrderList());
			mCreateOrderMode.setRepastType(ConstantHelper.RepastType.TakeAway);
			mAppContext.setCreateOrderMode(mCreateOrderMode);
		}else{
			mCreateOrderMode.setShopAndDishList(mShop, mShopOrderList.getShopOrderList());
		}
		if(mCreateOrderMode.getAddress()== null&&mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey())&&!mAppContext.isCacheDataFailure(UserAddress.getDefaultAddressCacheKey()))
		{
			UserAddress address = (UserAddress) mAppContext.readObject(UserAddress.getDefaultAddressCacheKey());
			mCreateOrderMode.setAddress(address);
		}
		// The selector is rebound to the order's shop before it is asked for its default slot, and
		// the delivery period is reset to that default.
		timeSelector.initShop(mCreateOrderMode.getShop());
		mCreateOrderMode.setDeliveryPeriods(timeSelector.getDefault());
		mWantSendTimeTextView.setText(timeSelector.getDefault() );
		initData();
		return ;
	}
	
	/**
	 * Binds every view and listener; the main layout starts hidden and the loading layout visible
	 * until the prepare data arrives.
	 */
	private void initComponent(View oderConFirmView) {
		mMainLayout = (RelativeLayout) oderConFirmView.findViewById(R.id.order_confirm_main);
		mMainLayout.setVisibility(View.GONE);
		mLoadingLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_loading_layout);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mSwitchTakeAwayLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_switch_takeaway_layout);
		mTakeAwayImageView = (ImageView) oderConFirmView.findViewById(R.id.order_confirm_takeaway_imageview);
		mTakeAwayTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_takeaway_text);
		mSwitchTakeAwayLayout.setOnClickListener(new TakeAwayChecked());
		mSwitchPickupLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_switch_pickup_layout);
		mPickupImageView = (ImageView) oderConFirmView.findViewById(R.id.order_confirm_pickup_imageview);
		mPickupTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_pickup_text);
		mSwitchPickupLayout.setOnClickListener(new PickupChecked());
		mFoodListView = (PullToRefreshListView) oderConFirmView.findViewById(R.id.order_confirm_foodlist_listview);
		mFoodListView.setAdapter(mAdapter);
		mFoodListView.setOnItemClickListener(new FoodListViewOnItemClickListener());
		mPayTypeListView = (PullToRefreshListView) oderConFirmView.findViewById(R.id.order_confirm_pay_type_listview);
		mPayTypeListView.setAdapter(mOrderPayTypeAdapter);
		mPayTypeListView.setOnItemClickListener(new PayTypeOnItemClickListener());
		mOderAddressRelativeLayout = (RelativeLayout) oderConFirmView.findViewById(R.id.order_confirm_address_linearlayout);
		mHasNoAddressTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_has_no_address_button);
		mPickupReceiveInfoTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_pick_receiveinfo_textview);
		mHasAddressLinearLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_has_address_linearlayout);
		mReceiveAddressTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_receive_address_textview);
		mReceiveUserAndMobile = (TextView) oderConFirmView.findViewById(R.id.order_confirm_receive_user_and_mobile);
		mOderAddressRelativeLayout.setOnClickListener(new SetDeliveryAddressListener());
		mOrderSendTimeLinearLayout = (RelativeLayout) oderConFirmView.findViewById(R.id.order_confrim_sendtime_linearlayout);
		mOrderSendTimeLinearLayout.setOnClickListener(new DeliveryTimeListener());
		mTimeTipTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_want_delivery_time_name_textview);
		mWantSendTimeTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_want_delivery_time_textview);
		mIsHasPostFeeView = (View) oderConFirmView.findViewById(R.id.order_confirm_isshowpostfee_view);
		mIsHasPostFeeLinearLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_isshowpostfee_linearlayout);
		mOrderPostFeeTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_postfee_textview);
		mOrderDishCountTextView = (TextView) oderConFirmView.findViewById(R.id.order_detail_dishcount_textview);
		mOrderDishTotalFeeTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_dishtotalfee_textview);
		mOrderMemoEditText = (EditText) oderConFirmView.findViewById(R.id.order_confirm_order_memo_edittext);
		mOrderMemoEditText.addTextChangedListener(new MemoWatcher());
		mBuyCarImageButton = (ImageButton) oderConFirmView.findViewById(R.id.order_confirm_buy_car);
		mBadgeView = new BadgeView(getActivity(), mBuyCarImageButton);
		mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setBadgeMargin(0);
        mBadgeView.setTextSize(12);
        mPostFeeTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_min_postfee_textview);
		mTotalFeeTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_totalfee_textview);
		mConfirmOrderButton = (Button) oderConFirmView.findViewById(R.id.order_confirm_confirm_order_button);
		// The fragment is passed twice, as the pay result callback that receives doPayResult and
		// as the Fragment handed to AlipayHelper.
		mConfirmOrderButton.setOnClickListener(new ConfrimOrderOnClickListener(this,this));
		mPromLayout = (LinearLayout) oderConFirmView.findViewById(R.id.order_confirm_prom_layout);
		mPromMoneyTextView= (TextView) oderConFirmView.findViewById(R.id.order_confirm_prom_money_textview);
		mPromFgView = oderConFirmView.findViewById(R.id.order_confirm_coupon_fg_view);
		mCouponLayout = (RelativeLayout) oderConFirmView.findViewById(R.id.order_confirm_coupon_layout);
		mCouponLayout.setOnClickListener(new SelectCoupon());
		mCouponMoneyTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_coupon_money_textview);
		mLoadingImageView = (ImageView) oderConFirmView.findViewById(R.id.order_confirm_loading_imageview);
		mLoadingZhTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_loading_zh_textview);
		mLoadingEnTextView = (TextView) oderConFirmView.findViewById(R.id.order_confirm_loading_english_textview);
		mLoadingButton = (Button) oderConFirmView.findViewById(R.id.order_confirm_loading_reload_button);
		// Lets the user retry the prepare load from the loading layout; loadPrepareData hides this
		// button again when it starts.
		mLoadingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPrepareData();
			}
		});
	}

	/**
	 * Redraws the whole page from the shared order, and returns without change if the order, shop
	 * or dish list is missing or empty.
	 */
	private void initData(){
		if(mCreateOrderMode==null||mCreateOrderMode.getShop()==null||mCreateOrderMode.getDishList()==null||mCreateOrderMode.getDishList().size()==0)
		{
			return ;
		}
		// The pay type list is rebuilt each time: online Alipay is always selectable, and payment
		// on delivery is listed but selectable only when the shop's COD flag equals IsCod.YES.
		payTypeList.clear();
		payTypeList.add(OrderPayTypeAdapter.OrderPayType.builder("在线支付", "支持支付宝", true, PayType.PAY_ONLINE_ALIPAY));
		// The boxed values are compared through intValue, so they are matched by value rather than
		// by object identity.
		if(mCreateOrderMode.getShop().getIsCOD().intValue()==IsCod.YES.getValue().intValue()){
			payTypeList.add(OrderPayTypeAdapter.OrderPayType.builder("餐到付款", "该食堂支持餐到付款", true, PayType.PAY_RECEIVE));
		}else{
			payTypeList.add(OrderPayTypeAdapter.OrderPayType.builder("餐到付款", "该食堂不支持餐到付款", false, PayType.PAY_RECEIVE));
		}
		mOrderPayTypeAdapter.update(payTypeList);
		// A pay type chosen earlier is selected again in the rebuilt list.
		if(mCreateOrderMode.getPayType()!=null)
		{
			mOrderPayTypeAdapter.recordSelectItem(mCreateOrderMode.getPayType());
		}
		mOrderPayTypeAdapter.notifyDataSetChanged();
		// Only the TakeAway and PickUp branches adjust the pay list and the address area; any
		// other type leaves them as they are.
		switch(mCreateOrderMode.getRepastType())
		{
			case TakeAway:
				this.setTakeAwayChecked();
				break;
			case PickUp:
				this.setPickupChecked();
				break;
			default:
				break;
		}
		// A null delivery period is shown as an empty label.
		mWantSendTimeTextView.setText(mCreateOrderMode.getDeliveryPeriods()==null ? "":mCreateOrderMode.getDeliveryPeriods());
		// The shop's minimum order is shown in the banner, e.g. a sendFee of 20 gives "满20元起送".
		mPostFeeTextView.setText(String.format("满"+mCreateOrderMode.getShop().getSendFee()+"元起送"));
		if(mCreateOrderMode.getMemo()!=null)
		{
			mOrderMemoEditText.setText(mCreateOrderMode.getMemo());
			// Puts the cursor after the restored memo so typing continues at its end.
			mOrderMemoEditText.setSelection(mCreateOrderMode.getMemo().length());
		}
		DishChanged();
		setFoodListViewHeight();
		setPayTypeListViewHeight();
		mBadgeView.setText(mCreateOrderMode.getDishCount()+"");
		mBadgeView.show();
	}
	
	
	/**
	 * Redraws everything that depends on the dishes: the list, the promotion row, the coupon, the
	 * post fee, the count and the totals, and the colour of the submit button.
	 */
	private void DishChanged(){
		if(mCreateOrderMode==null||mCreateOrderMode.getShop()==null||mCreateOrderMode.getDishList()==null||mCreateOrderMode.getDishList().size()==0)
		{
			return ;
		}
		mAdapter.UpdateData(mCreateOrderMode.getDishList());
		mAdapter.notifyDataSetChanged();
		setFoodListViewHeight();
		// A promotion applies only when promId is above zero, e.g. a promMoney of 5 is shown as "-
		// 5元"; otherwise the row and its divider are hidden.
		if(mCreateOrderMode.getPromId()>0)
		{
			mPromMoneyTextView.setText("- "+ mCreateOrderMode.getPromMoney()+"元");
			mPromLayout.setVisibility(View.VISIBLE);
			mPromFgView.setVisibility(View.VISIBLE);
		}else{
			mPromLayout.setVisibility(View.GONE);
			mPromFgView.setVisibility(View.GONE);
		}
		this.loadCoupon();
		// Both branches keep the post fee row visible; only the text differs, showing the shop's
		// post fee or "0.0元".
		if(mCreateOrderMode.getIsHasPostFee())
		{
			mIsHasPostFeeView.setVisibility(View.VISIBLE);
			mIsHasPostFeeLinearLayout.setVisibility(View.VISIBLE);
			mOrderPostFeeTextView.setText(mCreateOrderMode.getShop().getPostFee()+"元");
		}else{
			mIsHasPostFeeView.setVisibility(View.VISIBLE);
			mIsHasPostFeeLinearLayout.setVisibility(View.VISIBLE);
			mOrderPostFeeTextView.setText("0.0元");
		}
		// The count is formatted with %d, e.g. 3 dishes give "共计3个菜" followed by the total label.
		mOrderDishCountTextView.setText(String.format("共计%d个菜    |    合计 : ", mCreateOrderMode.getDishCount()));
		mOrderDishTotalFeeTextView.setText(mCreateOrderMode.getShowMoney()+"元");
		mTotalFeeTextView.setText(String.format(mCreateOrderMode.getPayMoney()+"元"));
		
		// The colour mirrors getIsCanCreate, which the submit click also checks, so a tap on a
		// button in the textcolor8 colour does nothing.
		if(mCreateOrderMode.getIsCanCreate()){
			mConfirmOrderButton.setBackgroundColor(getResources().getColor(R.color.bgcolor9));
		}else{
			mConfirmOrderButton.setBackgroundColor(getResources().getColor(R.color.textcolor8));
		}
		mBadgeView.setText(mCreateOrderMode.getDishCount()+"");
	}

	/**
	 * Hides the coupon amount when there is no coupon or its id is zero or below; otherwise it
	 * shows e.g. "- 10元" for an amount of 10, and it does nothing while the order is null.
	 */
	private void loadCoupon(){
		if(mCreateOrderMode!=null)
		{
			if(mCreateOrderMode.getCoupon() == null|| mCreateOrderMode.getCoupon().getId()<=0)
			{
				mCouponMoneyTextView.setVisibility(View.GONE);
			}else{
				mCouponMoneyTextView.setText("- " + mCreateOrderMode.getCoupon().getAmount()+"元");
				mCouponMoneyTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Gives the food list a fixed height equal to the sum of its rows, so every row shows inside
	 * the page. Each row is built through the adapter and measured with 0,0, which is the
	 * unspecified measure spec, e.g. three rows of 60 px give 180 px; an empty adapter leaves the
	 * height unchanged.
	 */
	private void setFoodListViewHeight(){
		int adaptCount = mAdapter.getCount();
		if(adaptCount==0)
		{
			return ;
		}
		int listViewHeight = 0 ;
		View temp = null;
		for(int i=0;i<adaptCount;i++)
		{
			temp = mAdapter.getView(i,null,mFoodListView);
			temp.measure(0,0);
			listViewHeight += temp.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = mFoodListView.getLayoutParams();
		layoutParams.height = listViewHeight;
		mFoodListView.setLayoutParams(layoutParams);
	}
	
	private void setPayTypeListViewHeight(){
		int adaptCount = mOrderPayTypeAdapter.getCount();
		if(adaptCount==0)
		{
			return ;
		}
		int listViewHeight = 0 ;
		View temp = null;
		for(int i=0;i<adaptCount;i++)
		{
			temp = mOrderPayTypeAdapter.getView(i,null,mPayTypeListView);
			temp.measure(0,0);
			listViewHeight += temp.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = mPayTypeListView.getLayoutParams();
		// Unlike the food list, the pay list also counts the dividers between rows, e.g. two rows
		// of 80 px with a 1 px divider give 161 px.
		layoutParams.height = listViewHeight + mPayTypeListView.getRefreshableView().getDividerHeight()*(adaptCount-1);
		mPayTypeListView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Does not set the repast type itself; TakeAwayChecked sets it first, and initData calls this
	 * only when the order is already TakeAway. The payment-on-delivery item is added and made
	 * selectable only if the shop allows COD.
	 */
	private void setTakeAwayChecked(){
		boolean isCod = mCreateOrderMode.getShop().getIsCOD().intValue()==IsCod.YES.getValue().intValue();
		if(isCod){
			mOrderPayTypeAdapter.addItem(OrderPayTypeAdapter.OrderPayType.builder("餐到付款", "该食堂支持餐到付款", true, PayType.PAY_RECEIVE));
		}else{
			mOrderPayTypeAdapter.addItem(OrderPayTypeAdapter.OrderPayType.builder("餐到付款", "该食堂不支持餐到付款", false, PayType.PAY_RECEIVE));
		}
		mOrderPayTypeAdapter.setPayTypeIsCanSelect(ConstantHelper.PayType.PAY_RECEIVE, isCod);
		mOrderPayTypeAdapter.notifyDataSetChanged();
		setPayTypeListViewHeight();
		mTakeAwayImageView.setImageResource(R.drawable.order_confirm_takeawway_checked);
		mTakeAwayTextView.setTextColor(getResources().getColorStateList(R.color.textcolor15_checked));
		mPickupImageView.setImageResource(R.drawable.order_confirm_pickup);
		mPickupTextView.setTextColor(getResources().getColorStateList(R.color.textcolor14_unchecked));
		mTimeTipTextView.setText("送达时间");
		// Without an address the prompt to fill in delivery details is shown instead of the
		// address block; with one, the address and the receiver's name and mobile are shown.
		if(mCreateOrderMode.getAddress() == null)
		{
			mHasAddressLinearLayout.setVisibility(View.GONE);
			mPickupReceiveInfoTextView.setVisibility(View.GONE);
			mHasNoAddressTextView.setVisibility(View.VISIBLE);
			mHasNoAddressTextView.setText("请填写送餐信息");
			
		}else{
			mHasNoAddressTextView.setVisibility(View.GONE);
			mPickupReceiveInfoTextView.setVisibility(View.GONE);
			mHasAddressLinearLayout.setVisibility(View.VISIBLE);
			mReceiveAddressTextView.setText(mCreateOrderMode.getAddress().getAddress());
			mReceiveUserAndMobile.setText(String.format("%s  %s",mCreateOrderMode.getAddress().getName(),mCreateOrderMode.getAddress().getMobile()));
		}
	}
	
	/**
	 * Pickup orders offer only online payment, so Alipay is forced into both the adapter and the
	 * order and the payment-on-delivery item is removed before the list height is recomputed.
	 */
	private void setPickupChecked(){
		mCreateOrderMode.setRepastType(RepastType.PickUp);
		mOrderPayTypeAdapter.recordSelectItem(PayType.PAY_ONLINE_ALIPAY);
		mCreateOrderMode.setPayType(PayType.PAY_ONLINE_ALIPAY);
		mOrderPayTypeAdapter.removeItem(PayType.PAY_RECEIVE);
		mOrderPayTypeAdapter.notifyDataSetChanged();
		this.setPayTypeListViewHeight();
		mPickupImageView.setImageResource(R.drawable.order_confirm_pickup_checked);
		mPickupTextView.setTextColor(getResources().getColorStateList(R.color.textcolor15_checked));
		mTakeAwayImageView.setImageResource(R.drawable.order_confirm_takeawway);
		mTakeAwayTextView.setTextColor(getResources().getColorStateList(R.color.textcolor14_unchecked));
		mTimeTipTextView.setText("到店时间");
		// The pickup contact counts as missing when either the name or the mobile is null, and
		// then the prompt to fill in pickup details is shown.
		if(mCreateOrderMode.getReceiveName() == null||mCreateOrderMode.getReceiveMobile()==null)
		{
			mHasAddressLinearLayout.setVisibility(View.GONE);
			mPickupReceiveInfoTextView.setVisibility(View.GONE);
			mHasNoAddressTextView.setVisibility(View.VISIBLE);
			mHasNoAddressTextView.setText("请填写取餐信息");
		}else{
			mHasAddressLinearLayout.setVisibility(View.GONE);
			mHasNoAddressTextView.setVisibility(View.GONE);
			mPickupReceiveInfoTextView.setVisibility(View.VISIBLE);
			mPickupReceiveInfoTextView.setText(String.format("%s  %s",mCreateOrderMode.getReceiveName()==null ? mCreateOrderMode.getReceiveMobile() : mCreateOrderMode.getReceiveName(),mCreateOrderMode.getReceiveMobile()));
		}
	}
	
	/**
	 * Ends the confirmation flow. It opens the order detail screen for the stored tid, with the
	 * shop id as visitorId, and closes this activity. The shared order is cleared and the emptied
	 * cart is written back into the intent extras, so whatever reads those extras next sees an
	 * empty cart.
	 */
	private void loadOrderDetailPage(){
		Bundle bundle = new Bundle();
		bundle.putString("DETAIL_INFO_TYPE", DetailFragmentType.order.toString());
		UserTrade userTrade = new UserTrade();
		userTrade.setTid(mCreateOrderMode.getTid());
		userTrade.setVisitorId(mCreateOrderMode.getShop().getId());
		bundle.putSerializable("DETAIL_INFO",userTrade);
		bundle.putBoolean(COME_FROM_ORDERCONFIRM, true);
		AppContext.getAppContext().setCreateOrderMode(null);
		mShopOrderList.getShopOrderList().clear();
		getActivity().getIntent().putExtra("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", mShopOrderList);
		// The progress dialog is dismissed before leaving, since several handler paths reach here
		// with it still open.
		if(loadingDataDialog.isShowing())
		{
			loadingDataDialog.dismiss();
		}
		UIHelper.startNewActivity(getActivity(), DetailActivity.class, bundle,StartActivityAnim.def);
		getActivity().finish();
	}
	
	
	/**
	 * The row index comes from the tag the adapter set on the add button, not from the position
	 * argument; after the selection is recorded the list is redrawn and its fixed height measured
	 * again to match the redrawn rows.
	 */
	private class FoodListViewOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				LinearLayout addButton = (LinearLayout) view.findViewById(R.id.order_confirm_food_list_add_imagebutton);
				int index = Integer.parseInt(addButton.getTag().toString());
				mAdapter.recordSelectedIndex(index);
				mAdapter.notifyDataSetChanged();
				setFoodListViewHeight();
			}catch(Exception ex)
			{
				BaseException.uploadException(ErrorInfo.KEY_28011, ex);
			}
		}
	} 

	/**
	 * The index comes from the tag on the state image, and the order's pay type changes only when
	 * the adapter accepts the selection.
	 */
	private class PayTypeOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				ImageView temp = (ImageView) view.findViewById(R.id.fragment_pay_type_state_imageview);
				int index = Integer.parseInt(temp.getTag().toString());
				boolean res = mOrderPayTypeAdapter.recordSelectedPosition(index);
				if(res){
					mCreateOrderMode.setPayType(mOrderPayTypeAdapter.getSelected().getType());
					mOrderPayTypeAdapter.notifyDataSetChanged();
				}
			}catch(Exception ex)
			{
				BaseException.uploadException(ErrorInfo.KEY_28012, ex); 
			}
		}
	}
	
	private class PickupChecked implements OnClickListener{
		@Override
		public void onClick(View v){
			setPickupChecked();
		}
	}

	/**
	 * The repast type is set here because setTakeAwayChecked does not set it, whereas
	 * setPickupChecked sets PickUp itself.
	 */
	private class TakeAwayChecked implements OnClickListener{
		@Override
		public void onClick(View v){
			mCreateOrderMode.setRepastType(RepastType.TakeAway);
			setTakeAwayChecked();
		}
	}
	
	/**
	 * Operation the cart adapter reports: CLEAR removes a dish row, ADD raises its count by one
	 * and DELETE lowers it by one.
	 */
	public enum DishOperateType{
		CLEAR,ADD,DELETE
	}
	
	/**
	 * Implemented by FoodItemCallBack and passed to the cart adapter, which calls it with the
	 * affected dish and the operation.
	 */
	public interface FoodListViewCallBack{
        public void changeDish(ShopOrder dish,DishOperateType type);
	}
	
	/**
	 * Every change edits the shared order's dish list, marks the cart as changed and writes it
	 * back into the intent extras, recomputes the fees with initFeeAgin and then redraws through
	 * DishChanged.
	 */
	private class FoodItemCallBack implements FoodListViewCallBack {
		@Override
		public void changeDish(ShopOrder shopOrder,DishOperateType type) {
			try{
				List<ShopOrder> tShopOrders = mCreateOrderMode.getDishList();
				switch(type)
				{
					case CLEAR:
						// Removing the only dish needs confirmation, because an order needs at
						// least one dish. On confirm the cart and the shared order are emptied and
						// the dish list screen is opened with the current extras; on cancel
						// nothing changes.
						if(mAdapter.getCount() == 1){
							mAlertDialog = AppAlertDialog.NewInstance(getActivity(), new  AppAlertDialog.OnClickListener() {
								public void confirm() {
									mCreateOrderMode.getDishList().clear();
									mAppContext.setCreateOrderMode(mCreateOrderMode);
									mShopOrderList.getShopOrderList().clear();
									mShopOrderList.setShopOrderChanged(true);
									getActivity().getIntent().putExtra("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", mShopOrderList);
									mAppContext.setCreateOrderMode(null);
									UIHelper.startNewActivity(getActivity(), DishListActivity.class, getActivity().getIntent().getExtras(),StartActivityAnim.two);
								}
								public void cancel() {               
								}
							});
							mAlertDialog.show(); 
							mAlertDialog.setContent(String.format("每个订单至少需要1个菜品\n确定移除: %s 吗？", shopOrder.getDishName()));
						}else{
							// Dishes are matched by dish id, and the loop breaks right after the
							// removal, because going on iterating a list changed inside a for-each
							// loop throws ConcurrentModificationException.
							for(ShopOrder so :tShopOrders) 
							{
								if(so.getDishId()==shopOrder.getDishId())
								{
									tShopOrders.remove(so);
									break;
								}
							}
							mShopOrderList.setShopOrderList(mCreateOrderMode.getDishList());
							mShopOrderList.setShopOrderChanged(true);
							getActivity().getIntent().putExtra("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", mShopOrderList);
							// The selection is reset to -1 because the selected row may be the one
							// just removed.
							mAdapter.recordSelectedIndex(-1);
							mCreateOrderMode.initFeeAgin();
							DishChanged();
							setFoodListViewHeight();
						}
						break;
					case ADD:
						for(ShopOrder so :tShopOrders) 
						{
							if(so.getDishId()==shopOrder.getDishId())
							{
								// The new count is based on the number carried by the dish the
								// adapter passed in, e.g. 2 becomes 3.
								so.setNum(shopOrder.getNum()+1);
								break;
							}
						}
						mShopOrderList.setShopOrderList(mCreateOrderMode.getDishList());
						mShopOrderList.setShopOrderChanged(true);
						getActivity().getIntent().putExtra("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", mShopOrderList);
						mCreateOrderMode.initFeeAgin();
						DishChanged();
						break;
					case DELETE:
						for(ShopOrder so :tShopOrders) 
						{
							if(so.getDishId()==shopOrder.getDishId())
							{
								// The count is lowered from the dish the adapter passed in, e.g. 3
								// becomes 2.
								so.setNum(shopOrder.getNum()-1);
								break;
							}
						}
						mShopOrderList.setShopOrderList(mCreateOrderMode.getDishList());
						mShopOrderList.setShopOrderChanged(true);
						getActivity().getIntent().putExtra("com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", mShopOrderList);
						mCreateOrderMode.initFeeAgin();
						DishChanged();
						break;
					default:
						break;
				}
			}catch(Exception ex)
			{
				// Any failure is uploaded and the resulting message is shown as a toast.
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_28010, ex));
			}
		}
	}

	/**
	 * Hides the keyboard and stores the order in AppContext before leaving, so the next screen
	 * works on the same object. A TakeAway order without an address opens an empty address editor,
	 * one with an address opens the address list, and a PickUp order opens the pickup contact
	 * editor.
	 */
	private class SetDeliveryAddressListener implements OnClickListener {
		public void onClick(View view) {
			AppUtilsHelper.closeSoftInput(mOrderMemoEditText);
			mAppContext.setCreateOrderMode(mCreateOrderMode);
			Bundle bundle = new Bundle();
			switch(mCreateOrderMode.getRepastType())
			{
				case TakeAway:
					if(mCreateOrderMode.getAddress()==null)
					{
						bundle.putString("DETAIL_INFO_TYPE", DetailFragmentType.address.toString());
						bundle.putSerializable("DETAIL_INFO", new UserAddress());
						UIHelper.startNewActivity(getActivity(), DetailActivity.class, bundle,StartActivityAnim.def);
					}else{
						bundle.putString("DATA_KEY_STRING_MAIN_CONTAINER", ListFragmentType.address_list.toString());
						UIHelper.startNewActivity(getActivity(), MainContainer.class, bundle,StartActivityAnim.def);
					}
					break;
				case PickUp:
					bundle.putString("DETAIL_INFO_TYPE", DetailFragmentType.pickup_ReceiveInfo.toString());
					UIHelper.startNewActivity(getActivity(), DetailActivity.class, bundle,StartActivityAnim.def);
					break;
			}
		}
	}
	
	/**
	 * ExameTime returns a message when no time can be chosen; then the message is shown and the
	 * order's period is cleared, otherwise the period is reset to the default slot and the picker
	 * opens.
	 */
	private class DeliveryTimeListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try {
				String tip = timeSelector.ExameTime();
				if(tip!=null)
				{
					UIHelper.ToastMessage(getActivity(), tip);
					mCreateOrderMode.setDeliveryPeriods("");
					mWantSendTimeTextView.setText("");
				}else{
					mCreateOrderMode.setDeliveryPeriods(timeSelector.getDefault());
					mWantSendTimeTextView.setText(timeSelector.getDefault());
					timeSelector.show();
				}
			} catch (Exception ex) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_28014, ex));
				return;
			}
		}
	}
	
	/**
	 * Copies every edit into the order's memo, so the text survives leaving and rebuilding this
	 * screen; setting the text in initData also passes through here.
	 */
	private class MemoWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void afterTextChanged(Editable s) {
			mCreateOrderMode.setMemo(s.toString());
		}
	}

	@SuppressLint("handlerleak")
	private class MyHandler extends Handler{
		
		/**
		 * Handled messages are acted on only while this reference still returns the fragment.
		 */
		private WeakReference<OrderConfirmFragment> owner;
		
		public MyHandler(OrderConfirmFragment fragment){
			owner = new WeakReference<OrderConfirmFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg){
			OrderConfirmFragment fragment = owner.get();
			if(fragment!=null)
			{
				try{
					switch(msg.what)
					{
						// Shows the message of the BaseException carried in obj.
						case WHAT_COMMON_EXCEPTION:
							BaseException bException = (BaseException) msg.obj;
							UIHelper.ToastMessage(getActivity(), bException.getErrorMessage());
							break;
						case WHAT_UPDATE_LOADING_TEXT:
							String  textString = msg.obj.toString();
					 		loadingDataDialog.setText(textString); 
							break;
						// A null address in obj leaves the order's address as it was. A negative
						// coupon count stands for "not yet known" and is not copied into the
						// order. Then the page is drawn and the loading layout swapped for the
						// main one.
						case WHAT_LOAD_PREPARE_DATA:
							if(msg.obj!=null){
								UserAddress address = (UserAddress) msg.obj;
								mCreateOrderMode.setAddress(address);
							}
							int count = mAppContext.getMyCouponsCount();
							if(count>=0)
							{
								mCreateOrderMode.setCouponsCount(count);
							}
							initData();
							mLoadingLayout.setVisibility(View.GONE);
							mMainLayout.setVisibility(View.VISIBLE);
							break;
						// On a failed prepare load the page is still drawn from the local data and
						// the error is not shown.
						case WHAT_LOAD_PREPARE_DATA_FAIL:
							initData();
							mLoadingLayout.setVisibility(View.GONE);
							mMainLayout.setVisibility(View.VISIBLE);
							break;
						// Keeping the tid lets a later retry of CreateTrade skip creating the
						// order again. The order's address is cached as the default, and the
						// cached coupon count drops by one when a coupon was used. The progress
						// dialog stays open because the background thread goes on to fetch the
						// trade info.
						case WHAT_CREATE_TRADE_SUCCESS:
							Long tid = (Long) msg.obj;
							mCreateOrderMode.setTid(tid); //保存创建成功的标志
							mAppContext.saveObject(mCreateOrderMode.getAddress(), UserAddress.getDefaultAddressCacheKey());
							if(mCreateOrderMode.getCoupon()!=null)
							{
								mAppContext.setMyCouponsCount(mAppContext.getMyCouponsCount()-1);
							}
							UmengHelper.getInstance(getActivity()).onEventUpload(EventTypeId.refundCreate);
							break;
						// Before a tid exists the failure is only shown as a toast; once the order
						// was created and a later step failed, the user is sent to its detail page
						// instead.
						case WHAT_CREATE_TRADE_FAIL:
							if(loadingDataDialog.isShowing())
							{
								loadingDataDialog.dismiss();
							}
							if(mCreateOrderMode.getTid()==null)
							{
								BaseException ce = (BaseException) msg.obj;
								UIHelper.ToastMessage(getActivity(), ce.getErrorMessage());
								break;
							}
							loadOrderDetailPage();
							break;
						// Reached only for Alipay orders. The helper gets the tid, the amount to
						// pay and the trade's validity time as a string, and the result of pay()
						// arrives later through doPayResult.
						case WHAT_TRADE_PAY:
							ShopTrade shopTrade = (ShopTrade) msg.obj;
							if(loadingDataDialog.isShowing())
							{
								loadingDataDialog.dismiss();
							}
							payHelper.setTid(mCreateOrderMode.getTid());
							payHelper.setTotalFee(mCreateOrderMode.getPayMoney());
							payHelper.setActiveTime(DateHelper.dateToStrLong(shopTrade.getValidTime()));
							payHelper.pay();
							break;
						// A failed status update still leads to the detail page, since the order
						// already exists.
						case WHAT_UPDATE_TRADE_EXCEPTION:
							if(loadingDataDialog.isShowing())
							{
								loadingDataDialog.dismiss();
							}
							loadOrderDetailPage();
							break;
						case ORDER_PAY:
							if(loadingDataDialog.isShowing())
							{
								loadingDataDialog.dismiss();
							}
							loadOrderDetailPage();
							break;
					}
				}catch(Exception ex)
				{
					BaseException.uploadException(ErrorInfo.KEY_28002, ex);
				}
			}
		}
	}
	
	/**
	 * Submits the order only when getIsCanCreate is true and exameData returns an empty string;
	 * any other string is the error shown to the user.
	 */
	private class ConfrimOrderOnClickListener implements OnClickListener{

		private AlipayHelper.PayResultCallBack mCallBack;
		
		private Fragment mFragment;
		
		public ConfrimOrderOnClickListener(AlipayHelper.PayResultCallBack callBack,Fragment fragment){
			mCallBack = callBack;
			mFragment = fragment;
		}
		
		@Override
		public void onClick(View arg0) {
			try{
				if(mCreateOrderMode.getIsCanCreate())
				{
					String error = mCreateOrderMode.exameData();
					if(!"".equals(error))
					{
						UIHelper.ToastMessage(getActivity(), error);
					}else{
						// The pay type is read again from the adapter's current selection right
						// before submitting.
						mCreateOrderMode.setPayType(mOrderPayTypeAdapter.getSelected().getType());
						switch(mCreateOrderMode.getPayType())
						{
							case PAY_ONLINE_ALIPAY:
								// The Alipay helper is created once, on the first online-paid
								// submit, and reused after that.
								if(payHelper==null)
								{
									payHelper = new AlipayHelper(mCallBack,mFragment);
								}
								break;
							default:
								break;
						}
						if(!loadingDataDialog.isShowing())
						{
							loadingDataDialog.show();
						}
				 		loadingDataDialog.setText("提交订单中");
						// CreateTrade runs on its own thread, so the progress dialog stays up
						// until a handler message closes it.
						CreateTrade();
					}
				}
			}catch(Exception ex)
			{
				if(loadingDataDialog.isShowing())
				{
					loadingDataDialog.dismiss();
				}
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_28009, ex));
			}
		}
	}
	
	
	/**
	 * Turns the payment outcome into a status update. TRUE sends PAY_SUCCESS, WAIT_CONFIRM sends
	 * WAIT_PAY_RESULT, and FALSE passes a null type, so no server call is made and the flow goes
	 * straight to the detail page.
	 */
	@Override
	public void doPayResult(AppPayResult result,Object obj) {
		try{
			switch(result){
				case TRUE:
					if(!loadingDataDialog.isShowing())
					{
						loadingDataDialog.show();
					}
					UmengHelper.getInstance(getActivity()).onEventUpload(EventTypeId.tradePay);
					loadingDataDialog.setText("支付结果确认中");
					updateOrderState(mCreateOrderMode.getShop().getId(), mCreateOrderMode.getTid(), mCreateOrderMode.getPayType(), TradeStatusUpdateType.PAY_SUCCESS);
					break;
				case WAIT_CONFIRM:
					if(!loadingDataDialog.isShowing())
					{
						loadingDataDialog.show();
					}
					loadingDataDialog.setText("支付结果确认中");
					updateOrderState(mCreateOrderMode.getShop().getId(), mCreateOrderMode.getTid(), mCreateOrderMode.getPayType(), TradeStatusUpdateType.WAIT_PAY_RESULT);
					break;
				case FALSE:
					if(!loadingDataDialog.isShowing())
					{
						loadingDataDialog.show();
					}
					loadingDataDialog.setText("付款失败");
					updateOrderState(mCreateOrderMode.getShop().getId(), mCreateOrderMode.getTid(), mCreateOrderMode.getPayType(), null);
					break;
				// For CHECK, obj carries whether the Alipay client is installed; if it is,
				// CreateTrade runs again, reusing any tid already stored.
				case CHECK:
					if(loadingDataDialog.isShowing())
					{
						loadingDataDialog.dismiss();
					}
					Boolean hasAlipay = Boolean.parseBoolean(obj.toString());
					if(hasAlipay){
						AppContext.showLog("已安装支付宝手机客户端");
						loadingDataDialog.setText("提交订单中");
						CreateTrade();
					}else{
						AppContext.showLog("未安装支付宝手机客户端");
						UIHelper.ToastMessage(getActivity(), "请先安装支付宝手机客户端");
					}
					break;
			}
		}catch(Exception ex)
		{
			if(loadingDataDialog.isShowing())
			{
				loadingDataDialog.dismiss();
			}
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_28008, ex));
		}
	}
	
	/**
	 * On a background thread, creates the order when no tid is stored yet and posts
	 * WHAT_CREATE_TRADE_SUCCESS, then fetches the trade info for the tid. Alipay orders continue
	 * through WHAT_TRADE_PAY, while payment on delivery goes to updateOrderState with a null type,
	 * so the flow lands on ORDER_PAY. Any failure becomes WHAT_CREATE_TRADE_FAIL with a
	 * BaseException in obj.
	 */
	private void CreateTrade(){ 
		try{
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							try{
								// The shop id and pay type are read once at the start and used for
								// the later steps.
								Long shopId  = mCreateOrderMode.getShop().getId();
								PayType payType =  mCreateOrderMode.getPayType();
								Long tid ;
								if(mCreateOrderMode.getTid()==null)
								{
									// Optional parts are sent as null: the address id when there
									// is no address, e.g. for pickup, the promotion when promId is
									// zero or below, and the coupon when none is set; the pay
									// amount is sent as a string.
									tid = ShopTradeClient.addShopOrder(mCreateOrderMode.getAddress()!=null ? mCreateOrderMode.getAddress().getId():null, 
											mCreateOrderMode.getShop().getId(), 
											mCreateOrderMode.getMemo(), 
											JsonHelper.objectToJson(mCreateOrderMode.getDishList()), 
											mCreateOrderMode.getPayMoney()+"", 
											mCreateOrderMode.getPayType(), 
											mCreateOrderMode.getDeliveryPeriods(), 
											mCreateOrderMode.getRepastType(), 
											mCreateOrderMode.getReceiveName(), 
											mCreateOrderMode.getReceiveMobile(), 
											mCreateOrderMode.getPromId()<=0 ? null:mCreateOrderMode.getPromId(), 
											mCreateOrderMode.getCoupon()==null ? null :mCreateOrderMode.getCoupon().getId()
											);
									// A null or non-positive id counts as a failed creation.
									if(tid==null||tid<=0)
									{
										throw AndRunException.newInstance(ErrorInfo.KEY_28007, new Exception());
									}
									Message msgCreateTrade = mHandler.obtainMessage();
									msgCreateTrade.what = WHAT_CREATE_TRADE_SUCCESS; 
									msgCreateTrade.obj = tid;
									mHandler.sendMessage(msgCreateTrade);
								}else{
									tid = mCreateOrderMode.getTid();
								}
								ShopTrade shopTrade = ShopTradeClient.getUserTradeInfo(tid, shopId,true);
								// The trade info must carry a validity time, because the Alipay
								// step formats it for the payment.
								if(shopTrade==null||shopTrade.getValidTime()==null)
								{
									throw new Exception();
								}
								switch(payType)
								{
									case PAY_ONLINE_ALIPAY:
										Message msgPay = mHandler.obtainMessage();
										msgPay.what = WHAT_TRADE_PAY;
										msgPay.obj = shopTrade;
										mHandler.sendMessage(msgPay);
										break;
									case PAY_RECEIVE:
										updateOrderState(shopId, tid, payType,null);
										break;
								}
							}catch (BaseException ce) {
								Message msg = mHandler.obtainMessage();
								msg.what = WHAT_CREATE_TRADE_FAIL;
								msg.obj = ce;
								mHandler.sendMessage(msg);
							}catch (Exception e) {
								Message msg = mHandler.obtainMessage();
								msg.what = WHAT_CREATE_TRADE_FAIL;
								msg.obj = AndRunException.newInstance(ErrorInfo.KEY_28005, e);
								mHandler.sendMessage(msg);
							}
						}
			}).start();
		}catch(Exception ex)
		{
			if(loadingDataDialog.isShowing())
			{
				loadingDataDialog.dismiss();
			}
			BaseException.uploadException(ErrorInfo.KEY_28004,ex); 
		}
	}
	
	/**
	 * Sends the status update on a background thread, or skips the server call when updateType is
	 * null; success posts ORDER_PAY and failure posts WHAT_UPDATE_TRADE_EXCEPTION, and the handler
	 * opens the detail page for both.
	 */
	private void updateOrderState(final Long shopId,final Long tid,final PayType payType,final TradeStatusUpdateType updateType){
		try{
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							try{
								if(updateType!=null)
								{
									ShopTradeClient.userTradeStatusUpdate(shopId, tid, updateType, payType.getValue());
								}
								Message msgTrade = mHandler.obtainMessage();
								msgTrade.what = ORDER_PAY;
								mHandler.sendMessage(msgTrade);
							}catch (BaseException ce) {
								Message msg = mHandler.obtainMessage();
								msg.what = WHAT_UPDATE_TRADE_EXCEPTION;
								msg.obj = ce;
								mHandler.sendMessage(msg);
							}catch (Exception e) {
								Message msg = mHandler.obtainMessage();
								msg.what = WHAT_UPDATE_TRADE_EXCEPTION;
								msg.obj = AndRunException.newInstance(ErrorInfo.KEY_28003, e);
								mHandler.sendMessage(msg);
							}
						}
			}).start();
		}catch(Exception ex)
		{
			if(loadingDataDialog.isShowing())
			{
				loadingDataDialog.dismiss();
			}
			BaseException.uploadException(ErrorInfo.KEY_28006,ex); 
		}
	}
	
	/**
	 * Resets the loading texts, then on a background thread loads what the page needs before it is
	 * shown: the coupon count only when the cached count is negative, and the default address only
	 * when the order has none.
	 */
	private void loadPrepareData()
	{
		mLoadingButton.setVisibility(View.GONE);
		mLoadingEnTextView.setVisibility(View.VISIBLE);
		mLoadingZhTextView.setText("正在加载中");
		new Thread(){
			@Override
			public void run(){
				// One message is obtained up front and filled by the success or the failure
				// branch, so the send at the end covers both.
				Message msg = mHandler.obtainMessage();
				try{
					UserAddress address = mCreateOrderMode.getAddress();
					int count = mAppContext.getMyCouponsCount();
					if(count<0)
					{
						count = CouponClient.getUserCouponsCount();
						mAppContext.setMyCouponsCount(count);
					}
					if(address==null)
					{
						address = UserClient.getUserAddress(null, AddressIsDefault.YES);
						if(address!=null)
						{
							// A fetched default address replaces the existing cache entry, or
							// creates one when there is none.
							if(mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey()))
							{
								mAppContext.updateCacheFile(UserAddress.getDefaultAddressCacheKey(), address);
							}else{
								mAppContext.saveObject(address, UserAddress.getDefaultAddressCacheKey());
							}
							AppContext.showLog("保存默认送餐地址成功");
						}
					}
					msg.what = WHAT_LOAD_PREPARE_DATA;
					msg.obj = address;
				}catch(BaseException ce){
					msg.what = WHAT_LOAD_PREPARE_DATA_FAIL;
					msg.obj = ce;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Opens the coupon list inside MainContainer; coming back runs onResume, which redraws the
	 * coupon label from the shared order.
	 */
	private class SelectCoupon implements OnClickListener{
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("DATA_KEY_STRING_MAIN_CONTAINER", ListFragmentType.coupon_list.toString());
			UIHelper.startNewActivity(getActivity(), MainContainer.class, bundle,StartActivityAnim.def);
		}
	}
}
