/*
 * Builds the shared pieces for JSON requests: a client preset with a JSON content type, and base
 * parameters identifying the device and app version, which callers extend before sending.
 */
package com.quanotra.property.framework.httpclient.plus;

import android.content.Context;

import com.quanotra.property.entity.BaiDuPush;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.util.APPUtils;

import org.litepal.crud.DataSupport;

public class HttpClientUtils {

    /**
     * 获取有关用户的通用数据
     *
     * @param context{HttpClient}用到的相关{Context}
     */
    public static RequestParams getBaseRequestParams(Context context) {
        RequestParams params = new RequestParams();
        // Sends the parameters as a streamed JSON body, matching the content type that newClient
        // sets.
        params.setUseJsonStreamer(true);
        // Uses the most recently stored push record. When none is stored, clientId is sent as an
        // empty string, so the key is always present.
        BaiDuPush baiDuPush = DataSupport.findLast(BaiDuPush.class);
        if (baiDuPush != null) {
            params.put("clientId", baiDuPush.getUserId());
        } else {
            params.put("clientId", "");
        }
        params.put("channel", "ANDR");
        params.put("version", APPUtils.getVersionName(context));
        params.put("userIp", APPUtils.getIPAddress());

        return params;
    }

    public static AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");

        return client;
    }
}
