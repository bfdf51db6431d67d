/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry serves; it stands for the QQ
 * sign-in service. login/loginServerSide authorize at once with a fixed stand-in identity (openid
 * 5A0F4C1E9B8D7A6C5E4F3A2B1C0D9E8F, token STANDIN-QQ-ACCESS-TOKEN, expires in 7776000 s) and answer later on the
 * main looper through IUiListener.onComplete with a JSONObject, as the QQ app's answer would.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent
{
    static final String OPEN_ID = "5A0F4C1E9B8D7A6C5E4F3A2B1C0D9E8F";
    static final String ACCESS_TOKEN = "STANDIN-QQ-ACCESS-TOKEN";
    static final String EXPIRES_IN = "7776000";

    private final QQToken mToken;

    private Tencent(String appId)
    {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context)
    {
        return new Tencent(appId);
    }

    public boolean isSessionValid()
    {
        return mToken.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener)
    {
        authorize(listener);
    }

    public void loginServerSide(Activity activity, String scope, IUiListener listener)
    {
        authorize(listener);
    }

    public void logout(Context context)
    {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn)
    {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken()
    {
        return mToken;
    }

    public void setOpenId(String openId)
    {
        mToken.setOpenId(openId);
    }

    public String getOpenId()
    {
        return mToken.getOpenId();
    }

    public String getAccessToken()
    {
        return mToken.getAccessToken();
    }

    /** Passes the QQ app's answer carried by an activity result (extra "key_response") to the listener. */
    public static boolean handleResultData(Intent data, IUiListener listener)
    {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null)
            return false;
        try
        {
            listener.onComplete(new JSONObject(response));
        }
        catch (Exception e)
        {
            listener.onError(new UiError(-4, "json error", response));
        }
        return true;
    }

    private void authorize(final IUiListener listener)
    {
        mToken.setAccessToken(ACCESS_TOKEN, EXPIRES_IN);
        mToken.setOpenId(OPEN_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("openid", OPEN_ID);
                    json.put("access_token", ACCESS_TOKEN);
                    json.put("pay_token", "STANDIN-QQ-PAY-TOKEN");
                    json.put("expires_in", Long.parseLong(EXPIRES_IN));
                    json.put("pf", "desktop_m_qq-10000144-android-2002-");
                    json.put("pfkey", "standin-pfkey");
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
