/*
 * Pairs a group id with its display name as plain strings, set and read without checks; nothing
 * ties the two together.
 */
package com.quanotra.property.entity;

/**
 * 工作组（通知发布范围）
 */
public class WorkGroup {
    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
