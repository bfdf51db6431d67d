/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves; it stands for the WeChat app.
 * A sent request is answered as the WeChat app would after the user agreed, later on the main looper, to the
 * IWXAPIEventHandler passed to handleIntent (the WeChat app answers by starting the app's WXEntryActivity,
 * whose intent is handed to handleIntent):
 *  - SendAuth.Req: SendAuth.Resp ERR_OK with a fresh authorization code, which the stand-in web API
 *    (WXOpenPlatformStandIn) exchanges for the stand-in identity;
 *  - SendMessageToWX.Req: SendMessageToWX.Resp ERR_OK (sent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class StandInWXAPI implements IWXAPI
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IWXAPIEventHandler mEventHandler;
    private BaseResp mPending;

    @Override
    public boolean registerApp(String appId)
    {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req)
    {
        if (req == null || !req.checkArgs())
            return false;

        final BaseResp resp;
        if (req instanceof SendAuth.Req)
        {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = WXOpenPlatformStandIn.issueCode();
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        }
        else if (req instanceof SendMessageToWX.Req)
        {
            resp = new SendMessageToWX.Resp();
        }
        else
        {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mEventHandler != null)
                    mEventHandler.onResp(resp);
                else
                    mPending = resp;
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
    {
        // Unlike the WeChat SDK, which reads the response out of the intent, this ignores it and
        // hands over the pending response.
        mEventHandler = handler;
        if (mPending == null)
            return false;
        BaseResp resp = mPending;
        mPending = null;
        handler.onResp(resp);
        return true;
    }
}
