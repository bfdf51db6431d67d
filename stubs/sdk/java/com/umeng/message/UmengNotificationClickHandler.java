/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
 * Handles a click on a pushed notification: "go_custom" goes to dealWithCustomAction, otherwise the app is opened.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler
{
    public void handleMessage(Context context, UMessage msg)
    {
        if ("go_custom".equals(msg.after_open))
        {
            dealWithCustomAction(context, msg);
        }
        else
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg)
    {
    }
}
