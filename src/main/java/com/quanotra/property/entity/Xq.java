/*
 * Holds one xq as a serializable bean with its id, its name and a field named xqFLetter, all
 * strings set and read through plain accessors with no validation.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

/**
 * 小区
 */
public class Xq implements Serializable {
    private String xqId;
    private String xqName;
    private String xqFLetter;

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getXqFLetter() {
        return xqFLetter;
    }

    public void setXqFLetter(String xqFLetter) {
        this.xqFLetter = xqFLetter;
    }
}
