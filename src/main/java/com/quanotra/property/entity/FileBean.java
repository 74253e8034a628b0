/*
 * Stores a node's own id, its parent's id and its name. It holds no child list, so a tree is built
 * by matching each parentId to another node's _id. The two-argument-plus-name constructor sets all
 * three fields at once.
 */
package com.quanotra.property.entity;

/**
 * 知识库目录树的一个节点（id、父节点 id、名称），供树形列表使用
 */
public class FileBean {
    private String _id;
    private String parentId;
    private String name;

    public FileBean() {
    }

    public FileBean(String _id, String parentId, String name) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
