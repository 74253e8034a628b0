package com.quanotra.property.framework.httpclient;

import java.io.IOException;

/**
 * Thrown when Base64 decoding fails.
 */
public class Base64DataException extends IOException {

    /**
     * Creates a new {@code Base64DataException} with the specified detail message.
     * 
     * @param detailMessage
     *        the detail message for this exception.
     */
    public Base64DataException(final String detailMessage) {
        super(detailMessage);
    }
}
