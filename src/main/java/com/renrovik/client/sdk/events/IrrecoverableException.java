/*
 * Checked exception with a message and an optional cause. The events package's EventStreamImpl
 * throws it when retries run out.
 */
package com.renrovik.client.sdk.events;

/**
 * Ends the receiving of events.
 */
public class IrrecoverableException extends Exception {

	public IrrecoverableException(String message) {
		super(message);
	}

	public IrrecoverableException(String message, Exception cause) {
		super(message, cause);
	}
}
