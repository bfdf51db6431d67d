/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves.
 * Nothing is collected or sent; reported errors go to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
    public static void updateOnlineConfig(Context context)
    {
    }

    public static void setDebugMode(boolean debug)
    {
    }

    public static void reportError(Context context, Throwable error)
    {
        Log.w("MobclickAgent", "reportError", error);
    }

    public static void onEvent(Context context, String eventId)
    {
    }

    public static void onPageStart(String pageName)
    {
    }

    public static void onPageEnd(String pageName)
    {
    }

    public static void onResume(Context context)
    {
    }

    public static void onPause(Context context)
    {
    }
}
