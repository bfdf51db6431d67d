/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves; it stands for the push service.
 * It keeps the handlers and callbacks the app sets. enable()/disable() answer the register/unregister callbacks
 * later on the main looper. deliverMessage and clickNotification do what the push service (running in the
 * app's push process, whose context they are given) and the user would: hand a message to the registered
 * UmengMessageHandler, or a notification click to the registered UmengNotificationClickHandler.
 * Messages arrive only while push is enabled.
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

    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private IUmengRegisterCallback mRegisterCallback;
    private IUmengUnregisterCallback mUnregisterCallback;
    private boolean mEnabled;

    public static synchronized PushAgent getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new PushAgent();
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
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Every install gets this same fixed token, unlike Umeng, which issues each
                    // device its own.
                    callback.onRegistered(DEVICE_TOKEN);
                }
            });
    }

    public void disable()
    {
        mEnabled = false;
        final IUmengUnregisterCallback callback = mUnregisterCallback;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable()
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
    public void deliverMessage(Context context, UMessage msg)
    {
        if (mEnabled)
            mMessageHandler.handleMessage(context, msg);
    }

    /** The user taps the notification of a pushed message. */
    public void clickNotification(Context context, UMessage msg)
    {
        mClickHandler.handleMessage(context, msg);
    }
}
