/*
 * Groups a list of id/value attribute pairs, one SimpleArgs record of string arguments and a list
 * of image strings into one mutable holder with no logic of its own. Both nested types are
 * declared below.
 */
package com.quanotra.property.entity;

import java.util.List;

public class CheckeLocalData {

	
	private List<Attr> attrList;
	
	private SimpleArgs simpleArgs;
	
	private List<String> imgList;

	public List<Attr> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<Attr> attrList) {
		this.attrList = attrList;
	}

	public SimpleArgs getSimpleArgs() {
		return simpleArgs;
	}

	public void setSimpleArgs(SimpleArgs simpleArgs) {
		this.simpleArgs = simpleArgs;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	/**
	 * Attr is an inner (non-static) class, so creating one needs an enclosing CheckeLocalData
	 * instance, as in outer.new Attr(), and each Attr keeps a hidden reference to that instance.
	 */
	public class Attr{
		private String attrId;
		
		private String attrValue;

		public String getAttrId() {
			return attrId;
		}

		public void setAttrId(String attrId) {
			this.attrId = attrId;
		}

		public String getAttrValue() {
			return attrValue;
		}

		public void setAttrValue(String attrValue) {
			this.attrValue = attrValue;
		}
	}
	
	/**
	 * SimpleArgs is also non-static and needs an enclosing instance in the same way; all six of
	 * its fields are strings stored exactly as given.
	 */
	public class SimpleArgs{
		private String repairUser;
		
		private String companyId;
		
		private String flagRepair;
		
		private String taskInfo;
		
		private String instanceId;
		
		private String obId;

		public String getRepairUser() {
			return repairUser;
		}

		public void setRepairUser(String repairUser) {
			this.repairUser = repairUser;
		}

		public String getCompanyId() {
			return companyId;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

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

		public String getInstanceId() {
			return instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getObId() {
			return obId;
		}

		public void setObId(String obId) {
			this.obId = obId;
		}
	}
}
