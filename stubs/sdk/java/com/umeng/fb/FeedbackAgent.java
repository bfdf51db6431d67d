/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves. Opens nothing; it only
 * counts the requests to open the feedback screen.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent
{
    /** How often the feedback screen was asked for. */
    public static int started;

    public FeedbackAgent(Context context)
    {
    }

    public void startFeedbackActivity()
    {
        started++;
    }
}
