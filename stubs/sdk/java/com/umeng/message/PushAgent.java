/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves; it stands for the push service.
 * It keeps the handlers and callbacks the app sets. enable()/disable() answer the register/unregister callbacks
 * later on the main looper. deliverMessage and clickNotification do what the push service and the user would:
 * hand a message to the registered UmengMessageHandler, or a notification click to the registered
 * UmengNotificationClickHandler. Messages arrive only while push is enabled.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent
{
    private static final String DEVICE_TOKEN = "standin-umeng-device-token";
    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private IUmengRegisterCallback mRegisterCallback;
    private IUmengUnregisterCallback mUnregisterCallback;
    private boolean mEnabled;

    private PushAgent(Context context)
    {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new PushAgent(context);
        return sInstance;
    }

    public void setDebugMode(boolean debug)
    {
    }

    public void setMessageHandler(UmengMessageHandler handler)
    {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler)
    {
        mClickHandler = handler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback)
    {
        mRegisterCallback = callback;
    }

    public void setUnregisterCallback(IUmengUnregisterCallback callback)
    {
        mUnregisterCallback = callback;
    }

    public void enable()
    {
        mEnabled = true;
        final IUmengRegisterCallback callback = mRegisterCallback;
        if (callback != null)
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onRegistered(DEVICE_TOKEN);
                }
            });
    }

    public void disable()
    {
        mEnabled = false;
        final IUmengUnregisterCallback callback = mUnregisterCallback;
        if (callback != null)
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onUnregistered(DEVICE_TOKEN);
                }
            });
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute)
    {
    }

    /** A message arrives from the push service. */
    public void deliverMessage(UMessage msg)
    {
        if (mEnabled)
            mMessageHandler.handleMessage(mContext, msg);
    }

    /** The user taps the notification of a pushed message. */
    public void clickNotification(UMessage msg)
    {
        mClickHandler.handleMessage(mContext, msg);
    }
}
