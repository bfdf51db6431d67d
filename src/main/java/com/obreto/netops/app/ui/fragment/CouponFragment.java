/*
 * Shows an invitation page in a WebView and lets a logged-in user share its link to WeChat.
 * reload() runs LoadInviteHtmlThread on a single-thread executor, and results come back to
 * LoadInviteHtmlHandler, which stores the InviteShare and loads its URL on message 34, or toasts
 * the error on message 35. Page script calls onClickInviteFriends through the "myCoupons" bridge,
 * which posts to CallShareChannelHandler; that handler opens a bottom dialog of share choices, or
 * sends the user to LoginActivity when not logged in. Touches on the dialog rows go to
 * sendToWeiXin, which needs urlInfo from an earlier load.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.InviteShare;
import com.obreto.netops.app.thread.LoadInviteHtmlThread;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.wxapi.WeiXinHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理优惠券信息业务逻辑 -- 邀请
 *
 */
public class CouponFragment extends SherlockFragment{
	
	private final String mpageName = "CouponFragment";
	//H5页面
	private WebView inviteShow;
	
	private ProgressBar progressBar;
	//获取邀请信息对象
	private InviteShare urlInfo;
	
	//线程池
	private ExecutorService threadPool;
	private final int SHARE_CHANNEL_SIGN = 1;
	
	private CallShareChannelHandler mCallShareChannelHandler;
	private LoadInviteHtmlHandler mLoadInviteHtmlHandler;
	private AppContext mAppContext;
	//弹出邀请码
	private Dialog inviteDialog;
	
	private LinearLayout friendCircleLayout;
	private LinearLayout goodFriendLayout;
	private TextView cancelInvite;
	
	private WebView.OnTouchListener touchListener;
	/**
	 * Counts view creations since the last completed load: onCreateView increments it and reaching
	 * 100% resets it to 0, and the progress bar is shown only while it is exactly 1.
	 */
	private int ENTER_COUNT = 0;
	
	public CouponFragment(){}
	
	public static CouponFragment newInstance(){
		CouponFragment fragment = new CouponFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAppContext = AppContext.getAppContext();
		// Both handlers are built here on the main thread, so their messages run on the UI thread;
		// each is given only a weak reference to the fragment.
		mLoadInviteHtmlHandler = new LoadInviteHtmlHandler(new WeakReference<CouponFragment>(this));
		mCallShareChannelHandler = new CallShareChannelHandler(new WeakReference<CouponFragment>(this));
		touchListener = new OnTouchInviteLayoutListener();
		// A single worker means successive reload() calls run their loads one after another, never
		// at the same time.
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View couponView = inflater.inflate(R.layout.coupon_invite, container, false);
		
		progressBar = (ProgressBar) couponView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		
		inviteShow = (WebView)couponView.findViewById(R.id.invite_show);
		
		// 启用支持Javascript
		WebSettings ws = inviteShow.getSettings();
		// 支持缩放
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		
		ws.setUseWideViewPort(true);

		// pages largest then the display.
		ws.setLoadWithOverviewMode(true);

		// setAllowFileAccess(true)功能是要访问file文件权限。
		ws.setAllowFileAccess(true);
		// set cache mode.
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 只有第一次进入加载时显示进度条
		ENTER_COUNT++;
		
		//注入对象到JavaScript中，带@JavascriptInterface注解的方法才能被JS调用
		inviteShow.addJavascriptInterface(this, "myCoupons");
		inviteShow.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of handing the
				// URL to another app.
				return false;
			}
		});
		/**
		 * 设置WebChromeClient类
		 */
        inviteShow.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                    ENTER_COUNT = 0;
                }
                else
                {
                    // For example, the first view creation sets the count to 1, so progress 30
                    // shows the bar at 30; at 100 the bar hides and the count drops to 0, so a
                    // later reload reporting 40 keeps the bar hidden.
                    if(ENTER_COUNT == 1){
                    	if(progressBar.getVisibility() == View.GONE)
                    		progressBar.setVisibility(View.VISIBLE);
                    }else{
                    	if(progressBar.getVisibility() == View.VISIBLE)
                    		progressBar.setVisibility(View.GONE);
                    }
                    
                    progressBar.setProgress(newProgress);
                }
            }

        });
		
        return couponView;
	}
	
	/**
	 * 分享方式弹出页面的处理事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class OnTouchInviteLayoutListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction(); 
			 // Acts on ACTION_DOWN only, yet returns true for every event, so each row consumes
			 // its whole touch sequence.
			 switch (action) { 
            case MotionEvent.ACTION_DOWN: 
	            switch(v.getId()){
	            	case R.id.weixin_good_friend_layout:
	            		sendToWeiXin(false);
	            		break;
					case R.id.weixin_friend_circle_layout:
						sendToWeiXin(true);
						break;
					case R.id.cancel_invite:
						if(inviteDialog != null && inviteDialog.isShowing())
							inviteDialog.dismiss();
						break;
					default:
						break;
	            }
            	break;
            }
			return true;
		}
	}
	
	/**
	 * 发送邀请链接到微信
	 * @param isShare	true表示分享到朋友圈，false表示分享给朋友
	 */
	private void sendToWeiXin(boolean isShare){
		// Without a loaded InviteShare and its URL there is nothing to share, so the user gets a
		// toast instead.
		if(urlInfo != null && urlInfo.getResourcesValue() != null){
			WeiXinHelper helper = WeiXinHelper.newInstance(getActivity());
			// The suffix assumes the URL already has a query string, e.g. "p?a=1" becomes
			// "p?a=1&type=toWeixin".
			String webPageURL = urlInfo.getResourcesValue() + "&type=toWeixin";
			helper.sendWebPage(webPageURL, 
							   urlInfo.getValue1(), 
							   urlInfo.getValue2(), R.drawable.weixin_share_img, isShare);
		}else{
			Toast.makeText(getActivity(), "无法获取链接信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 点击分享分享按钮
	 */
	@JavascriptInterface
	public void onClickInviteFriends(){
		Message temp;
		// Bridge calls arrive on a WebView thread rather than the UI thread, so the click is
		// posted to the handler, which builds and shows the dialog on the main thread.
		if(mCallShareChannelHandler != null){
			temp = mCallShareChannelHandler.obtainMessage();
			temp.what = SHARE_CHANNEL_SIGN;
			mCallShareChannelHandler.sendMessage(temp);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class CallShareChannelHandler extends Handler{
		
		private WeakReference<CouponFragment> reference;
		
		public CallShareChannelHandler(WeakReference<CouponFragment> reference){
			this.reference = reference;
		}
		@Override
		public void handleMessage(Message msg) {
			try{
				CouponFragment fragment = reference.get();
				if(fragment != null){
					// Drops further queued share messages, so several quick taps open the dialog
					// once.
					if(fragment.mCallShareChannelHandler.hasMessages(SHARE_CHANNEL_SIGN)){
						fragment.mCallShareChannelHandler.removeMessages(SHARE_CHANNEL_SIGN);
					}
				}else{
					return;
				}
				
				switch (msg.what) {
				case 1:
					if(mAppContext.isLogin()){
						// The dialog and its three touch listeners are built on first use and
						// reused on later taps.
						if(inviteDialog == null){
							inviteDialog = new Dialog(getActivity(), R.style.invite_dialog);
							inviteDialog.setCanceledOnTouchOutside(true);
							//设置inviteDialog的样式
							Window win = inviteDialog.getWindow();
							// A full-width, content-high window pinned to the bottom makes the
							// dialog appear as a bottom sheet.
							WindowManager.LayoutParams params = new WindowManager.LayoutParams();
							
							params.width = WindowManager.LayoutParams.MATCH_PARENT;
							params.height = WindowManager.LayoutParams.WRAP_CONTENT;
							win.setAttributes(params);
							win.setGravity(Gravity.BOTTOM);
							
							//设置inviteDialog的内容布局
							inviteDialog.setContentView(R.layout.invite_channel_dialog);
							
							friendCircleLayout = (LinearLayout)inviteDialog.findViewById(R.id.weixin_friend_circle_layout);
							friendCircleLayout.setOnTouchListener(touchListener);
							
							goodFriendLayout = (LinearLayout)inviteDialog.findViewById(R.id.weixin_good_friend_layout);
							goodFriendLayout.setOnTouchListener(touchListener);
							
							cancelInvite = (TextView)inviteDialog.findViewById(R.id.cancel_invite);
							cancelInvite.setOnTouchListener(touchListener);
						}
						inviteDialog.show();
					}else{
						// The login type records that login was started from the coupon invitation
						// before LoginActivity opens.
						mAppContext.setLoginType(ConstantHelper.LoginType.INVITE_COUPON.getValue());
						UIHelper.startNewActivity(getActivity(), LoginActivity.class);
					}
					break;
				default:
					break;
				}
			}catch(Exception e){
				BaseException.uploadException(ErrorInfo.KEY_25102, e);
			}
		}
	}
	
	/**
	 * 接受异步线程发送过来的html数据并进行装载
	 *
	 */
	@SuppressLint("HandlerLeak")
	private class LoadInviteHtmlHandler extends Handler{
		
		private WeakReference<CouponFragment> reference;
		
		protected LoadInviteHtmlHandler(WeakReference<CouponFragment> reference){
			super();
			this.reference = reference;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try{
				CouponFragment refFragment = reference.get();
				if(refFragment != null){
					// Discards queued duplicates: pending 34 messages are removed if any exist,
					// and pending 35 messages only when no 34 is queued.
					if(refFragment.mLoadInviteHtmlHandler.hasMessages(34)){
						refFragment.mLoadInviteHtmlHandler.removeMessages(34);
					}else if(refFragment.mLoadInviteHtmlHandler.hasMessages(35)){
						refFragment.mLoadInviteHtmlHandler.removeMessages(35);
					}
				}else{
					return;
				}
				
				switch (msg.what) {
				case 34:
					Bundle bundle = msg.getData();
					// Message 34 carries the InviteShare as a Serializable under this key; it is
					// kept in urlInfo for later sharing, and its resources value is loaded into
					// the page.
					if(bundle != null && bundle.containsKey("com.obreto.netops.app.ui.fragment.CouponFragment.LOAD_INVITE_HTML_KEY")){
						urlInfo = (InviteShare)bundle.getSerializable("com.obreto.netops.app.ui.fragment.CouponFragment.LOAD_INVITE_HTML_KEY");
						if(urlInfo != null && urlInfo.getResourcesValue() != null)
							inviteShow.loadUrl(urlInfo.getResourcesValue());
					}
					break;
				case 35:
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);
					// Message 35 carries a BaseException in obj; the bar is reset and its error
					// message shown.
					BaseException ex = (BaseException)msg.obj;
					UIHelper.ToastMessage(getActivity(), ex.getErrorMessage());
					break;
				}
			}catch(Exception e){
				// Any failure here, including an obj of another type, resets the bar, reports the
				// exception under KEY_25101 and toasts the text uploadException returns.
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_25101, e));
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
	
	/**
	 * Needs onCreate and onCreateView to have run, since it uses progressBar and threadPool; the
	 * load result arrives later through mLoadInviteHtmlHandler.
	 */
	public void reload(){
		progressBar.setProgress(0);
		
		threadPool.execute(new LoadInviteHtmlThread(mLoadInviteHtmlHandler));
	}
}
