package com.renrovik.server.apis;

/**
 * The server refused the token; a new login is needed.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}
}
