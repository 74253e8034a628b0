/*
 * Forms a recursive tree in which each node has an id, a text and a children list of the same
 * type. A leaf may have a null or an empty children list, so code that walks the tree must check
 * for both.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 知识库目录树节点
 */
public class Knowledge {
    private String id;
    private String text;
    private List<Knowledge> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Knowledge> getChildren() {
        return children;
    }

    public void setChildren(List<Knowledge> children) {
        this.children = children;
    }
}
