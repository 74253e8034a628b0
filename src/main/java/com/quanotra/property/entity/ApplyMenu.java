/*
 * Wraps a single map from menu id to pending-item count, both kept as strings; the map is null
 * until it is set.
 */
package com.quanotra.property.entity;

import java.util.Map;

/**
 * 工作菜单的待办数：菜单ID -> 待办条数
 */
public class ApplyMenu {
    private Map<String, String> undoNumMap;

    public Map<String, String> getUndoNumMap() {
        return undoNumMap;
    }

    public void setUndoNumMap(Map<String, String> undoNumMap) {
        this.undoNumMap = undoNumMap;
    }
}
