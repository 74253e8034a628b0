/*
 * Receives text request outcomes tagged with a caller-chosen request code, so one listener can
 * tell several requests apart.
 */
package com.quanotra.property.framework.httpclient.plus;

import cz.msebera.android.httpclient.Header;

public interface HttpClientCallBack {
    void onTextSuccess(int requestCode, Header[] headers, String responseString);
    void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable);
}
