/*
 * A JSONObject whose put overloads all route values through JsonList.toJsonValue, so beans,
 * JsonList and JsonParam values nest as JSON. put returns this, which lets calls be chained. The
 * HTTP layer reads the object as UTF-8 text through getEscapedJsonValue.
 */
package com.quanotra.property.util;

import com.quanotra.property.framework.httpclient.JsonValueInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 请求参数中的一个 JSON 对象，如 simpleArgs；也可放进 org.json 的 JSONArray（作为对象写出）
 */
public class JsonParam extends JSONObject implements JsonValueInterface {

    @Override
    public JsonParam put(String key, Object value) {
        try {
            // The checked JSONException from org.json, for example for a non-finite number, is
            // rethrown as IllegalArgumentException so callers need no try block.
            super.put(key, JsonList.toJsonValue(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public JsonParam put(String key, boolean value) {
        // Each primitive overload boxes its value and reuses put(String, Object), so every path
        // gets the same conversion and returns this.
        return put(key, (Object) value);
    }

    @Override
    public JsonParam put(String key, double value) {
        return put(key, (Object) value);
    }

    @Override
    public JsonParam put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JsonParam put(String key, long value) {
        return put(key, (Object) value);
    }

    /**
     * Called by JsonList.toJsonValue; it returns the object itself, not a copy.
     */
    JSONObject toJSONObject() {
        return this;
    }

    @Override
    public byte[] getEscapedJsonValue() {
        return toString().getBytes(Charset.forName("UTF-8"));
    }
}
