/*
 * Describes one work plan: its id, type and type name, the plan it belongs to, start and end
 * dates, organisation, status and status name, approval opinion, planYmw, print and question
 * content, plus lists of leaders, approvers and WorkEvent items. The class stores these values as
 * given and derives nothing. As a result, status and statusName, or planType and planTypeName, can
 * disagree unless callers set both. The lists are held by reference. Two static nested beans, each
 * holding a staff id, name and icon, are declared inside it.
 */
package com.quanotra.property.entity;

import java.util.List;

public class WorkPlanDetails {

    public String getPlanYmw() {
        return planYmw;
    }

    public void setPlanYmw(String planYmw) {
        this.planYmw = planYmw;
    }

    public String getApprovalOpinion() {
        return approvalOpinion;
    }

    public void setApprovalOpinion(String approvalOpinion) {
        this.approvalOpinion = approvalOpinion;
    }

    public String getPlanTypeName() {
        return planTypeName;
    }

    public void setPlanTypeName(String planTypeName) {
        this.planTypeName = planTypeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuesContent() {
        return quesContent;
    }

    public void setQuesContent(String quesContent) {
        this.quesContent = quesContent;
    }

    public String getPrintContent() {
        return printContent;
    }

    public void setPrintContent(String printContent) {
        this.printContent = printContent;
    }

    public String getPlanOrg() {
        return planOrg;
    }

    public void setPlanOrg(String planOrg) {
        this.planOrg = planOrg;
    }

    public String getPlanOrgName() {
        return planOrgName;
    }

    public void setPlanOrgName(String planOrgName) {
        this.planOrgName = planOrgName;
    }

    private String planId;
    private String planType;
    private String planBelong;
    /**
     * The start and end are strings. Nothing checks that planEDate is on or after planSDate.
     */
    private String planSDate;
    private String planEDate;
    /**
     * leaderList and approvalList hold Staff entries and are kept as the caller's own list
     * objects.
     */
    private List<Staff> leaderList;
    private List<Staff> approvalList;
    /**
     * Each WorkEvent carries its own planBelong and planType, and nothing here checks that they
     * match this plan's values.
     */
    private List<WorkEvent> workItemList;
    private String planOrg;
    private String planOrgName;
    private String printContent;
    private String quesContent;
    private String status;
    private String statusName;
    private String planTypeName;
    private String approvalOpinion;
    /**
     * Kept as text exactly as given, with no date or period parsing.
     */
    private String planYmw;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setPlanBelong(String planBelong) {
        this.planBelong = planBelong;
    }

    public void setPlanSDate(String planSDate) {
        this.planSDate = planSDate;
    }

    public void setPlanEDate(String planEDate) {
        this.planEDate = planEDate;
    }

    public List<Staff> getLeaderList() {
        return leaderList;
    }

    public void setLeaderList(List<Staff> leaderList) {
        this.leaderList = leaderList;
    }

    public List<Staff> getApprovalList() {
        return approvalList;
    }

    public void setApprovalList(List<Staff> approvalList) {
        this.approvalList = approvalList;
    }

    /**
     * Keeps the passed list, not a copy, so a WorkEvent added to it afterwards is visible through
     * getWorkItemList.
     */
    public void setWorkItemList(List<WorkEvent> workItemList) {
        this.workItemList = workItemList;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanType() {
        return planType;
    }

    public String getPlanBelong() {
        return planBelong;
    }

    public String getPlanSDate() {
        return planSDate;
    }

    public String getPlanEDate() {
        return planEDate;
    }

    public List<WorkEvent> getWorkItemList() {
        return workItemList;
    }

    /**
     * Static, so an instance needs no enclosing WorkPlanDetails. Its three fields are independent
     * strings with no checks, and all are null until set.
     */
    public static class LeaderListBean {

        private String staffId;
        private String staffName;
        private String staffIcon;

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public void setStaffIcon(String staffIcon) {
            this.staffIcon = staffIcon;
        }

        public String getStaffId() {
            return staffId;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStaffIcon() {
            return staffIcon;
        }
    }

    /**
     * Has the same fields and accessors as LeaderListBean but is a distinct type, so a value of
     * one cannot be assigned to the other.
     */
    public static class ApprovalListBean {

        private String staffId;
        private String staffName;
        private String staffIcon;

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public void setStaffIcon(String staffIcon) {
            this.staffIcon = staffIcon;
        }

        public String getStaffId() {
            return staffId;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStaffIcon() {
            return staffIcon;
        }
    }
}
