/*
 * Holds one prepaid-period choice as a key string paired with a data string, and can be built
 * empty or with both values at once.
 */
package com.quanotra.property.entity;

/**
 * 预缴期数
 */
public class CostPeriods {
    private String key;
    private String data;

    public CostPeriods() {
    }

    public CostPeriods(String key, String data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
