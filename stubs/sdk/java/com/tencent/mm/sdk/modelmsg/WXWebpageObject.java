/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves. A web page to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
    public String webpageUrl;

    @Override
    public boolean checkArgs()
    {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
