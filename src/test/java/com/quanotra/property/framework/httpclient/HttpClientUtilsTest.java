/*
 * Checks that the shared request parameters always carry a clientId key and the ANDR channel. When
 * several push records have been saved, the clientId is taken from the one saved last.
 */
package com.quanotra.property.framework.httpclient;

import static org.junit.Assert.assertTrue;

import com.quanotra.property.entity.BaiDuPush;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilsTest {

    @Test
    public void baseParamsCarryTheLatestPushClientId() {
        // Even before any push record exists, the parameter string already contains the key.
        assertTrue(HttpClientUtils.getBaseRequestParams(RuntimeEnvironment.getApplication()).toString().contains("clientId="));
        BaiDuPush first = new BaiDuPush();
        first.setUserId("old-client");
        first.save();
        // This record is saved second, so its id is the one expected to appear in the parameters.
        BaiDuPush last = new BaiDuPush();
        last.setUserId("new-client");
        last.save();
        String params = HttpClientUtils.getBaseRequestParams(RuntimeEnvironment.getApplication()).toString();
        assertTrue(params, params.contains("clientId=new-client"));
        assertTrue(params, params.contains("channel=ANDR"));
    }
}
