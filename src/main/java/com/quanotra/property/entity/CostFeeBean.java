/*
 * Holds room counts as strings next to a list of Floor objects, with plain accessors and no logic.
 */
package com.quanotra.property.entity;

import java.util.List;

public class CostFeeBean {

	private String arrearRooms;
	
	private String normalRooms;
	
	private List<Floor> floors;
	
	private String unCheckRooms;

	public String getArrearRooms() {
		return arrearRooms;
	}

	public void setArrearRooms(String arrearRooms) {
		this.arrearRooms = arrearRooms;
	}

	public String getNormalRooms() {
		return normalRooms;
	}

	public void setNormalRooms(String normalRooms) {
		this.normalRooms = normalRooms;
	}

	/**
	 * Returns the stored list itself, so changes made through it are seen by this object; it is
	 * null until set.
	 */
	public List<Floor> getFloors() {
		return floors;
	}

	public void setFloors(List<Floor> floors) {
		this.floors = floors;
	}

	public String getUnCheckRooms() {
		return unCheckRooms;
	}

	public void setUnCheckRooms(String unCheckRooms) {
		this.unCheckRooms = unCheckRooms;
	}
}
