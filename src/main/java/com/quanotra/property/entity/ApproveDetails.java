/*
 * Pairs a label with its text for one line of approval detail. The only constructor takes both
 * values, and the setters can change either one later.
 */
package com.quanotra.property.entity;

/**
 * 审批详情的一行：名称和内容
 */
public class ApproveDetails {
    private String name;
    private String content;

    public ApproveDetails(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
