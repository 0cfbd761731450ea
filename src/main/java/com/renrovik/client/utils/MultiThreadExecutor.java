package com.renrovik.client.utils;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.EventsCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs each callback on a thread of a pool, so a slow handler does not hold up the others.
 */
public class MultiThreadExecutor implements EventExecutor {

	private ExecutorService pool = Executors.newCachedThreadPool();

	@Override
	public void notifyCallbackMessage(final EventsCallback callback, final JSONObject message) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				callback.onMsg(message);
			}
		});
	}

	@Override
	public void notifyCallbackEvent(final EventsCallback callback, final JSONObject event) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(event);
			}
		});
	}

	@Override
	public void shutdown() {
		pool.shutdown();
	}
}
