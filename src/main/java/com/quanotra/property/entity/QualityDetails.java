/*
 * Holds the detail view of one quality check. It includes the item name, the status, who checked
 * it and when, a score, a problem flag, a remark, a rectification deadline and description,
 * images, and the history of rectification and acceptance steps as nested QualityProblem entries.
 * The status codes are Strings, so a value must be compared as the text "2", not the number 2.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 品质检查详情（含整改/验收记录）
 */
public class QualityDetails {
    private String itemName;
    /** 状态：1待检查 2未整改 3检查合格 4待验收 5验收合格 */
    private String status;
    /**
     * Records who did the check itself; each QualityProblem entry has its own checkUser for later
     * steps.
     */
    private String checkUser;
    private String checkDate;
    /**
     * A String like every other field here, so it must be parsed before any arithmetic or numeric
     * comparison.
     */
    private String score;
    /** 是否有问题："1" 是 */
    private String ifProblem;
    private String remark;
    /** 整改截止时间 */
    private String finishDate;
    /** 整改描述 */
    private String zgRemark;
    /**
     * Images of the check itself, separate from the imgList that each QualityProblem entry carries
     * for its own step; it is held by reference and may be null.
     */
    private List<String> imgList;
    /** 整改、验收记录 */
    private List<QualityProblem> problemList;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckUser() {
        return checkUser;
    }

    public void setCheckUser(String checkUser) {
        this.checkUser = checkUser;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIfProblem() {
        return ifProblem;
    }

    public void setIfProblem(String ifProblem) {
        this.ifProblem = ifProblem;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getZgRemark() {
        return zgRemark;
    }

    public void setZgRemark(String zgRemark) {
        this.zgRemark = zgRemark;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<QualityProblem> getProblemList() {
        return problemList;
    }

    public void setProblemList(List<QualityProblem> problemList) {
        this.problemList = problemList;
    }

    /**
     * 整改、验收记录
     */
    public static class QualityProblem {
        /**
         * Belongs to a static nested class, so entries can be created without an enclosing
         * QualityDetails. Each entry records one step by one user, with that user's icon string.
         */
        private String checkUser;
        private String userIcon;
        /** 1整改完成 3验收通过 4验收不通过 */
        private String status;
        private String checkDate;
        private String remark;
        /**
         * Holds this step's own images, separate from the outer imgList of the original check.
         */
        private List<String> imgList;

        public String getCheckUser() {
            return checkUser;
        }

        public void setCheckUser(String checkUser) {
            this.checkUser = checkUser;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCheckDate() {
            return checkDate;
        }

        public void setCheckDate(String checkDate) {
            this.checkDate = checkDate;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }
    }
}
