/*
 * Plain stand-in for the WeChat share SDK's WXAPIFactory (not served by any registry):
 * returns a PlainWXAPI that records what it is given and reports the messaging app as not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new PlainWXAPI(context, appId);
    }
}
