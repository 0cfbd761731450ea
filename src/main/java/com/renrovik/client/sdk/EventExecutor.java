package com.renrovik.client.sdk;

import org.json.JSONObject;

/**
 * Decides on which thread the callbacks for received messages and events run.
 */
public interface EventExecutor {

    public void notifyCallbackMessage(EventsCallback callback, JSONObject message);

    public void notifyCallbackEvent(EventsCallback callback, JSONObject event);

    public void shutdown();

}
