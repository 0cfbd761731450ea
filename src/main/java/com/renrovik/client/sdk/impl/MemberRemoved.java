/*
 * Same shape as the member-left event, but type() reports MEMBER_REMOVED. Payload, user list and
 * room id are kept as passed in.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Event;
import com.renrovik.client.utils.UserDetail;

import java.util.List;

import org.json.JSONObject;

public class MemberRemoved implements Event {

    private JSONObject data;
    private List<UserDetail> userDetails;
    private String roomId;



    public MemberRemoved(JSONObject data, List<UserDetail> userDetails ,String roomId){
        this.data = data;
        this.userDetails = userDetails;
        this.roomId=roomId;

    }

    @Override
    public Type type() {
        return Type.MEMBER_REMOVED;
    }

    @Override
    public JSONObject data() {
        return data;
    }

    @Override
    public String getMessage() {
        // Reads through to the stored JSON, so later changes to that object show up here.
        return data.getString("message");
    }

    @Override
    public long getDate() {
        // Fails with JSONException when "date" is absent or not numeric.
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
