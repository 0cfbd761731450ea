package com.renrovik.client.sdk;

/**
 * What perform sends into a room: a chatlet or a reply.
 */
public interface Message {

    public String raw();

    public void setFormId(String formid);

    public String getFormId();

}
