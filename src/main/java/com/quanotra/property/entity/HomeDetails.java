/*
 * Holds the details for one room and its customer as string fields, plus a list of Patrol entries
 * declared as an inner class below. HomeDetails itself is not Serializable, while Patrol is.
 * Neither class does anything beyond storing and returning values.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

public class HomeDetails {
	private String roomName;
	private String custName;
	private String custMobile;
	private String zxDate;
	private String zxStatus;
	private String structureType;
	private String buildingArea;
	private String knockAreaPre;
	private String rubbishClearMethod;
	/**
	 * Each element is a Patrol; the getter hands out this same list, so edits through it change
	 * this object.
	 */
	private List<Patrol> patrolList;
	/**
	 * A single name held at the room level, separate from the per-patrol fields; nothing links it
	 * to any entry in patrolList.
	 */
	private String patrolUserName;
	private String acceptAskDate;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustMobile() {
		return custMobile;
	}

	public void setCustMobile(String custMobile) {
		this.custMobile = custMobile;
	}

	public String getZxDate() {
		return zxDate;
	}

	public void setZxDate(String zxDate) {
		this.zxDate = zxDate;
	}

	public String getZxStatus() {
		return zxStatus;
	}

	public void setZxStatus(String zxStatus) {
		this.zxStatus = zxStatus;
	}

	public String getStructureType() {
		return structureType;
	}

	public void setStructureType(String structureType) {
		this.structureType = structureType;
	}

	public String getBuildingArea() {
		return buildingArea;
	}

	public void setBuildingArea(String buildingArea) {
		this.buildingArea = buildingArea;
	}

	public String getKnockAreaPre() {
		return knockAreaPre;
	}

	public void setKnockAreaPre(String knockAreaPre) {
		this.knockAreaPre = knockAreaPre;
	}

	public String getRubbishClearMethod() {
		return rubbishClearMethod;
	}

	public void setRubbishClearMethod(String rubbishClearMethod) {
		this.rubbishClearMethod = rubbishClearMethod;
	}

	public List<Patrol> getPatrolList() {
		return patrolList;
	}

	public void setPatrolList(List<Patrol> patrolList) {
		this.patrolList = patrolList;
	}

	public String getPatrolUserName() {
		return patrolUserName;
	}

	public void setPatrolUserName(String patrolUserName) {
		this.patrolUserName = patrolUserName;
	}

	public String getAcceptAskDate() {
		return acceptAskDate;
	}

	public void setAcceptAskDate(String acceptAskDate) {
		this.acceptAskDate = acceptAskDate;
	}

	/**
	 * Patrol is a non-static inner class, so building one needs an enclosing HomeDetails instance,
	 * as in details.new Patrol(), and each Patrol holds a hidden reference to it.
	 */
	public class Patrol implements Serializable {
		private String patrolId;
		private String patrolDate;
		/**
		 * ifError and status are free strings; nothing here restricts their values.
		 */
		private String ifError;
		private String status;

		public String getPatrolId() {
			return patrolId;
		}

		public void setPatrolId(String patrolId) {
			this.patrolId = patrolId;
		}

		public String getPatrolDate() {
			return patrolDate;
		}

		public void setPatrolDate(String patrolDate) {
			this.patrolDate = patrolDate;
		}

		public String getIfError() {
			return ifError;
		}

		public void setIfError(String ifError) {
			this.ifError = ifError;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
