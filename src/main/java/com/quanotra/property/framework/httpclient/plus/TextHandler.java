/*
 * Adapts the library's text response handler to HttpClientCallBack, passing on each success or
 * failure with the request code given at construction. The HTTP status code is not passed on.
 */
package com.quanotra.property.framework.httpclient.plus;

import com.quanotra.property.framework.httpclient.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class TextHandler extends TextHttpResponseHandler {
    private HttpClientCallBack mHttpClientCallBack;
    private int mRequestCode;

    //封装adnroid-async-http的回调方法
    public TextHandler(int requestCode, HttpClientCallBack httpClientCallBack) {
        // The callback must not be null, since both outcomes call it without a check.
        mHttpClientCallBack = httpClientCallBack;
        mRequestCode = requestCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        mHttpClientCallBack.onTextFailure(mRequestCode, headers, responseString, throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        mHttpClientCallBack.onTextSuccess(mRequestCode, headers, responseString);
    }


}
