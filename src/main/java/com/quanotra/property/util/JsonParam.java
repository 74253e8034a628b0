package com.quanotra.property.util;

import com.quanotra.property.framework.httpclient.JsonValueInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 请求参数中的一个 JSON 对象，如 simpleArgs
 */
public class JsonParam implements JsonValueInterface {
    private final JSONObject object = new JSONObject();

    public void put(String key, Object value) {
        try {
            object.put(key, JsonList.toJsonValue(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJSONObject() {
        return object;
    }

    @Override
    public byte[] getEscapedJsonValue() {
        return toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
