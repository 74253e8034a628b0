/*
 * A JSONArray whose put(Object) converts each element with toJsonValue, so lists of plain objects
 * become JSON objects. It hands its text to the HTTP layer as UTF-8 bytes. JsonParam uses the same
 * conversion for its values, so nested JsonParam and JsonList instances stay JSON while other
 * objects go through Gson.
 */
package com.quanotra.property.util;

import com.google.gson.Gson;
import com.quanotra.property.framework.httpclient.JsonValueInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 请求参数中的一个 JSON 数组，如图片地址列表
 */
public class JsonList extends JSONArray implements JsonValueInterface {

    /**
     * A null list yields an empty array; each item passes through the overridden put and is
     * converted there.
     */
    public static JsonList toJsonList(List<?> list) {
        JsonList jsonList = new JsonList();
        if (list != null) {
            for (Object item : list) {
                jsonList.put(item);
            }
        }
        return jsonList;
    }

    /** 放入一项：JsonParam、JsonList 和普通对象先转成 JSON（见 toJsonValue） */
    @Override
    public JSONArray put(Object value) {
        return super.put(toJsonValue(value));
    }

    /** 字符串、数字、布尔和 JSON 原样放入，其他对象按字段转成 JSON 对象 */
    static Object toJsonValue(Object value) {
        if (value == null) {
            // Null is stored as JSONObject.NULL, the org.json marker for a JSON null.
            return JSONObject.NULL;
        }
        if (value instanceof JsonList) {
            return value;
        }
        if (value instanceof JsonParam) {
            return ((JsonParam) value).toJSONObject();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        try {
            // Any other object is serialised by Gson and parsed back with JSONTokener, so a bean
            // becomes a JSONObject; a JSONException is rethrown as an unchecked
            // IllegalArgumentException.
            return new JSONTokener(new Gson().toJson(value)).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] getEscapedJsonValue() {
        return toString().getBytes(Charset.forName("UTF-8"));
    }

}
