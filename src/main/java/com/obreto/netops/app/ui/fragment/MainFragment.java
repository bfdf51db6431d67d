/*
 * Shows a pull-to-refresh screen made of three parts: an auto-advancing ad carousel, a floating
 * take-away/pick-up tab bar, and two shop lists, all inside one scroll view. Loading runs on a
 * three-thread pool; each task reports back through its own Handler, which fills the views and
 * clears a per-source loading flag in its finally block. LoadDataHandler re-posts message 21 every
 * 10 ms until all three flags are false, then ends the refresh and hides the loading view.
 * CarouseImageHandler messages drive the carousel ticks and dots. ScrollViewTouchListener pins the
 * outer scroll and places the tab bar.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomScrollView;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.ImageViewPagerAdapter;
import com.obreto.netops.app.adapter.ShopListAdapter;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.OnScrollListener;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.ImageInfo;
import com.obreto.netops.app.model.ImageInfoList;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopList;
import com.obreto.netops.app.thread.LoadCarouselAdThread;
import com.obreto.netops.app.thread.LoadShopsThread;
import com.obreto.netops.app.ui.DishListActivity;
import com.obreto.netops.app.ui.WebBrowserActivity;
import com.obreto.netops.app.widget.CustomListView;
import com.obreto.netops.app.widget.CustomScrollView;
import com.obreto.netops.app.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onCreate must run before onCreateView, because initData builds the adapters, handlers, listener
 * and pool that onCreateView wires into the views.
 */
public class MainFragment extends SherlockFragment {
	/**
	 * Serves as both the Log tag and the page name given to MobclickAgent in onResume/onPause.
	 */
	private final String mpageName = "MainFragment";
	
	private AppContext mAppContext;
	private PullToRefreshCustomScrollView pullScrollView;	// 自定义的scrollview的上层封装
	private CustomScrollView realScrollView;	// 真实的scrollview
	private LoadingView loadingView;
	private LocationStatus currentLocation;	// 当前位置
	
	private ViewPager viewPager;// 自动轮播的ViewPager
	private LinearLayout dotLayout;	// 广告轮播的点容器
	private List<ImageView> imageViewList;// 广告轮播对应的图片列表
	private List<View> dotViewList;	// dot view
	private ImageInfoList imageInfoList;
	/**
	 * Queue for the carousel: ticks that advance the page, pause and resume requests, and
	 * page-change notices that update the dots.
	 */
	private Handler carouseImgHandler;
	private LoadCarouselAdHandler loadCarouselAdHandler;// 加载轮播广告消息处理器
	/**
	 * Message codes used only by CarouseImageHandler: 1 advances a page, 2 pauses, 3 resumes after
	 * a delay, 4 syncs the index and dots to a page that was shown.
	 */
	private final int VIEWPAGER_UPDATE_IMAGE = 1;
	private final int VIEWPAGER_KEEP_SILENT = 2;
	private final int VIEWPAGER_BREAK_SILENT = 3;
	private final int VIEWPAGER_PAGE_CHANGED = 4;
	
	private LinearLayout headLayout;// scrollview容器的根View
	private LinearLayout repastLayout;	// 餐类型布局
	private LinearLayout floatRepastLayout;	// 悬浮餐类型布局
	
	private Handler loadDataHandler;// 加载数据消息处理器
	/**
	 * The three flags are set to true on the UI thread before each task is submitted, and only the
	 * matching handler's finally block clears them. The screen counts as idle only when all three
	 * are false, and pull gestures are ignored while any of them is true.
	 */
	private boolean isCarouselAdLoading = false;// 广告轮播数据加载状态
	private boolean isSendOverLoading = false;// 外卖店铺列表数据加载状态
	private boolean isGoOverLoading = false;// 自提店铺列表数据加载状态
	
	private LinearLayout floatSendLayout;// 选中的外卖类型View
	private LinearLayout floatGoLayout;// 选中的自提类型View
	private FrameLayout shopContainer;	// 店铺总容器
	private LinearLayout tab1Layout;	// 外卖容器
	private LinearLayout tab2Layout;	// 自提容器
	private CustomListView shopList1;	// 外卖店铺列表
	private CustomListView shopList2;	// 自提店铺列表
	private ShopListAdapter shopListAdapter1;	// 外卖adapter
	private ShopListAdapter shopListAdapter2;	// 自提adapter
	private LoadSendOverShopsHandler loadSendOverShopsHandler;	// 加载外卖店铺列表消息处理器
	private LoadGoOverShopsHandler loadGoOverShopsHandler;		// 加载自提店铺列表消息处理器
	/**
	 * Chooses which list a pull-up pages and which list the scroll pin in onScroll checks.
	 * SelectRepastTypeListener changes it.
	 */
	private ConstantHelper.RepastType currentTabPage;	// 正在浏览的选项卡类型（外卖/自提）
	private ShopList sendOverShopList;	// 外卖店铺列表
	private ShopList goOverShopList;	// 自提店铺列表
	private View floatSendSelectorView;	// 外卖选中标记View
	private View floatGoSelectorView;	// 自提选中标记View
	
	private OnScrollListener scrollListener;// 滚动事件监听器
	private ExecutorService threadPool;// 线程池对象
	
	/**
	 * Page numbers start at 1, and every full load or pull-down asks for this page.
	 */
	private final int defaultPageNo = 1;	// 默认加载第一页数据
	/**
	 * Three threads, so a full refresh (carousel plus both lists) can run its three tasks at once.
	 */
	private final int threadPoolLength = 3;// 线程池大小
	
	/**
	 * Starts at 0. The shop list height is derived in onGlobalLayout only after setScreenHeight
	 * has supplied a positive value.
	 */
	private int screenHeight = 0;	// 屏幕高度
	private int shopListHeight = 0;	// 店铺列表所占高度
	private int currentScrollY = 0;	// 当前指定的ScrollY值
	
	public MainFragment(){}
	
	/**
	 * Accepts a value only while no positive height is stored. Calling with 1920 and then with
	 * 1080 keeps 1920, but a call with 0 does not block a later real value.
	 */
	public void setScreenHeight(int screenHeight){
		if(this.screenHeight <= 0){
			this.screenHeight = screenHeight;
		}
	}

	public static MainFragment newInstance(){
		MainFragment frag = new MainFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * A step that throws here is uploaded and swallowed, and every field after it stays null.
	 * loadData checks threadPool and loadDataHandler for null for this reason.
	 */
	private void initData(){
		try {
			this.mAppContext = AppContext.getAppContext();
			
			// May be null on first launch. loadData then loads only the carousel, and a later
			// setCurrentLocation or pull-down supplies a location.
			this.currentLocation = BaiduLocationClient.getLocationInfo(getActivity());
			
			imageViewList = new ArrayList<ImageView>();// 广告轮播列表
			dotViewList = new ArrayList<View>();// 广告轮播dot列表
			
			shopListAdapter1 = new ShopListAdapter(getActivity());
			shopListAdapter1.setRepastType(ConstantHelper.RepastType.TakeAway);
			shopListAdapter2 = new ShopListAdapter(getActivity());
			shopListAdapter2.setRepastType(ConstantHelper.RepastType.PickUp);
			
			// Each handler is created on the thread running onCreate, so its handleMessage runs on
			// that thread's looper. Worker threads can therefore post results that touch views.
			loadDataHandler = new LoadDataHandler(new WeakReference<MainFragment>(this));
			carouseImgHandler = new CarouseImageHandler(new WeakReference<MainFragment>(this));
			loadCarouselAdHandler = new LoadCarouselAdHandler(new WeakReference<MainFragment>(this));
			loadSendOverShopsHandler = new LoadSendOverShopsHandler(new WeakReference<MainFragment>(this));
			loadGoOverShopsHandler = new LoadGoOverShopsHandler(new WeakReference<MainFragment>(this));			
			
			scrollListener = new ScrollViewTouchListener();
			// A fixed pool, so extra tasks queue rather than open new threads.
			threadPool = Executors.newFixedThreadPool(threadPoolLength);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_26001, e);
		}
	}
		
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root holds the pull-to-refresh view and the loading view. The header holds every
		// other widget and becomes the single child of the scroll view below.
		View rootView = inflater.inflate(R.layout.main, container, false);
		try {
			// Inflated with no parent so it can be added to realScrollView further down.
			View headerView = View.inflate(getActivity(), R.layout.main_header, null);
			this.headLayout = (LinearLayout)headerView.findViewById(R.id.head_layout);
			
			// 广告轮播初始化
			this.viewPager = (ViewPager) headerView.findViewById(R.id.main_viewpager);// viewpager
			this.viewPager.setFocusable(true);
			this.viewPager.setOnPageChangeListener(new CarouseImageViewPagerListener());
			this.dotLayout = (LinearLayout)headerView.findViewById(R.id.main_dot_container);// 轮播点的容器
			this.dotLayout.removeAllViews();// 清空所有的dot view
			
			// 初始化外卖自提切换布局
			this.repastLayout = (LinearLayout)headerView.findViewById(R.id.repast_layout);// 菜类型切换
			// The tab bar's click targets and underline views are looked up inside
			// floatRepastLayout, the bar that onScroll repositions.
			this.floatRepastLayout = (LinearLayout)headerView.findViewById(R.id.float_repast_layout);
			this.floatSendLayout = (LinearLayout) floatRepastLayout.findViewById(R.id.float_send_container);
			// Each listener gets the int value of its RepastType, and onClick compares against
			// that value.
			this.floatSendLayout.setOnClickListener(new SelectRepastTypeListener(ConstantHelper.RepastType.TakeAway.getValue()));
			this.floatGoLayout = (LinearLayout) floatRepastLayout.findViewById(R.id.float_go_container);
			this.floatGoLayout.setOnClickListener(new SelectRepastTypeListener(ConstantHelper.RepastType.PickUp.getValue()));
			this.floatSendSelectorView = (View) floatRepastLayout.findViewById(R.id.float_send_underline_view);
			this.floatGoSelectorView = (View) floatRepastLayout.findViewById(R.id.float_go_underline_view);
			
			this.pullScrollView = (PullToRefreshCustomScrollView) rootView.findViewById(R.id.main_pull_refresh_scrollview);
			// BOTH enables the two gestures: pulling down reloads everything from page 1, and
			// pulling up fetches the next page of the current tab only.
			this.pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);// both pull up & down to refresh
			// The (true, false) proxy sets the header labels shown while pulling down. The (false,
			// true) proxy below sets the footer labels shown while pulling up.
			ILoadingLayout startLabels = this.pullScrollView.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
			startLabels.setRefreshingLabel("努力加载中");// 刷新时
			startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
			ILoadingLayout endLabels = this.pullScrollView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
			endLabels.setRefreshingLabel("努力加载中");// 刷新时
			endLabels.setReleaseLabel("松开刷新");// 上拉达到一定距离时，显示的提示
			
			// 设置可滚动内容的单一根元素
			this.realScrollView = this.pullScrollView.getRefreshableView();
			this.realScrollView.setFillViewport(true);
			this.realScrollView.addView(headerView);
			// The same listener is also called by hand from onGlobalLayout with the current
			// scrollY.
			this.realScrollView.setOnScrollListener(scrollListener);
			// Starts on the take-away tab, matching the selector setup done in
			// SelectRepastTypeListener's TakeAway branch.
			this.currentTabPage = ConstantHelper.RepastType.TakeAway;
			this.pullScrollView.setOnRefreshListener(new OnDropListener());
			this.pullScrollView.scrollTo(0, 0);
			
			// 初始化读取视图
			this.loadingView = (LoadingView)rootView.findViewById(R.id.loading_view);// loading view
			this.loadingView.setOnReloadClickListener(new ReloadClickListener());
			
			// 外卖/自提店铺列表
			this.shopContainer = (FrameLayout)headerView.findViewById(R.id.shop_container);
			this.tab1Layout = (LinearLayout)headerView.findViewById(R.id.tab1_layout);
			this.tab2Layout = (LinearLayout)headerView.findViewById(R.id.tab2_layout);
		    this.shopList1 = (CustomListView)headerView.findViewById(R.id.shop_list_1);
		    this.shopList2 = (CustomListView)headerView.findViewById(R.id.shop_list_2);
		    
		    // 初始化table view  		
		    View emptyView = inflater.inflate(R.layout.empty_shop_list, null);	    
		    View footView = inflater.inflate(R.layout.list_item_foot, null);  
		    View footView2 = inflater.inflate(R.layout.list_item_foot, null);
		    // Each list gets its own footer; the same empty view is set on both. Only one tab is
		    // visible at a time.
		    shopList1.addFooterView(footView); 
		    shopList2.addFooterView(footView2);
		    shopList1.setEmptyView(emptyView);
		    shopList2.setEmptyView(emptyView);
		    shopList1.setAdapter(shopListAdapter1);
		    shopList1.setOnItemClickListener(new ShopListOnItemClickListener(shopListAdapter1));			
		    shopList2.setAdapter(shopListAdapter2);
		    shopList2.setOnItemClickListener(new ShopListOnItemClickListener(shopListAdapter2));
		    // 设置上拉刷新标记
		    shopListAdapter1.setListView(shopList1);
		    // 设置上拉刷新标记
		    shopListAdapter2.setListView(shopList2);
		    // Each list gets the outer scroll view that contains it.
		    shopList1.setParentScrollView(realScrollView);
		    shopList2.setParentScrollView(realScrollView);
			
			// 布局完成后，设置列表的头部高度并同步悬浮布局位置
			// 获取view tree的观察者，onGlobalLayout会在绘制渲染屏幕前被调用
			rootView.findViewById(R.id.main_parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				public void onGlobalLayout() {
					// Runs once, and only after a screen height is known. For example, a 1920 px
					// screen with a 120 px tab bar gives 1920 - 120 = 1800.
					if(screenHeight > 0 && shopListHeight == 0){
						// 店铺列表的高度 = 屏幕的高度 - 餐选项布局的高度
						shopListHeight = screenHeight - repastLayout.getHeight();
						Log.i(mpageName, "List_Height: " + shopListHeight);
					}
					
					// The carousel height is given to both lists as their head height.
					int headHeight = viewPager.getHeight();
					shopList1.setHeadHeight(headHeight);
					shopList2.setHeadHeight(headHeight);
					
					// A position set with layout() in onScroll is lost on the next layout pass, so
					// the current scrollY is replayed here to put the floating bar back.
					int scrollY = pullScrollView.getScrollY();
					scrollListener.onScroll(scrollY);
				}
				
			});
			
			// Needs loadingView, which was found above. If an earlier step threw, execution never
			// gets here.
			loadData();
			
		} catch (Exception e) {
			UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_26003, e));
		}
		return rootView;
	}	
	
	public void resetViewPagerHeight(int position) {
	}
	
	/**
	 * Replaces the location and runs a full reload. Needs onCreateView to have run, since loadData
	 * touches loadingView.
	 */
	public void setCurrentLocation(LocationStatus currentLocation){
		this.currentLocation = currentLocation;
		loadData();
	}
	
	/**
	 * Shows the loading view and always loads the carousel. Shop lists are requested only when a
	 * location is known, each at page 1. It then starts the 10 ms completion poll. With a null
	 * location, only isCarouselAdLoading is set, so the poll waits for the carousel alone.
	 */
	private void loadData() {
		// show progress bar
		this.loadingView.setVisibility(View.VISIBLE);	
		
		if(threadPool != null){
			// 加载轮播广告数据
			isCarouselAdLoading = true;
			this.threadPool.execute(new LoadCarouselAdThread(this.loadCarouselAdHandler));
			if(this.currentLocation != null){
				// 加载外卖列表数据
				isSendOverLoading = true;
				this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.TakeAway.getValue(), this.defaultPageNo, this.loadSendOverShopsHandler));
				// 加载自提列表数据
				isGoOverLoading = true;
				this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.PickUp.getValue(), this.defaultPageNo, this.loadGoOverShopsHandler));
			}
		}
		
		// 等待完成
		if(this.loadDataHandler != null){
			loadDataHandler.sendMessageDelayed(this.loadDataHandler.obtainMessage(21), 10);
		}
	}
	
	/*
	 * 广告轮播初始化
	 */
	private void initCarouseImageInfo(ImageInfoList imageInfos) {		
		if (imageInfos != null && imageInfos.length() > 0) {
			imageViewList.clear();// clear image view list
			this.dotLayout.removeAllViews();// clear dot layout
			dotViewList.clear();// clear dot view list 
			
			List<ImageInfo> imgList = imageInfos.getImageInfoList();
			for (ImageInfo img : imgList) {
				// 加载轮播图
				ImageView imgView = new ImageView(getActivity());
				// ImageViewOnClickListener reads this tag back to find the link target.
				imgView.setTag(img);
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				imgView.setLayoutParams(imgParams);
				imgView.setOnClickListener(new ImageViewOnClickListener());
				imageViewList.add(imgView);
				
				// 加载轮播点
				ImageView dotView = new ImageView(getActivity());
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are raw pixels, so the dot spacing does not scale with
				// screen density.
				dotParams.leftMargin = 4;
				dotParams.rightMargin = 0;
				this.dotLayout.addView(dotView, dotParams);
				dotViewList.add(dotView);
			}
		}
	}
	
	/**
	 * 上拉/下拉刷新商店数据
	 */
	private void pullToRefreshShopData(ConstantHelper.ScrollViewRefreshType refreshType){
		try {
			int pageNo = defaultPageNo;
			// 如果是加载更多，则判断是否还有下一页
			if(this.currentTabPage == ConstantHelper.RepastType.TakeAway){
				if(shopListAdapter1 != null){
					if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_DOWN){
						pageNo = defaultPageNo;
					}else if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_UP){
						// With no further page it sends 22 instead of making a request, and the
						// handler for 22 ends the pull-up indicator.
						if(!shopListAdapter1.hasNext()){
							Message msg = loadSendOverShopsHandler.obtainMessage();
							msg.what = 22;
							loadSendOverShopsHandler.sendMessage(msg);
							return;
						}
						// Assumes pages of 10 shops. With 20 shops loaded, 20 / 10 + 1 = 3 is
						// requested, and 25 shops also gives page 3.
						pageNo = (shopListAdapter1.getCount() / 10) + 1;
					}
				}
			}else if(this.currentTabPage == ConstantHelper.RepastType.PickUp){
				if(shopListAdapter2 != null){
					if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_DOWN){
						pageNo = defaultPageNo;
					}else if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_UP){
						if(!shopListAdapter2.hasNext()){
							Message msg = loadGoOverShopsHandler.obtainMessage();
							msg.what = 22;
							loadGoOverShopsHandler.sendMessage(msg);
							return;
						}
						pageNo = (shopListAdapter2.getCount() / 10) + 1;
					}
				}
			}
			
			// The cached location is read again on every refresh, so a location stored since the
			// last load is picked up here.
			this.currentLocation = BaiduLocationClient.getLocationInfo(getActivity());
			// 注册百度定位
			if(this.currentLocation == null || !BaiduLocationClient.Validate(this.currentLocation)) {
				// 第一次启动时，此时还未获取坐标，注册百度定位回调接口
				BaiduLocationClient.registerLocationAndStart(getActivity(), new myBaiDuLocationListener(refreshType, pageNo));
			}else{// 如果本地存储的坐标信息不为空
				// On pull-down, pageNo is still defaultPageNo, so the carousel and both lists
				// reload from page 1.
				if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_DOWN){
					if(threadPool != null){
						// 加载轮播广告数据
						isCarouselAdLoading = true;
						this.threadPool.execute(new LoadCarouselAdThread(this.loadCarouselAdHandler));
						// 加载外卖列表数据
						isSendOverLoading = true;
						this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.TakeAway.getValue(), pageNo, this.loadSendOverShopsHandler));
						// 加载自提列表数据
						isGoOverLoading = true;
						this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.PickUp.getValue(), pageNo, this.loadGoOverShopsHandler));
					}
				}else if(refreshType == ConstantHelper.ScrollViewRefreshType.PULL_UP){
					// 上拉时，只需要刷新某个具体类型的列表即可
					if(this.currentTabPage == ConstantHelper.RepastType.TakeAway){
						if(threadPool != null){
							// 加载外卖列表数据
							isSendOverLoading = true;
							this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.TakeAway.getValue(), pageNo, this.loadSendOverShopsHandler));
						}
					}else if(this.currentTabPage == ConstantHelper.RepastType.PickUp){
						if(threadPool != null){
							// 加载自提列表数据
							isGoOverLoading = true;
							this.threadPool.execute(new LoadShopsThread(this.currentLocation, ConstantHelper.RepastType.PickUp.getValue(), pageNo, this.loadGoOverShopsHandler));
						}
					}					
				}
				// In the branch that registers a Baidu callback, the poll is instead started by
				// myBaiDuLocationListener once a location arrives.
				loadDataHandler.sendMessageDelayed(this.loadDataHandler.obtainMessage(21), 10);
			}
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_26013, e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart(mpageName); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
	}
		
	/**
	 * Opens the carousel image's target address in WebBrowserActivity and logs a Umeng click
	 * event. An image whose tag is missing, or whose address is null or empty, does nothing.
	 */
	private class ImageViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			try {
				if(view.getTag() != null){
					ImageInfo img = (ImageInfo)view.getTag();
					String imgDest = img.getImageDest();
					if(imgDest != null && !imgDest.isEmpty()){
						
						Bundle bundle = new Bundle();
						bundle.putString("WebBrowserFragment.webAddr", imgDest);
						UIHelper.startNewActivity(getActivity(), WebBrowserActivity.class, bundle);
						
						UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.carouselImgClick);
					}
				}
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_26005, e));
			}			
		}		
	}
	
	/**
	 * Runs on every scroll of the outer view and after each layout. It holds the outer scroll at
	 * the tab bar while the active list has rows left to show, and places the floating tab bar.
	 */
	private class ScrollViewTouchListener implements OnScrollListener
	{
		@Override
		public void onScroll(int scrollY) {
			// catch the event when the scrollY value is bigger than the repastLayout's top position
			int repastTop = repastLayout.getTop();
			// Once scrollY passes the tab bar's top, the scroll snaps back to repastTop unless the
			// active list's last position (the footer, at getCount() - 1) is visible.
			if(scrollY > repastTop)
			{
				if(currentTabPage == ConstantHelper.RepastType.TakeAway)
				{
					int count = shopList1.getCount() - 1;
					if(shopList1.getLastVisiblePosition() != count)
					{
						pullScrollView.scrollTo(0, repastTop);
					}
				}else if(currentTabPage == ConstantHelper.RepastType.PickUp)
				{
					int count = shopList2.getCount() - 1;
					if(shopList2.getLastVisiblePosition() != count)
					{
						pullScrollView.scrollTo(0, repastTop);
					}
				}
			}
			
			// The max followed by the clamp below always yields repastTop. For example, scrollY
			// 300 with repastTop 500 gives 500, and scrollY 800 gives 800 clamped to 500.
			int marginTop = Math.max(scrollY, repastTop);
			int width = floatRepastLayout.getWidth();
			int height = floatRepastLayout.getHeight();
			
			Log.i(mpageName, "scrollY: " + scrollY + ", repastTop: " + repastTop
					+ ", marginTop: " + marginTop + ", width: " + width + ", height: " + height);
			if(marginTop > repastTop)
			{
				marginTop = repastTop;
			}
			// layout() places the bar directly without changing its layout params, which is why
			// onGlobalLayout calls onScroll again after each layout pass.
			floatRepastLayout.layout(0, marginTop, width, marginTop + height);
		}
	}
	
	/**
	 * Switches tabs: moves the underline, updates currentTabPage, and shows one list while hiding
	 * the other with paired slide animations. No data is loaded here, because both lists are
	 * filled by the same loads.
	 */
	private class SelectRepastTypeListener implements View.OnClickListener
	{
		private int selectedRepastType;
		
		/**
		 * Receives the int value of a RepastType. A value that matches neither type makes onClick
		 * do nothing.
		 */
		public SelectRepastTypeListener(int selectedShopType){
			this.selectedRepastType = selectedShopType;
		}
		
		@Override
		public void onClick(View v) {
			if(this.selectedRepastType == ConstantHelper.RepastType.TakeAway.getValue()){
				floatSendSelectorView.setVisibility(View.VISIBLE);
				floatGoSelectorView.setVisibility(View.INVISIBLE);	
				currentTabPage = ConstantHelper.RepastType.TakeAway;
				
				tab1Layout.setVisibility(View.VISIBLE);
				tab1Layout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_right));
				tab2Layout.setVisibility(View.GONE);
				tab2Layout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_from_right));
			}else if(this.selectedRepastType == ConstantHelper.RepastType.PickUp.getValue()){
				floatSendSelectorView.setVisibility(View.INVISIBLE);
				floatGoSelectorView.setVisibility(View.VISIBLE);	
				currentTabPage = ConstantHelper.RepastType.PickUp;
				
				tab2Layout.setVisibility(View.VISIBLE);
				tab2Layout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_left));
				tab1Layout.setVisibility(View.GONE);
				tab1Layout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_from_left));
			}
		}		
	}
	
	/**
	 * Opens the dish list for the tapped shop. The lists have a footer but no headers, so list
	 * positions match adapter indices and the footer sits at position getCount(). The bounds check
	 * ignores footer taps: with 10 shops, position 10 fails 10 > 10.
	 */
	private class ShopListOnItemClickListener implements AdapterView.OnItemClickListener{
		private ShopListAdapter shopListAdapter;
		
		public ShopListOnItemClickListener(ShopListAdapter shopListAdapter){
			this.shopListAdapter = shopListAdapter;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if(shopListAdapter.getCount() > position){
					Shop shop = (Shop)shopListAdapter.getItem(position);
					// The shop is stored on AppContext and also passed in the Bundle under the key
					// below.
					mAppContext.setCurrentShop(shop);
					// 启动新的Activity，显示商品列表
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY", shop);
					UIHelper.startNewActivity(getActivity(), DishListActivity.class, bundle);
				}		
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_26006, e));
			}
		}
		
	}
	
	/**
	 * Drops a pull gesture while any load is still in flight, so two loads never write to the same
	 * list at the same time.
	 */
	private class OnDropListener implements PullToRefreshBase.OnRefreshListener2<CustomScrollView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<CustomScrollView> refreshView) {
			if(!isCarouselAdLoading && !isSendOverLoading && !isGoOverLoading){
				pullToRefreshShopData(ConstantHelper.ScrollViewRefreshType.PULL_DOWN);
			}			
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<CustomScrollView> refreshView) {
			if(!isCarouselAdLoading && !isSendOverLoading && !isGoOverLoading){
				pullToRefreshShopData(ConstantHelper.ScrollViewRefreshType.PULL_UP);
			}
		}
		
	}
	
	/**
	 * Picks pullDownRefreshData or pullUpRefreshData by the type carried in the result, then sets
	 * the total count and redraws the list. A null total count is stored as 0.
	 */
	private void addShopList(ShopListAdapter shopListAdapter, ConstantHelper.ScrollViewRefreshType refreshType, ShopList shopList){
		try {
			switch(refreshType){
			case PULL_DOWN:
				shopListAdapter.pullDownRefreshData(shopList);
				break;
			case PULL_UP:
				shopListAdapter.pullUpRefreshData(shopList);
				break;
			}
			shopListAdapter.setTotalCount(shopList.getTotalCount() == null ? 0 : shopList.getTotalCount());
			shopListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	private class ReloadClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			loadData();
		}
		
	}
	
	/**
	 * Deferred form of the tail of pullToRefreshShopData, run once a Baidu location arrives. It
	 * keeps the refresh type and page captured when the gesture started, but reads currentTabPage
	 * when the callback runs.
	 */
	private class myBaiDuLocationListener extends BaiduLocationClient.BDLocationListenerImpl{
		
		private final ConstantHelper.ScrollViewRefreshType refreshType;
		private int pageNo;
		
		public myBaiDuLocationListener(ConstantHelper.ScrollViewRefreshType refreshType, int pageNo){
			this.refreshType = refreshType;
			this.pageNo = pageNo;
		}

		@Override
		public void getLocationInfo(LocationStatus locationInfo) {
			// A null location loads nothing and only ends the refresh indicator. No loading flag
			// was set in this path, so the next gesture is not blocked.
			if(locationInfo != null){
				currentLocation = locationInfo;
				if(this.refreshType == ConstantHelper.ScrollViewRefreshType.PULL_DOWN){
					if(threadPool != null){
						// 加载轮播广告数据
						isCarouselAdLoading = true;
						threadPool.execute(new LoadCarouselAdThread(loadCarouselAdHandler));
						// 加载外卖列表数据
						isSendOverLoading = true;
						MainFragment.this.threadPool.execute(new LoadShopsThread(MainFragment.this.currentLocation, ConstantHelper.RepastType.TakeAway.getValue(), pageNo, loadSendOverShopsHandler));
						// 加载自提列表数据
						isGoOverLoading = true;
						MainFragment.this.threadPool.execute(new LoadShopsThread(MainFragment.this.currentLocation, ConstantHelper.RepastType.PickUp.getValue(), pageNo, loadGoOverShopsHandler));
					}
				}else if(this.refreshType == ConstantHelper.ScrollViewRefreshType.PULL_UP){
					// 上拉时，只需要刷新某个具体类型的列表即可
					if(currentTabPage == ConstantHelper.RepastType.TakeAway){
						if(threadPool != null){
							// 加载外卖列表数据
							isSendOverLoading = true;
							MainFragment.this.threadPool.execute(new LoadShopsThread(MainFragment.this.currentLocation, ConstantHelper.RepastType.TakeAway.getValue(), pageNo, loadSendOverShopsHandler));
						}
					}else if(currentTabPage == ConstantHelper.RepastType.PickUp){
						if(threadPool != null){
							// 加载自提列表数据
							isGoOverLoading = true;
							MainFragment.this.threadPool.execute(new LoadShopsThread(MainFragment.this.currentLocation, ConstantHelper.RepastType.PickUp.getValue(), pageNo, loadGoOverShopsHandler));
						}
					}					
				}
				// Same 10 ms completion poll that pullToRefreshShopData starts on its direct path.
				loadDataHandler.sendMessageDelayed(loadDataHandler.obtainMessage(21), 10);
			}else{
				// refresh complete
				if (pullScrollView.isRefreshing()) {
					pullScrollView.onRefreshComplete();
				}
			}
		}		
	}
	
	@SuppressLint("HandlerLeak")
	private class CarouseImageHandler extends Handler {
		protected static final long MSG_DELAY = 3000;
		/**
		 * Index of the page shown. VIEWPAGER_PAGE_CHANGED resets it, so auto-advance continues
		 * from a page the user swiped to.
		 */
		private int currentItem = 0;
		private WeakReference<MainFragment> weakReference;
		
		protected CarouseImageHandler(WeakReference<MainFragment> wk){
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment refFragment = this.weakReference.get();
				if(refFragment != null){
					if (refFragment.carouseImgHandler.hasMessages(VIEWPAGER_UPDATE_IMAGE)) {
						refFragment.carouseImgHandler.removeMessages(VIEWPAGER_UPDATE_IMAGE);
					}
										
					if (msg.what < 0) {// 切换消息对象是负数的对象，所有无效
						return;
					}
					switch (msg.what) {
					case VIEWPAGER_UPDATE_IMAGE:// 切换到下一张广告图
						currentItem++;
						// Wraps to the first page. With 3 images, index 2 becomes 3, which equals
						// the count, so it resets to 0. Needs the adapter that
						// LoadCarouselAdHandler sets before it posts the first tick.
						if (currentItem == refFragment.viewPager.getAdapter().getCount()) {
							currentItem = 0;
						}						
						refFragment.viewPager.setCurrentItem(currentItem);
						refFragment.carouseImgHandler.sendEmptyMessageDelayed(VIEWPAGER_UPDATE_IMAGE, MSG_DELAY);
						break;
					// Nothing is rescheduled here, and the queued advance was removed above, so
					// the carousel stays still until a resume or idle message arrives.
					case VIEWPAGER_KEEP_SILENT:// 停止轮播
						// do nothing						
						break;
					case VIEWPAGER_BREAK_SILENT:// 重新开始轮播
						refFragment.carouseImgHandler.sendEmptyMessageDelayed(VIEWPAGER_UPDATE_IMAGE, MSG_DELAY);
						break;
					// arg1 holds the selected page index. That dot gets dot_focus and every other
					// dot gets dot_blur.
					case VIEWPAGER_PAGE_CHANGED:// 切换图片后，改变轮播点状态
						currentItem = msg.arg1;
						int i = 0;
						for (i = 0; i < dotViewList.size(); i++) {
							if (i == msg.arg1) {
								dotViewList.get(currentItem)
										.setBackgroundResource(R.drawable.dot_focus);
							} else {
								dotViewList.get(i)
										.setBackgroundResource(R.drawable.dot_blur);
							}
						}
						break;
					}
				}								
			} catch (Exception e) {
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_26010, e));
			}
		}
	}
	
	/**
	 * Turns ViewPager events into CarouseImageHandler messages: page selection updates the dots,
	 * and drag and idle states pause and restart the ticks.
	 */
	private class CarouseImageViewPagerListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// do nothing
		}

		@Override
		public void onPageSelected(int position) {
			// 通过消息发送广告页面索引的改变
			try {
				carouseImgHandler.sendMessage(Message.obtain(carouseImgHandler, VIEWPAGER_PAGE_CHANGED, position, 0));
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_26008, e);
			}			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 is ViewPager.SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. The settling
			// state (2) is ignored.
			switch (state) {// 手势滑动，停止页面轮播
			case 1:// 手势拖动中
				try {
					carouseImgHandler.sendEmptyMessage(VIEWPAGER_KEEP_SILENT);
				} catch (Exception e) {
					BaseException.uploadException(ErrorInfo.KEY_26004, e);
				}				
				break;
			case 0:// 空闲中
				try {
					// The 3000 ms here equals CarouseImageHandler.MSG_DELAY.
					carouseImgHandler.sendEmptyMessageDelayed(VIEWPAGER_UPDATE_IMAGE, 3000);// 开始轮播效果
				} catch (Exception e) {
					BaseException.uploadException(ErrorInfo.KEY_26004, e);
				}				
				break;
			}
		}		
	}
	
	@SuppressLint("HandlerLeak")
	private class LoadDataHandler extends Handler{	
		private WeakReference<MainFragment> weakReference;
		
		protected LoadDataHandler(WeakReference<MainFragment> ref){
			this.weakReference = ref;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment refFragment = this.weakReference.get();
				if(refFragment != null){
					if (refFragment.loadDataHandler.hasMessages(21)) {
						refFragment.loadDataHandler.removeMessages(21);
					}
										
					if(!isCarouselAdLoading && !isSendOverLoading && !isGoOverLoading){
						// refresh complete
						if (pullScrollView.isRefreshing()) {
							pullScrollView.onRefreshComplete();
						}
						
						// hide progress bar
						loadingView.setVisibility(View.GONE);
					}else{
						refFragment.loadDataHandler.sendMessageDelayed(loadDataHandler.obtainMessage(21), 10);
					}	
				}								
			} catch (Exception e) {
				// On failure, the pull indicator is still closed so the gesture does not hang.
				BaseException.uploadException(ErrorInfo.KEY_89001, e);
				// refresh complete
				if (pullScrollView.isRefreshing()) {
					pullScrollView.onRefreshComplete();
				}		
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class LoadCarouselAdHandler extends Handler{
		private WeakReference<MainFragment> weakReference;
		
		protected LoadCarouselAdHandler(WeakReference<MainFragment> ref){
			this.weakReference = ref;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment refFragment = this.weakReference.get();
				if(refFragment == null){
					return;
				}
				
				if (refFragment.loadCarouselAdHandler.hasMessages(19)) {
					refFragment.loadCarouselAdHandler.removeMessages(19);
				}
				
				if (refFragment.loadCarouselAdHandler.hasMessages(20)) {
					refFragment.loadCarouselAdHandler.removeMessages(20);
				}
				
				switch(msg.what){
				case 19:
					Bundle arg = msg.getData();
					if(arg != null)
					{
						if(arg.containsKey("com.obreto.netops.app.model.CarouseImageKey")){
							imageInfoList = (ImageInfoList)arg.getSerializable(
									"com.obreto.netops.app.model.CarouseImageKey");
							// Images are rebuilt only for a non-empty result. The adapter below is
							// still set, using the image views already built.
							if(imageInfoList != null && imageInfoList.length() > 0){
								initCarouseImageInfo(imageInfoList);
							}
							
							// 设置viewpager
							viewPager.setAdapter(new ImageViewPagerAdapter(imageViewList));
							viewPager.setCurrentItem(0);
							// Starts auto-advance. This also makes sure viewPager has an adapter
							// before the first tick reads its count.
							carouseImgHandler.sendEmptyMessageDelayed(VIEWPAGER_UPDATE_IMAGE, 3000);
						}		
					}
					
					break;
				case 20:
					BaseException ex = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), ex.getErrorMessage());
					break;				
				}								
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_89006, e);
			}finally{
				isCarouselAdLoading = false;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class LoadSendOverShopsHandler extends Handler{
		private WeakReference<MainFragment> weakReference;
		
		protected LoadSendOverShopsHandler(WeakReference<MainFragment> ref){
			this.weakReference = ref;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment refFragment = this.weakReference.get();
				if(refFragment == null){
					return;
				}
				
				if (refFragment.loadSendOverShopsHandler.hasMessages(1)) {
					refFragment.loadSendOverShopsHandler.removeMessages(1);
				}
				
				if (refFragment.loadSendOverShopsHandler.hasMessages(2)) {
					refFragment.loadSendOverShopsHandler.removeMessages(2);
				}
				
				if (refFragment.loadGoOverShopsHandler.hasMessages(22)) {
					refFragment.loadGoOverShopsHandler.removeMessages(22);
				}
				
				switch(msg.what){
				case 1:
					Bundle arg = msg.getData();
					if(arg != null)
					{
						if(arg.containsKey("com.obreto.netops.app.model.ShopListKey")){
							sendOverShopList = (ShopList)arg.getSerializable(
									"com.obreto.netops.app.model.ShopListKey");
							// 未指定刷新类型时按下拉刷新处理
							if(sendOverShopList.getType() == null){
								sendOverShopList.setType(ConstantHelper.ScrollViewRefreshType.PULL_DOWN);
							}
							// The refresh type stored in the result, not the gesture that asked
							// for it, decides whether the list is replaced or added to.
							addShopList(shopListAdapter1, sendOverShopList.getType(), sendOverShopList);
						}					
					}
					break;
				case 2:
					BaseException ex = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), ex.getErrorMessage());
					break;
				case 22:
					// refresh complete
					if (pullScrollView.isRefreshing()) {
						pullScrollView.onRefreshComplete();
					}
					break;
				}								
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_89004, e);
			} finally{
				isSendOverLoading = false;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class LoadGoOverShopsHandler extends Handler{
		private WeakReference<MainFragment> weakReference;
		
		protected LoadGoOverShopsHandler(WeakReference<MainFragment> ref){
			this.weakReference = ref;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				MainFragment refFragment = this.weakReference.get();
				if(refFragment == null){
					return;
				}
				
				if (refFragment.loadGoOverShopsHandler.hasMessages(1)) {
					refFragment.loadGoOverShopsHandler.removeMessages(1);
				}
				
				if (refFragment.loadGoOverShopsHandler.hasMessages(2)) {
					refFragment.loadGoOverShopsHandler.removeMessages(2);
				}
				
				if (refFragment.loadGoOverShopsHandler.hasMessages(22)) {
					refFragment.loadGoOverShopsHandler.removeMessages(22);
				}
				
				switch(msg.what){
				case 1:
					Bundle arg = msg.getData();
					if(arg != null)
					{
						if(arg.containsKey("com.obreto.netops.app.model.ShopListKey")){
							goOverShopList = (ShopList)arg.getSerializable(
									"com.obreto.netops.app.model.ShopListKey");
							// 未指定刷新类型时按下拉刷新处理
							if(goOverShopList.getType() == null){
								goOverShopList.setType(ConstantHelper.ScrollViewRefreshType.PULL_DOWN);
							}
							// As with take-away, the type inside the result chooses between
							// replacing the list and adding to it.
							addShopList(shopListAdapter2, goOverShopList.getType(), goOverShopList);
						}					
					}
					break;
				case 2:
					BaseException ex = (BaseException) msg.obj;
					UIHelper.ToastMessage(getActivity(), ex.getErrorMessage());
					break;
				case 22:
					// refresh complete
					if (pullScrollView.isRefreshing()) {
						pullScrollView.onRefreshComplete();
					}
					break;
				}								
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_89005, e);
			} finally{
				isGoOverLoading = false;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class AutoRefreshShopListHandler extends Handler{
		private WeakReference<MainFragment> weakReference;
		
		protected AutoRefreshShopListHandler(WeakReference<MainFragment> wf){
			this.weakReference = wf;
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainFragment refFragment = this.weakReference.get();
			if(refFragment != null){
				switch(msg.what){
					case 7:
						// 避免和正在执行的滚动刷新，加载操作冲突
						if(!isCarouselAdLoading && !isSendOverLoading && !isGoOverLoading){
							pullToRefreshShopData(ConstantHelper.ScrollViewRefreshType.PULL_UP);
						}												
						break;
				}
			}			
		}		
	}
}
