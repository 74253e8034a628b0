/*
 * Plain stand-in for the WeChat share SDK's WXWebpageObject (not served by any registry):
 * a web page link to share inside a WXMediaMessage.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
