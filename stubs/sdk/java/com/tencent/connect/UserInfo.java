/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.connect), which no registry serves; it stands for the QQ
 * user-info service. getUserInfo answers later on the main looper: for a valid session, onComplete with the
 * stand-in user's profile (nickname "QQ测试用户", avatar URLs on the unresolvable host standin.invalid);
 * otherwise onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo
{
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token)
    {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mToken == null || !mToken.isSessionValid())
                {
                    listener.onError(new UiError(100016, "access token check failed", null));
                    return;
                }
                try
                {
                    String figure = "http://standin.invalid/qq/" + mToken.getOpenId() + "/";
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", "QQ测试用户");
                    json.put("gender", "男");
                    json.put("figureurl", figure + "30");
                    json.put("figureurl_1", figure + "50");
                    json.put("figureurl_2", figure + "100");
                    json.put("figureurl_qq_1", figure + "40");
                    json.put("figureurl_qq_2", figure + "100");
                    listener.onComplete(json);
                }
                catch (Exception e)
                {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
