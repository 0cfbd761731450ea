/*
 * Read-only view of one room event: its type, raw JSON, message text, date, affected users and
 * room id.
 */
package com.renrovik.client.sdk;

import com.renrovik.client.utils.UserDetail;

import java.util.List;

import org.json.JSONObject;

/**
 * A room event, as given by Context.currentEvent().
 */
public interface Event {

    enum Type {
        MEMBER_ADDED, BOT_ADDED, MEMBER_LEFT, MEMBER_REMOVED, MEMBER_INVITED
    }

    public Type type();

    public JSONObject data();

    public String getMessage();

    public long getDate();

    public List<UserDetail> getUserDetails();

    /**
     * EventImpl returns null here when the event JSON has no roomId.
     */
    public String roomid();

}
