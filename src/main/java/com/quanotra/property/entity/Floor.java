/*
 * Groups one floor label with the Room objects on it. The rooms list is held by reference and may
 * be null until it is set.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 楼层及其房间
 */
public class Floor {
    private String floor;
    private List<Room> rooms;

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }
}
