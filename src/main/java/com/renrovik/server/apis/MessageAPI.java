/*
 * Contract for sending a message to a group id or to one recipient.
 */
package com.renrovik.server.apis;

public interface MessageAPI {
	public String sendMessage(String email, String pass, String id, String text) throws Exception;
    public String sendP2PMessage(String email, String pass, String recipient, String text) throws Exception;
}
