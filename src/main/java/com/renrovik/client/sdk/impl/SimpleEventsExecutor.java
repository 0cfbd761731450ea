package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.EventsCallback;

import org.json.JSONObject;

/**
 * Runs every callback on the thread that read the event, one after another.
 */
public class SimpleEventsExecutor implements EventExecutor {

	@Override
	public void notifyCallbackMessage(EventsCallback callback, JSONObject message) {
		callback.onMsg(message);
	}

	@Override
	public void notifyCallbackEvent(EventsCallback callback, JSONObject event) {
		callback.onEvent(event);
	}

	@Override
	public void shutdown() {
	}
}
