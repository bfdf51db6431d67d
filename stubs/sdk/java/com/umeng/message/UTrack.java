/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. Tracks nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack
{
    private static UTrack sInstance;

    public static synchronized UTrack getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new UTrack();
        return sInstance;
    }

    public void trackMsgClick(UMessage msg)
    {
    }
}
