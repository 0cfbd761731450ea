package com.renrovik.client.utils;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.EventsCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs callbacks on several threads, but all messages of one form id on the same thread, so they
 * are handled in the order they came. Messages without a form id and events share one thread.
 */
public class FormIDQueue implements EventExecutor {

	private static final int THREADS = 4;
	private ExecutorService queues[] = new ExecutorService[THREADS];

	public FormIDQueue() {
		for (int i = 0; i < THREADS; i++) {
			queues[i] = Executors.newSingleThreadExecutor();
		}
	}

	private String formid(JSONObject message) {
		try {
			return new JSONObject(message.getString("text")).getString("formid");
		} catch (Exception ex) {
			return "";
		}
	}

	private ExecutorService queue(String formid) {
		return queues[Math.floorMod(formid.hashCode(), THREADS)];
	}

	@Override
	public void notifyCallbackMessage(final EventsCallback callback, final JSONObject message) {
		queue(formid(message)).execute(new Runnable() {
			@Override
			public void run() {
				callback.onMsg(message);
			}
		});
	}

	@Override
	public void notifyCallbackEvent(final EventsCallback callback, final JSONObject event) {
		queue("").execute(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(event);
			}
		});
	}

	@Override
	public void shutdown() {
		for (ExecutorService queue : queues) {
			queue.shutdown();
		}
	}
}
