/*
 * Names the person who handles a given problem kind, held as three plain strings. The class is not
 * a LitePal entity, so its instances are never stored in the local database.
 */
package com.quanotra.property.entity;

/**
 * 承建单位（房屋问题的处理人）
 */
public class ContractCompany {
    private String personId;
    private String personName;
    private String problemKind;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getProblemKind() {
        return problemKind;
    }

    public void setProblemKind(String problemKind) {
        this.problemKind = problemKind;
    }
}
