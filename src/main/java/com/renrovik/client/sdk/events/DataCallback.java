/*
 * Receives each decoded message and room event as its raw JSON object.
 */
package com.renrovik.client.sdk.events;

import org.json.JSONObject;

public interface DataCallback {

	public void onMsg(JSONObject msg);

	public void onEvent(JSONObject event);

}
