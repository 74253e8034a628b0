/*
 * Holds one entry of three strings, an rhId, a room name and an operation date, with getters and
 * setters and no other logic.
 */
package com.quanotra.property.entity;

public class JoinHome {
	
	
	private String rhId;
	private String roomName;
    private String operDate;
    
    
	public String getRhId() {
		return rhId;
	}
	public void setRhId(String rhId) {
		this.rhId = rhId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getOperDate() {
		return operDate;
	}
	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}
    
}
