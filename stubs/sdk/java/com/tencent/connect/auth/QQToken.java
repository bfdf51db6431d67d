/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.connect), which no registry serves. The session of one app id.
 */
package com.tencent.connect.auth;

public class QQToken
{
    private final String mAppId;
    private String mAccessToken;
    private String mOpenId;
    private long mExpireTime;

    public QQToken(String appId)
    {
        mAppId = appId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn)
    {
        mAccessToken = accessToken;
        // A non-numeric expiresIn throws NumberFormatException here.
        mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public String getOpenId()
    {
        return mOpenId;
    }

    public void setOpenId(String openId)
    {
        mOpenId = openId;
    }

    public boolean isSessionValid()
    {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTime;
    }
}
