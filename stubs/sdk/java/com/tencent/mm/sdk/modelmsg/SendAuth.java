/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves. Sign-in request and answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth
{
    public static class Req extends BaseReq
    {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp
    {
        /** The authorization code, to be exchanged for an access token at WeChat's web API. */
        public String code;
        public String state;
    }
}
