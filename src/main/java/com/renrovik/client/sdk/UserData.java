/*
 * Declares persisted per-user state, read through get methods and written through matching update
 * methods: credentials and token, the last message id and timestamp, aliases keyed by formid, and
 * flowlet data with its formid-to-room and room-to-flowlet mappings.
 */
package com.renrovik.client.sdk;

public interface UserData {

    public String getEmail();

    public String getPassword();

    public String getToken();

    public String getUserId();

    public String getLastMsgTimestamp();

    public String[] getAlias(String formid);

    public String getLastMsgId();

    public void updateEmail(String email);

    public void updatePassword(String password);

    public void updateToken(String token);

    public void updateUserId(String userId);

    public void updateLastMsgTimestamp(String timestamp);

    public void updateAlias(String formid, String alias);

    public void updateLastMsgId(String msgDbId);

    public String getFlowletData(String roomid);

    public void updateFlowletData(String roomid, String data);

    public String getFlowletForFormid(String formid);

    public void updateFlowletFormidMapping(String formid, String roomid);

    public String getFlowletForRoom(String roomid);

    public void updateFlowletRoomidMapping(String roomid, String flowletid);

    /**
     * Reverse lookup of updateAlias; it returns an array, so one alias can map to several formids.
     */
    public String[] formidsByAlias(String alias);

}
