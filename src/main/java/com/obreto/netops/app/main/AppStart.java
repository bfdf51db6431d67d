/*
 * Splash activity shown at app start. onCreate inflates the start layout and, if a dated image is
 * cached, sets it as the background. It then starts analytics and messaging, launches auto-login
 * threads and begins location updates. Login results return on the main thread through two
 * handlers, which hold the activity weakly and store the returned User in AppContext. onResume
 * posts WHAT_ANIM, which runs a fade on the start view; when the fade ends, MainActivity opens and
 * this activity finishes.
 */
package com.obreto.netops.app.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.location.BDLocation;
import com.obreto.netops.app.R;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.FileHelper;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.GetUserDefaultDeliveryAddressThread;
import com.obreto.netops.app.thread.LoginByMobileThread;
import com.obreto.netops.app.thread.LoginByThirdpartyThread;
import com.obreto.netops.app.ui.MainActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppStart extends SherlockActivity {
	/**
	 * Message codes: WHAT_ANIM is posted by onResume, ERROR carries a BaseException in obj, and
	 * the two callback codes carry the logged-in User for the mobile and third-party handlers.
	 */
	private static final int WHAT_ANIM = 0x111;
	private static final int ERROR = -1;
	private static final int UserLogin_CallBack = 1013;
	private static final int UserLogin_CallBack_ThridParty = 1015;

	private AutoLoginHandler autoLoginHandler;
	private ThirdPartyLoginHandler thirdPartyLoginHandler;
	
	private View startView;
	/**
	 * Third-party login details copied from the saved user in autoLogin; ThirdPartyLoginHandler
	 * writes them back onto the User that the login thread returns.
	 */
	private String openid;
	private String accesstoken;
	private String logintype;
	private String userName;
	/**
	 * Saved user read in autoLogin; AutoLoginHandler reads its mobile and password when the
	 * callback arrives, so it is set before the login thread is started.
	 */
	private User userinfo = null;
	private LoginByMobileThread loginByMobileThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			AppContext.showLog("AppStart onCreate");
			super.onCreate(savedInstanceState);
			
			startView = View.inflate(this, R.layout.start, null);
			
			LinearLayout welcome = (LinearLayout) startView.findViewById(R.id.app_start_view); 
			//检查广告图
			checkView(welcome); 
			setContentView(startView);
			autoLoginHandler = new AutoLoginHandler(new WeakReference<AppStart>(this));
			
			
			MobclickAgent.updateOnlineConfig(this);
			
			AnalyticsConfig.enableEncrypt(true);
			
			AppContext.getAppContext().getUmengHelper().startMessage();

			//登录
			if(!AppContext.getAppContext().isLogin())
			{
				autoLogin();
			}
			else
			{
				//用保存的用户自动登录
				autoLogin();
				//获取默认地址
				GetUserDefaultDeliveryAddressThread.newInstance().start();
				UIHelper.UpdateMyCouponsCount(this);
			}

			
			AppContext.getAppContext().removeCacheFile("user-loaction");
			
			BaiduLocationClient.registerLocationAndStart(this, new myBaiDuLocationListener());
			
		}
		catch(Exception ex)
		{
			// Failures are only uploaded under KEY_69002 and not rethrown, so the startup steps
			// after the failing one are skipped.
			BaseException.uploadException(ErrorInfo.KEY_69002,ex);
		}
		
		
		
	}

	@Override
	protected void onResume() 
	{
		// Posted on every resume, so each return to this activity starts a new fade that leads to
		// MainActivity.
		super.onResume();
		
		//跳转主界面
		autoLoginHandler.sendEmptyMessage(WHAT_ANIM);
	}
	
	/**
	 * 检查是否有广告图
	 *
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void checkView(LinearLayout view)
	{
		String welcomeback = "welcomeback";
		String path = FileHelper.getAppCache(AppStart.this, welcomeback);
		if(path != null )
		{
			// Only the first listed file is considered; its name encodes the display window, which
			// getTime decodes.
			List<File> files = FileHelper.listPathFiles(path);
			if(!files.isEmpty())
			{
				File f = files.get(0);
				long[] time = getTime(f.getName());
				long now = StringHelper.getToday();
				// The window is inclusive at both ends, and the match only holds when the name's
				// numbers use the same form as StringHelper.getToday(). API 16 and later use
				// setBackground, older versions setBackgroundDrawable.
				if(now >= time[0] && now <= time[1])
				{
					if(android.os.Build.VERSION.SDK_INT >= 16)
					{
						view.setBackground(Drawable.createFromPath(f.getAbsolutePath()));
					}
					else
					{
						view.setBackgroundDrawable(Drawable.createFromPath(f.getAbsolutePath()));
					}
				}
			}
		}
		
	}
	
	/**
	 * Drops everything from the first dot, splits on '-' and parses both ends: "100-200.png" gives
	 * {100, 200} and "150.png" gives {150, 150}. A name with no dot or with non-numeric parts
	 * throws; the error is uploaded under KEY_69007 and any unset entry stays 0.
	 */
	private long[] getTime(String time)
	{
		long[] res = new long[2];
		try
		{
			time = time.substring(0,time.indexOf("."));
			String[] t = time.split("-");
			res[0] = Long.parseLong(t[0]);
			if(t.length>=2)
			{
				res[1] = Long.parseLong(t[1]);
			}
			else
			{
				res[1] = Long.parseLong(t[0]);
			}
		}
		catch(Exception ex)
		{
			BaseException.uploadException(ErrorInfo.KEY_69007,ex);
		}
		
		return res;
		
	}
	
	/**
	 * 自动登录
	 *
	 */
	private void autoLogin()
	{
		try
		{
			
			userinfo = AppContext.getAppContext().getUser_2();
			
			// Mobile login starts only when both a mobile number and a password are saved. The
			// third-party check below is independent, so a user holding both kinds of data starts
			// two login threads.
			if(userinfo != null && userinfo.getMobile() != null && !StringHelper.isEmpty(userinfo.getMobile())
					&& userinfo.getPassWord() != null && !StringHelper.isEmpty(userinfo.getPassWord()))
			{	
				AppContext.showLog("【自动登录】 开始自动登录");
				loginByMobileThread = new LoginByMobileThread(userinfo.getMobile(),userinfo.getPassWord(),autoLoginHandler);
				if(loginByMobileThread != null && !loginByMobileThread.getIsRun())
				{
					loginByMobileThread.start();
				}
				
			}

			if(userinfo != null && userinfo.getLoginType() != null )
			{
				// A new handler is made on each call; the login details go into fields because the
				// callback applies them to the returned User.
				thirdPartyLoginHandler = new ThirdPartyLoginHandler(new WeakReference<AppStart>(this));
				logintype = userinfo.getLoginType();
				accesstoken = userinfo.getAccessToken();
				openid = userinfo.getOpenId();
				userName = userinfo.getUserName();
				String pic = userinfo.getPicPath();
				LoginByThirdpartyThread.newInstance(logintype, openid,userName,accesstoken, pic, thirdPartyLoginHandler).start();
			}
			
		}
		catch(Exception ex)
		{
			BaseException.uploadException(ErrorInfo.KEY_69004,ex);
		}
		
	}
	
	/**
	 * 跳转首页
	 *
	 */
	private void redirectTo()
	{
		//判断程序是否第一次运行
		SharedPreferences preferences = getSharedPreferences("AppInfo", MODE_PRIVATE); 
		// A missing flag reads as false and gets the 3-second fade; nothing in this class writes
		// the flag.
		boolean isFirstStart = preferences.getBoolean("isFirstStart", false);
		//设置动画
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		if (!isFirstStart)
		{
			//如果是第一次运行，则持续3秒钟
			aa.setDuration(3000); 
			
		}
		else
		{
			//如果不是第一次运行，则只持续2秒钟
			aa.setDuration(2000); 
		}
		//为startView设置动画
		startView.startAnimation(aa);
		//动画监听器
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override 
			public void onAnimationEnd(Animation arg0) 
			{
				// Finishing after starting MainActivity removes the splash from the back stack.
				Intent intent = new Intent(AppStart.this, MainActivity.class); 
				startActivity(intent); 
				finish(); 
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			@Override
			public void onAnimationStart(Animation animation) 
			{
			}
		});
	}

	
	/**
	 * Holds the activity through a weak reference, so a pending message does not keep a finished
	 * splash alive; once the activity is collected, messages are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private class AutoLoginHandler extends Handler 
	{
		private WeakReference<AppStart> weakReference;
		protected AutoLoginHandler(WeakReference<AppStart> wk){
			weakReference = wk;
		}
		@Override 
		public void handleMessage(Message msg)
		{
			try
			{
				AppStart refActivity = weakReference.get();
				if(refActivity != null){
					// Queued login callbacks are dropped before the current message is handled, so
					// only the one being handled is applied.
					if(refActivity.autoLoginHandler.hasMessages(UserLogin_CallBack))
					{
						refActivity.autoLoginHandler.removeMessages(UserLogin_CallBack);
					}
					
					switch (msg.what) 
					{
						case WHAT_ANIM:
						{
							redirectTo();

							break;
						}
						case ERROR:
						{
							if(msg.obj != null)
							{
								AppContext.showLog("LoginByMobileThread throw error ");
								// Rethrown so that the catch below uploads it under KEY_69006.
								throw (BaseException) msg.obj;
							}
							break;
						}
						case UserLogin_CallBack:
						{

							if(msg.obj != null)
							{
								User instanceUser = (User)msg.obj;
								// Before the User is stored in AppContext, it is given the saved
								// mobile and password, which keeps them for the next auto-login.
								instanceUser.setMobile(refActivity.userinfo.getMobile());
								instanceUser.setPassWord(refActivity.userinfo.getPassWord());
								AppContext appContext = (AppContext) getApplication();
								appContext.setUser(instanceUser);
								//获取默认地址
								GetUserDefaultDeliveryAddressThread.newInstance().start();
								
								
							}
							break;
						}
						default:
							break;
					}
				}
			}
			catch(Exception ex)
			{
				BaseException.uploadException(ErrorInfo.KEY_69006,ex);
			}
	
			
		}
	}
	
	/**
	 * Same weak-reference pattern as AutoLoginHandler. An error is uploaded under KEY_69005; a
	 * success stores the returned User with the saved openid, user name, token and login type,
	 * then fetches the default address.
	 */
	@SuppressLint("HandlerLeak")
	private class ThirdPartyLoginHandler extends Handler 
	{
		private WeakReference<AppStart> weakReference;
		protected ThirdPartyLoginHandler(WeakReference<AppStart> wk){
			weakReference = wk;
		}
		@Override 
		public void handleMessage(Message msg)
		{
			try
			{
				AppStart refActivity = weakReference.get();
				if(refActivity != null){

					if(refActivity.thirdPartyLoginHandler.hasMessages(UserLogin_CallBack_ThridParty))
					{
						refActivity.thirdPartyLoginHandler.removeMessages(UserLogin_CallBack_ThridParty);
					}
					if(msg.what == ERROR && msg.obj != null)
					{
						throw (BaseException) msg.obj;
					}
					else if(msg.what == UserLogin_CallBack_ThridParty && msg.obj != null)
					{
						//初始化用户登陆信息
						User instanceUser = (User)msg.obj;
						instanceUser.setOpenId(refActivity.openid);
						instanceUser.setUserName(refActivity.userName);
						instanceUser.setAccessToken(refActivity.accesstoken);
						instanceUser.setLoginType(refActivity.logintype);
						
						AppContext mAppContext = (AppContext) getApplication();
						mAppContext.setUser(instanceUser);

						//获取默认地址
						GetUserDefaultDeliveryAddressThread.newInstance().start();
					}
				}
			}
			catch(Exception ex)
			{
				BaseException.uploadException(ErrorInfo.KEY_69005,ex);
			}
			
		}
	}
	
	/**
	 * Passes locations to the base listener and uploads any exception under KEY_69003; POI
	 * callbacks are ignored.
	 */
	public class myBaiDuLocationListener extends BaiduLocationClient.BDLocationListenerImpl
	{
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			try
			{
				super.onReceiveLocation(location);
			}
			catch(Exception ex)
			{
				BaseException.uploadException(ErrorInfo.KEY_69003,ex);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
