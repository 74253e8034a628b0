/*
 * Holds two private strings, a parent catalog id and a catalog name.
 */
package com.quanotra.property.entity;

public class NodeData {

    private String parentCataligId;//目录父节点id(小区ID)
    private String catalgName; //目录名称(小区名称)

    public NodeData() {
    }


}
