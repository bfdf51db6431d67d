/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
 * Handles an arriving message: a custom message goes to dealWithCustomMessage, a notification is built by
 * getNotification (by default a plain one) and posted through the NotificationManager.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler
{
    private static int sNotificationId;

    public void handleMessage(Context context, UMessage msg)
    {
        if ("custom".equals(msg.display_type))
        {
            dealWithCustomMessage(context, msg);
        }
        else
        {
            Notification notification = getNotification(context, msg);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(++sNotificationId, notification);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg)
    {
    }

    @SuppressWarnings("deprecation")
    public Notification getNotification(Context context, UMessage msg)
    {
        return new Notification.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }

    /** The app's icon. */
    public int getSmallIconId(Context context, UMessage msg)
    {
        return context.getApplicationInfo().icon;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg)
    {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }
}
