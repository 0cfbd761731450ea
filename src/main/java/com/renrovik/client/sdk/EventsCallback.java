/*
 * Receives what an event stream reads: the welcome, each message, each room event, and errors.
 */
package com.renrovik.client.sdk;

import org.json.JSONObject;

public interface EventsCallback {

    public void onWelcome();

    public void onRecoverableError(Exception ex);

    public void onErrorTerminate(Exception ex);

    public void onMsg(JSONObject msg);

    public void onEvent(JSONObject event);

}
