/*
 * Contract for logging in with an email and password, returning a string.
 */
package com.renrovik.server.apis;

import com.renrovik.client.sdk.events.IrrecoverableException;

public interface LoginAPI {
	public String login(String email, String pass) throws IrrecoverableException;
}
