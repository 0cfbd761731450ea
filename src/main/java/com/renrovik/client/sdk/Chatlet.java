/*
 * Declares a chatlet that builds replies, collects aliases and exposes its JSON text.
 */
package com.renrovik.client.sdk;

public interface Chatlet extends Message {

    public Reply createReply();

    public Chatlet alias(String name);

    public String[] getAlias();

    public String raw();

}
