package com.quanotra.property.framework.httpclient;

/**
 * The text reply handler of android-async-http, under the name this package gives it.
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
