/*
 * A partner company stored as a LitePal row. companyId identifies the company, while id is the
 * local row key, and nothing here prevents two rows from having the same companyId.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 合作商（维修公司）
 */
public class Company extends DataSupport {
    private int id;
    private String companyId;
    private String companyName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
