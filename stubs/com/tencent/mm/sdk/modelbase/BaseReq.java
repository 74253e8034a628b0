/*
 * Plain stand-in for the WeChat share SDK's BaseReq (not served by any registry):
 * the base of requests given to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Caller-chosen id for matching the request with its response. */
    public String transaction;
}
