package com.quanotra.property.framework.httpclient;

/**
 * Interface for Json Escapable Object
 */
public interface JsonValueInterface extends com.loopj.android.http.JsonValueInterface {
    public byte[] getEscapedJsonValue();
}
