package com.quanotra.property.framework.httpclient;

/**
 * Interface for Json Escapable Object
 */
public interface JsonValueInterface {
    public byte[] getEscapedJsonValue();
}
