/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves.
 */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush
{
    private static FeedbackPush sInstance;

    public static synchronized FeedbackPush getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new FeedbackPush();
        return sInstance;
    }

    public void init(boolean enable)
    {
    }
}
