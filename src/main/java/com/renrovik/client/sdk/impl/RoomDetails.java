/*
 * Mutable holder for a room's id, member list and member count, filled through setters and read
 * through getters.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.utils.RoomMember;

import java.util.ArrayList;
import java.util.List;

public class RoomDetails {

    /**
     * Starts as an empty list, so the getter returns non-null until a setter call replaces it,
     * possibly with null.
     */
    private List<RoomMember> roomMembers = new ArrayList<>();

    public List<RoomMember> getRoomMembers() {
        return roomMembers;
    }

    public void setRoomMembers(List<RoomMember> roomMembers) {
        this.roomMembers = roomMembers;
    }

    private String roomId;
    /**
     * Defaults to 0 and is set separately from roomMembers, so it need not equal their size.
     */
    private long totalMembers;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getTotalMembers() {
        return totalMembers;
    }

    public void setTotalMembers(long totalMembers) {
        this.totalMembers = totalMembers;
    }
}
