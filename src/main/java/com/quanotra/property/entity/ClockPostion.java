/*
 * Describes one location point as string fields plus an int id. It extends LitePal's DataSupport,
 * so instances can be saved to and queried from the local database through the inherited methods.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ClockPostion extends DataSupport implements Serializable{

	/**
	 * Defaults to 0 for a new object; LitePal uses a field named id as the table's primary key, so
	 * it is separate from pointId.
	 */
	private int id;
	
	private String clockAreaId;
	
	private String orgName;
	
	private String pointId;
	
	private String pointName;
	
	/**
	 * Coordinate and range are kept as raw strings; nothing here parses or checks them.
	 */
	private String pointCoordinate;
	
	private String pointRange;

	public String getClockAreaId() {
		return clockAreaId;
	}

	public void setClockAreaId(String clockAreaId) {
		this.clockAreaId = clockAreaId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointCoordinate() {
		return pointCoordinate;
	}

	public void setPointCoordinate(String pointCoordinate) {
		this.pointCoordinate = pointCoordinate;
	}

	public String getPointRange() {
		return pointRange;
	}

	public void setPointRange(String pointRange) {
		this.pointRange = pointRange;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
}
