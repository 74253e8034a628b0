/*
 * Plain stand-in implementation of the WeChat share SDK's IWXAPI (not served by any registry):
 * no messaging app is ever installed; sendReq keeps the last request and returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class PlainWXAPI implements IWXAPI {

    private final Context context;
    private final String appId;
    private String registeredAppId;
    private BaseReq lastReq;

    PlainWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        this.lastReq = req;
        return false;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    /** The id given to registerApp, or null. */
    public String getRegisteredAppId() {
        return registeredAppId;
    }

    /** The last request given to sendReq, or null. */
    public BaseReq getLastReq() {
        return lastReq;
    }
}
