/*
 * Holds the check results for one renovation patrol: a patrol id plus a list of PatrolItem
 * entries, each naming a checked item definition and whether it passed.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 项目装修检查项实体类
 */

public class RenovaCheckItem {
    private String patrolId;
    /**
     * Null until set; no empty list is created by default.
     */
    private List<PatrolItem> patrolItemList;

    public String getPatrolId() {
        return patrolId;
    }

    public void setPatrolId(String patrolId) {
        this.patrolId = patrolId;
    }

    public List<PatrolItem> getPatrolItemList() {
        return patrolItemList;
    }

    public void setPatrolItemList(List<PatrolItem> patrolItemList) {
        this.patrolItemList = patrolItemList;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing RenovaCheckItem and cannot
     * be built with a plain new PatrolItem() from outside it. Each item repeats patrolId, and
     * nothing here keeps it equal to the outer one.
     */
    public class PatrolItem{
        private String patrolId;
        private String itemDefId;
        private String itemDefName;
        /**是否合格*/
        private String ifQualified;

        public String getPatrolId() {
            return patrolId;
        }

        public void setPatrolId(String patrolId) {
            this.patrolId = patrolId;
        }

        public String getItemDefId() {
            return itemDefId;
        }

        public void setItemDefId(String itemDefId) {
            this.itemDefId = itemDefId;
        }

        public String getItemDefName() {
            return itemDefName;
        }

        public void setItemDefName(String itemDefName) {
            this.itemDefName = itemDefName;
        }

        public String getIfQualified() {
            return ifQualified;
        }

        /**
         * Stores the pass flag as text; its accepted values are not checked here.
         */
        public void setIfQualified(String ifQualified) {
            this.ifQualified = ifQualified;
        }
    }

}
