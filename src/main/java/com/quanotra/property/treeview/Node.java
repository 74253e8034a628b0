/*
 * Tree node filled in by TreeListViewAdapter. Id, parent id and name are fixed at construction,
 * while level, expand state, parent and children are set while the tree is built. A node whose
 * parent is null is a root.
 */
package com.quanotra.property.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个节点：id、父节点 id、名称，以及层级、展开状态和子节点
 */
public class Node {

    private final String id;
    private final String pId;
    private final String name;
    private int level;
    private boolean expand;
    private Node parent;
    /**
     * getChildren returns this list itself, and the adapter appends to it while linking parents.
     */
    private final List<Node> children = new ArrayList<Node>();

    Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    String getpId() {
        return pId;
    }

    /**
     * 层级：根节点为 0
     */
    public int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return expand;
    }

    void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * A node is a leaf only by having no children, whatever its expand flag.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    List<Node> getChildren() {
        return children;
    }
}
