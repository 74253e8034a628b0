package com.quanotra.property.framework.httpclient;

/**
 * The client of android-async-http, under the name this package gives it.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
