/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves.
 * Every check answers "no update" (status 1), later on the main looper, through the listener set.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent
{
    private static final int NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    public static void setDefault()
    {
        sListener = null;
    }

    public static void setSlotId(String slotId)
    {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi)
    {
    }

    public static void setUpdateAutoPopup(boolean autoPopup)
    {
    }

    public static void setUpdateListener(UmengUpdateListener listener)
    {
        sListener = listener;
    }

    public static void update(Context context)
    {
        answer();
    }

    public static void forceUpdate(Context context)
    {
        answer();
    }

    /** There is never an update to show. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo)
    {
    }

    private static void answer()
    {
        final UmengUpdateListener listener = sListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onUpdateReturned(NO_UPDATE, null);
            }
        });
    }
}
