package com.renrovik.client.sdk.events;

/**
 * The fetch is tried again; requiresReauth asks for a new login first.
 */
public class RecoverableException extends Exception {

	public final boolean requiresReauth;

	public RecoverableException(String message) {
		this(message, null, false);
	}

	public RecoverableException(String message, Exception cause) {
		this(message, cause, false);
	}

	public RecoverableException(String message, Exception cause, boolean requiresReauth) {
		super(message, cause);
		this.requiresReauth = requiresReauth;
	}
}
