/*
 * Holds one check-history record: a RepairInfo, a repair flag, task text, attribute and image
 * lists, and equipment details typed as WorkPlanInfo.Equipment. Getters return the stored objects
 * themselves and nothing is null-checked, so repairInfo, obDetail and both lists may be null.
 */
package com.quanotra.property.entity;

import java.util.List;

public class CheckHistItem {
	private RepairInfo repairInfo;
	private String flagRepair;
	private String taskInfo;
	private List<PlanAttr> attrList;
	private List<String> imgList;
	private WorkPlanInfo.Equipment obDetail;

	public String getFlagRepair() {
		return flagRepair;
	}

	public void setFlagRepair(String flagRepair) {
		this.flagRepair = flagRepair;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(String taskInfo) {
		this.taskInfo = taskInfo;
	}

	public List<PlanAttr> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<PlanAttr> attrList) {
		this.attrList = attrList;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public WorkPlanInfo.Equipment getObDetail() {
		return obDetail;
	}

	public void setObDetail(WorkPlanInfo.Equipment obDetail) {
		this.obDetail = obDetail;
	}

	public RepairInfo getRepairInfo() {
		return repairInfo;
	}

	public void setRepairInfo(RepairInfo repairInfo) {
		this.repairInfo = repairInfo;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing CheckHistItem. Its own
	 * repairInfo field is a String, not the outer RepairInfo object of the same name.
	 */
	public class RepairInfo {
		private String repairUser;
		private String repairInfo;
		private String repairDate;
		//0：不需要审核，1:待审核，2:审核通过
		private String status;
		
		/**
		 * status is kept as a string, so the codes listed above compare as text, such as "1" for
		 * awaiting review.
		 */
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getRepairUser() {
			return repairUser;
		}
		public void setRepairUser(String repairUser) {
			this.repairUser = repairUser;
		}
		public String getRepairInfo() {
			return repairInfo;
		}
		public void setRepairInfo(String repairInfo) {
			this.repairInfo = repairInfo;
		}
		public String getRepairDate() {
			return repairDate;
		}
		public void setRepairDate(String repairDate) {
			this.repairDate = repairDate;
		}
		
	}
}
