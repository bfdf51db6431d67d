/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves. Opens nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent
{
    public FeedbackAgent(Context context)
    {
    }

    public void startFeedbackActivity()
    {
    }
}
