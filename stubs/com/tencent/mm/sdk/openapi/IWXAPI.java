/*
 * Plain stand-in for the WeChat share SDK's IWXAPI (not served by any registry):
 * the calls the app makes to share through the messaging app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
