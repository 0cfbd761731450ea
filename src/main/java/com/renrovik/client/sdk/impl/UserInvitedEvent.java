/*
 * Member-invited Event whose message and date are fixed at construction rather than read from the
 * JSON. The room id is added afterwards through setRoomId, and the invited list starts empty with
 * no setter.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Event;
import com.renrovik.client.utils.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInvitedEvent implements Event {

    /**
     * Stays null until setRoomId is called, and roomid() returns it as is.
     */
    private String roomId;
    /**
     * getUserDetails returns this same list, so callers that add to it change the event itself.
     */
    private List<UserDetail> memberInvitedList = new ArrayList<>();
    private String message;
    private JSONObject jsonObject;
    private long date;

    public UserInvitedEvent(String message, JSONObject jsonObject, long date) {
        this.message = message;
        this.jsonObject = jsonObject;
        this.date = date;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public Type type() {
        return Type.MEMBER_INVITED;
    }

    @Override
    public List<UserDetail> getUserDetails() {
        return memberInvitedList;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public JSONObject data() {
        // Returned unread. Message and date come from the constructor arguments, not from this
        // object.
        return jsonObject;
    }

    @Override
    public String roomid() {
        return roomId;
    }
}
