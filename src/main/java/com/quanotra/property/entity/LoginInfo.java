/*
 * A LitePal table row holding one phone string. The id is the key LitePal assigns when the row is
 * saved.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 登录过的手机号（本地保存，登录页回填）
 */
public class LoginInfo extends DataSupport {
    private int id;
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
