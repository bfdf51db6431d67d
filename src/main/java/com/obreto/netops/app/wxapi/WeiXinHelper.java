/*
 * Runs WeiXin login and webpage sharing from an Activity by first making sure WeiXin credentials
 * are cached in AppContext, then handing WXEntryActivity an operation to run. If the cache is
 * empty, a pending PlatFormListener is registered, login() fetches the credentials on a worker
 * thread, and WxHandler caches them and calls that listener to resume the action. The operation is
 * a WeiXinOperateListener and the operate type, both stored in AppContext before WXEntryActivity
 * starts. The isLoading flag and the loading dialog are shared between the calling thread and the
 * handler.
 */
package com.obreto.netops.app.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.AppClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.PlatformAuthModel;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;

public class WeiXinHelper
{
    /**
     * Receives the worker thread's result on the Looper of the thread that built the helper. A
     * weak reference lets the Activity be collected while a reply is pending; if it is gone, the
     * reply is dropped.
     */
    @SuppressLint("HandlerLeak")
    private class WxHandler extends Handler
    {
        private WeakReference<Activity> weakReference;
        
        protected WxHandler(Activity activity)
        {
            weakReference = new WeakReference<Activity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            Activity activty = weakReference.get();
            if (activty != null)
            {
                // The flag and the dialog are cleared before either outcome is handled, so a later
                // loginByWeiXin call is accepted again.
                isLoading = false;
                if (mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
                
                switch (msg.what)
                {
                    case WHAT_FAIL:
                        // On WHAT_FAIL, login() always puts a BaseException in obj, so this cast
                        // matches what it sends.
                        BaseException exception = (BaseException)msg.obj;
                        UIHelper.ToastMessage(mActivity, exception.getErrorMessage());
                        break;
                    
                    case WHAT_LOAD_PLATFORM_INFO:
                        if (msg.obj != null && !"".equals(msg.obj))
                        {
                            // The decoded text is split on commas, and the first two fields are
                            // taken as id and secret. For example, "abc,xyz" gives id "abc" and
                            // secret "xyz".
                            String key = AppUtilsHelper.deCodeStr("" + msg.obj);
                            String weiXinId = key.split(",")[0];
                            String weiXinSecret = key.split(",")[1];
                            
                            PlatformAuthModel weiXin = new PlatformAuthModel();
                            weiXin.setType(ConstantHelper.PlatformAuthType.WeiXin);
                            weiXin.setId(weiXinId);
                            weiXin.setSecreat(weiXinSecret);
                            
                            // Caching the model here lets later calls find it in AppContext and
                            // skip the network fetch.
                            AppContext.getAppContext().setPlatformAuthModel(weiXin);
                            // The listener holds the continuation of whichever public call started
                            // the fetch.
                            if (null != mListener)
                            {
                                mListener.loadFinish(weiXin);
                            }
                        }
                        else
                        {
                            UIHelper.ToastMessage(mActivity, "服务器连接已断开，请重试");
                        }
                        break;
                    
                }
            }
        }
    }
    
    public interface PlatFormListener
    {
        public void loadFinish(PlatformAuthModel model);
    }
    
    /**
     * Message codes shared by login() and WxHandler; the value in msg.what selects the branch.
     */
    private static final int WHAT_LOAD_PLATFORM_INFO = 1;
    
    private static final int WHAT_FAIL = -1;
    
    private Activity mActivity;
    
    private WxHandler mHandler;
    
    /**
     * Set in login() and cleared when the handler processes the reply; loginByWeiXin refuses to
     * start while it is true.
     */
    private boolean isLoading;
    
    private AppLoadingDataDialog mDialog;
    
    private PlatFormListener mListener;
    
    private WXEntryActivity.WeiXinOperateListener mWeiXinOperateListener;
    
    private AppContext mAppContext;
    
    /**
     * Returns null for a null Activity; otherwise it fills in the fields that the private
     * constructor leaves unset.
     */
    public static WeiXinHelper newInstance(Activity activity)
    {
        if (activity == null)
        {
            return null;
        }
        WeiXinHelper helper = new WeiXinHelper(activity);
        helper.mActivity = activity;
        helper.mDialog = AppLoadingDataDialog.newInstance(activity);
        helper.mAppContext = AppContext.getAppContext();
        return helper;
    }
    
    /**
     * The handler is created here, so it binds to the Looper of the thread calling newInstance.
     */
    private WeiXinHelper(Activity activity)
    {
        mHandler = new WxHandler(activity);
    }
    
    /**
     * Holds a single pending listener; a second call before the reply arrives replaces the first.
     */
    private void setPlatFormListener(PlatFormListener listener)
    {
        mListener = listener;
    }
    
    private void startWXEntryActivity()
    {
        mActivity.startActivity(new Intent(mActivity, WXEntryActivity.class));
    }
    
    /**
     * The fetch runs off the calling thread, and its result always comes back through mHandler.
     * The dialog and flag are set after the thread starts; on the main thread the reply is handled
     * in a later message-loop turn, so dismissal follows show.
     */
    private void login()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                Message msg = mHandler.obtainMessage();
                try
                {
                    String result = AppClient.platformInfoGet(ConstantHelper.PlatformAuthType.WeiXin);
                    msg.what = WHAT_LOAD_PLATFORM_INFO;
                    msg.obj = result;
                }
                catch (BaseException ex)
                {
                    msg.what = WHAT_FAIL;
                    msg.obj = ex;
                }
                
                mHandler.sendMessage(msg);
            }
        }.start();
        
        if (!mDialog.isShowing())
        {
            mDialog.show();
        }
        isLoading = true;
    }
    
    public void loginByWeiXin()
    {
        if (isLoading)
        {
            UIHelper.ToastMessage(mActivity, "正在登录中，请稍后");
            return;
        }
        // The auth request is deferred until WXEntryActivity supplies an IWXAPI instance.
        mWeiXinOperateListener = new WXEntryActivity.WeiXinOperateListener()
        {
            @Override
            public void operate(IWXAPI wxAPI)
            {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_by_example";
                wxAPI.sendReq(req);
            }
            
        };
        PlatformAuthModel weiXin = AppContext.getAppContext().getPlatformAuthModel(ConstantHelper.PlatformAuthType.WeiXin);
        // The operate type is stored before both branches, so WXEntryActivity sees LOGIN whether
        // or not a fetch happens first.
        mAppContext.setWeiXinOperateType(ConstantHelper.WeiXinOperateType.LOGIN);
        if (null == weiXin)
        {
            setPlatFormListener(new PlatFormListener()
            {
                @Override
                public void loadFinish(PlatformAuthModel model)
                {
                    mAppContext.setWeiXinOperateListener(mWeiXinOperateListener);
                    startWXEntryActivity();
                }
            });
            login();
        }
        else
        {
            mAppContext.setWeiXinOperateListener(mWeiXinOperateListener);
            startWXEntryActivity();
        }
        
    }
    
    /**
     * Rejects a null or empty title or description with a toast; url and resourceId are passed
     * through unchecked.
     */
    public void sendWebPage(final String url, final String title, final String description, final int resourceId,
                            final boolean isShare)
    {
        if (null == title || "".equals(title))
        {
            UIHelper.ToastMessage(mActivity, "标题不能为空");
            return;
        }
        
        if (null == description || "".equals(description))
        {
            UIHelper.ToastMessage(mActivity, "描述不能为空");
            return;
        }
        
        PlatformAuthModel weiXin = AppContext.getAppContext().getPlatformAuthModel(ConstantHelper.PlatformAuthType.WeiXin);
        // The credentials are fetched only when no cached WeiXin model exists; otherwise the
        // message is built immediately.
        mAppContext.setWeiXinOperateType(ConstantHelper.WeiXinOperateType.SHOW_WEBPAGE);
        if (null == weiXin)
        {
            setPlatFormListener(new PlatFormListener()
            {
                @Override
                public void loadFinish(PlatformAuthModel model)
                {
                    sendWP(url, title, description, resourceId, isShare);
                }
            });
            login();
        }
        else
        {
            sendWP(url, title, description, resourceId, isShare);
        }
    }
    
    private void sendWP(final String url, final String title, final String description, final int resourceId,
                        final boolean isShare)
    {
        // 初始化一个WXWebpageObject对象  
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        
        // The thumbnail comes from a drawable resource. Its size is counted in whole KB by integer
        // division: 32,767 bytes gives 31 and is accepted, while 32,768 bytes gives 32 and is
        // rejected.
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), resourceId);
        byte[] picData = Util.bmpToByteArray(thumb, true);
        int size = picData.length / 1024;
        if (size >= 32)
        {
            UIHelper.ToastMessage(mActivity, "图片大小不能超过32KB");
            return;
        }
        
        msg.thumbData = picData;
        
        // 构造一个Req  
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求  
        req.message = msg;
        // isShare selects the timeline scene; otherwise the message goes to a chat session.
        req.scene = isShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        
        // checkArgs is the SDK's own validation. On failure nothing is stored in AppContext and
        // WXEntryActivity is not started.
        if (!req.checkArgs())
        {
            UIHelper.ToastMessage(mActivity, "微信：参数不合法");
            return;
        }
        
        // The listener captures the finished request, and WXEntryActivity runs it once it has an
        // IWXAPI. It must be stored in AppContext before the activity starts.
        mWeiXinOperateListener = new WXEntryActivity.WeiXinOperateListener()
        {
            @Override
            public void operate(IWXAPI wxAPI)
            {
                wxAPI.sendReq(req);
            }
            
        };
        mAppContext.setWeiXinOperateListener(mWeiXinOperateListener);
        
        startWXEntryActivity();
    }
    
    private String buildTransaction(final String type)
    {
        // Appends the current millisecond count to the type, giving "webpage" followed by the
        // digits. A null type yields the digits alone, so two calls within the same millisecond
        // produce the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
