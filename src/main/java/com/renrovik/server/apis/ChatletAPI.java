/*
 * Returns the server's text for a chatlet, looked up by its reference for a given user.
 */
package com.renrovik.server.apis;

public interface ChatletAPI {
	public String getChatletById(String ref, String token, String userId) throws Exception;
}
