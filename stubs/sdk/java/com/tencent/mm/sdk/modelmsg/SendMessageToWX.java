/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves. Share request and answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX
{
    public static class Req extends BaseReq
    {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public boolean checkArgs()
        {
            return message != null && message.checkArgs();
        }
    }

    public static class Resp extends BaseResp
    {
    }
}
