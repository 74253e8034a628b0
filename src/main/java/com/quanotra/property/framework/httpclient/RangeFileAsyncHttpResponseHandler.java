package com.quanotra.property.framework.httpclient;

import java.io.File;

/**
 * The range file handler of android-async-http (resumes a download into the given file), under
 * the name this package gives it.
 */
public abstract class RangeFileAsyncHttpResponseHandler extends com.loopj.android.http.RangeFileAsyncHttpResponseHandler {

    public RangeFileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
