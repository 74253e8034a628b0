package com.quanotra.property.framework.httpclient;

/**
 * Request parameters of android-async-http, under the name this package gives them.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
