/*
 * Wraps a member-left notification as an Event. The JSON payload, user list and room id are stored
 * as given, and message and date are read from the payload on every call instead of being cached.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Event;
import com.renrovik.client.utils.UserDetail;

import java.util.List;

import org.json.JSONObject;

public class MemberLeft implements Event {

    private JSONObject data;
    private List<UserDetail> userDetails;
    private String roomId;



    public MemberLeft(JSONObject data, List<UserDetail> userDetails ,String roomId ){
        this.data = data;
        this.userDetails = userDetails;
        this.roomId=roomId;

    }

    @Override
    public Type type() {
        return Type.MEMBER_LEFT;
    }

    @Override
    public JSONObject data() {
        return data;
    }

    @Override
    public String getMessage() {
        // Looks up the payload on each call. org.json throws JSONException if "message" is
        // missing.
        return data.getString("message");
    }

    @Override
    public long getDate() {
        // Throws JSONException if "date" is missing or can't be read as a number.
        return data.getLong("date");
    }

    @Override
    public List<UserDetail> getUserDetails() {
        return userDetails;
    }

    @Override
    public String roomid() {
        return roomId;
    }
}
