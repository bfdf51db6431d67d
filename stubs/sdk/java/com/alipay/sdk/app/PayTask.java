/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app), which no registry serves; it stands for the
 * Alipay checkout. No payment can be made here: pay answers resultStatus 6001 (user cancelled), and there is no
 * Alipay account on the device. Only a test's own call to setResultStatus makes it answer otherwise, e.g. "9000"
 * (paid) or "8000" (being processed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
    private static final String CANCELLED = "6001";
    private static volatile String sResultStatus = CANCELLED;

    public PayTask(Activity activity)
    {
    }

    /** For tests only: the resultStatus later payments answer; null restores "6001". */
    public static void setResultStatus(String resultStatus)
    {
        sResultStatus = resultStatus == null ? CANCELLED : resultStatus;
    }

    /** Blocks like the real checkout; answers resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo)
    {
        // Read once so that a concurrent setResultStatus cannot change the status between the
        // checks and the answer.
        String status = sResultStatus;
        String memo;
        String result = "";
        if ("9000".equals(status))
        {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        }
        else if ("8000".equals(status))
        {
            memo = "正在处理中";
        }
        else if ("6001".equals(status))
        {
            memo = "用户中途取消";
        }
        else if ("6002".equals(status))
        {
            memo = "网络连接出错";
        }
        else
        {
            memo = "订单支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    public boolean checkAccountIfExist()
    {
        return false;
    }
}
