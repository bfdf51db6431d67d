/*
 * Wraps the Umeng analytics and push SDKs behind a lazily created singleton. The first usable
 * context configures analytics and obtains the push agent. Events are reported through
 * onEventUpload using the string carried by an EventTypeId, and initMessage installs the handlers
 * that build notifications and react to custom messages and actions. startMessage, stopMessage and
 * setNoDisturbMode pass straight through to the push agent.
 */
package com.obreto.netops.app.common;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UmengHelper {
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	
	/**
	 * Holds the instance built from the first context passed to getInstance for the rest of the
	 * process; later calls with other contexts get this same instance.
	 */
	private static UmengHelper instance;
	private Context mContext;
	private PushAgent mPushAgent;
	/**
	 * Read only in the constructor, so it must be set before the first getInstance call to affect
	 * either SDK's debug mode.
	 */
	public static Boolean isDebug=false;
	private UmengHelper(Context pContext2) {
		mContext =pContext2;
		MobclickAgent.updateOnlineConfig(pContext2);
		// Turns on encryption of analytics data before the debug flags and the push agent are set
		// up.
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.setDebugMode( isDebug ); //测试时，true
		mPushAgent = PushAgent.getInstance(pContext2);
    	mPushAgent.setDebugMode( isDebug );   //测试时，true
	}
	/**
	 * 获得单例，Activity正在结束时返回null
	 */
	public static UmengHelper getInstance(Context pContext) {
		UmengHelper result = null;

		// A finishing activity yields null and creates nothing, so callers must null-check. Any
		// other context, including a non-activity one, gets or creates the instance.
		boolean isActivityFinishing = pContext instanceof Activity
				&& ((Activity) pContext).isFinishing();
		if (!isActivityFinishing) {
			if (instance == null) {
				instance = new UmengHelper(pContext);
				
				AppContext.showLog("UmengHelper getInstance is ok");;
			}
			result = instance;
		}
		return result;
	}
	/**
	 * 统计事件编号
	 */
	public enum EventTypeId{
		//交易相关
		tradePay("tradePay"), tradeCancel("tradeCancel"),refundCreate("refundCreate"),tradeCreate("tradeCreate"),
		
		shopListIn("shopListIn"),dishDetailIn("dishDetailIn"),shopCateIn("shopCateIn"),
		//首页轮播图点击
		carouselImgClick("carouselImgClick"),
		//侧滑菜单进入
		menuSlideIn("menuSlideIn"),
		//个人中心界面进入
		personCenterIn("personCenterIn"),		
		//与我相关界面进入
		tradeAboutMeIn("tradeAboutMeIn"),
		//交易详情界面进入
		tradeDetailIn("tradeDetailIn"),
		//用户反馈界面进入
		userFeedbackIn("userFeedbackIn"),
		//检查更新点击
		aotuUpdateAppClick("aotuUpdateAppClick"),
		//关于我们点击
		aboutUsClick("aboutUsClick"),
		//登录及注册
		loginByQQ("loginByQQ"),loginByWeixin("loginByWeixin"),loginByPhone("loginByPhone"),loginByAccount("loginByAccount"),registerAccount("registerAccount"),
		//用户密码重置
		userPasswordReset("userPasswordReset"),userInfoUpdate("userInfoUpdate");
		
		
		private final String value;
		/**
		 * Each constant carries the exact event id string sent to analytics, currently spelled the
		 * same as the constant name; renaming a constant alone does not change the reported id.
		 */
		private EventTypeId(String value) { 
	        this.value = value; 
	  } 
		public String getValue(){
			return value;
		}
	}
	public void onEventUpload(EventTypeId eventId) {
		String value = eventId.getValue();
		AppContext.showLog("uemng onEventUpload:"+value);

		// Reports the event against the context stored at construction, not the caller's context.
		MobclickAgent.onEvent(mContext, value);
    }

	/**
	 * 消息推送处理
	 */
	
	public void initMessage(){
		 UmengMessageHandler messageHandler = new UmengMessageHandler(){
		        /**
		         * 自定义消息的回调方法
		         * */
		        @Override
		        public void dealWithCustomMessage(final Context pContext, final UMessage msg) {
		            // Tracking is posted to the main looper of the stored context rather than run
		            // on the callback's own thread.
		            new Handler(mContext.getMainLooper()).post(new Runnable() {
		                
		                @Override
		                public void run() {
		                    UTrack.getInstance(mContext).trackMsgClick(msg);
		                }
		            });
		        }
		        /**
		         * 自定义通知栏样式的回调方法
		         * */
				@Override
		        public Notification getNotification(Context pContext, UMessage msg) {
		        	AppContext.showLog("【消息推送】 通知栏样式编号："+ msg.builder_id);
		            
		            // Only builder_id 1 gets the custom layout with the message title, text and
		            // both icons; every other id falls through to the SDK's default notification.
		            switch (msg.builder_id) {
		            case 1:
		            	AppContext.showLog("【消息推送】 读取自定义样式1");
		                
		            	NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext);
		                
		                RemoteViews myNotificationView = new RemoteViews(pContext.getPackageName(),R.layout.notification_view);
		                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
		                
		                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
		                
		                   myNotificationView.setImageViewBitmap(R.id.notification_large_icon,getLargeIcon(pContext, msg));
		                    
		                   myNotificationView.setImageViewResource(R.id.notification_small_icon,getSmallIconId(pContext, msg));
		                
		                builder.setContent(myNotificationView);
		                
		                // Auto-cancel is off, so tapping the notification does not dismiss it.
		                builder.setAutoCancel(false);
		                
		                Notification mNotification = builder.build();
		                
		                //显式设置自定义视图
		                mNotification.contentView = myNotificationView;
		                return mNotification;
		            default:
		            	AppContext.showLog("【消息推送】 读取默认样式");
		            	
		                //其他编号使用默认样式
		                return super.getNotification(pContext, msg);
		              }
		        }
		 };
			mPushAgent.setMessageHandler(messageHandler);
			 /**
			 * 自定义行为的回调处理
			 * */
			UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			    @Override
			    public void dealWithCustomAction(Context pContext, UMessage msg) {
			        // A custom action only shows the message's custom payload as a long toast.
			        Toast.makeText(pContext, msg.custom, Toast.LENGTH_LONG).show();
			    }
			};
			//使用自定义的NotificationHandler
			mPushAgent.setNotificationClickHandler(notificationClickHandler);
			// The registration and unregistration callbacks are installed with empty bodies, so
			// the registration id is not kept anywhere in this class.
			IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback(){

		        @Override
		        public void onRegistered(String registrationId) {
		        }
		    
		    };
		mPushAgent.setRegisterCallback(mRegisterCallback);
		
	    IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
	           
	        @Override
	        public void onUnregistered(String registrationId) {
	        }
	    };
	    mPushAgent.setUnregisterCallback(mUnregisterCallback);
	   
      }
	
	
	public void startMessage() {		
		// enable and disable act on the push agent obtained at construction; they do not touch the
		// handlers set by initMessage.
		mPushAgent.enable();
      }
	public void stopMessage() {		
		mPushAgent.disable();
      }
	public void messageIsRun() {		
		mPushAgent.isEnabled();
      }
	
      
	/**
	 * 设置免打扰时间段
	 */
	public  void setNoDisturbMode(int BeginHours,int BeginMinute,int endHours,int endMinute){
		// The arguments go through in the agent's order: start hour, start minute, end hour, end
		// minute.
		mPushAgent.setNoDisturbMode(BeginHours,BeginMinute,endHours,endMinute);
	}
}
