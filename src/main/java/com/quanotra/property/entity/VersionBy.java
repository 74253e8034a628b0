/*
 * Carries the single app version string reported by the server, with one getter and one setter.
 */
package com.quanotra.property.entity;

/**
 * 服务端的App版本信息
 */
public class VersionBy {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
