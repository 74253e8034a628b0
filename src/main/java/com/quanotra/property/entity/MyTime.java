/*
 * Holds one day as three strings: month, data and work. The only constructor takes all three, so
 * every instance starts fully set, though the setters can change the values later.
 */
package com.quanotra.property.entity;

/**
 * 一天：月、日和星期
 */
public class MyTime {
    private String month;
    private String data;
    private String work;

    public MyTime(String month, String data, String work) {
        this.month = month;
        this.data = data;
        this.work = work;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
