/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves. A message to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage
{
    public interface IMediaObject
    {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject)
    {
        this.mediaObject = mediaObject;
    }

    /** The limits WeChat sets: thumbnail 32 KB, title 512, description 1024 characters. */
    boolean checkArgs()
    {
        return (thumbData == null || thumbData.length <= 32768)
                && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024)
                && mediaObject != null && mediaObject.checkArgs();
    }
}
