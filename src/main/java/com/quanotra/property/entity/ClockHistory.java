/*
 * Pairs a string-to-string map with a list of ClockResult records, with no logic beyond access.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because it implements Serializable, Java serialization of an instance also needs the stored map
 * and list objects to be serializable.
 */
public class ClockHistory implements Serializable {

	private Map<String, String> attendInfoMap;
	
	private List<ClockResult> attendStaffList;

	public List<ClockResult> getAttendStaffList() {
		return attendStaffList;
	}

	public void setAttendStaffList(List<ClockResult> attendStaffList) {
		this.attendStaffList = attendStaffList;
	}

	public Map<String, String> getAttendInfoMap() {
		return attendInfoMap;
	}

	public void setAttendInfoMap(Map<String, String> attendInfoMap) {
		this.attendInfoMap = attendInfoMap;
	}

}
