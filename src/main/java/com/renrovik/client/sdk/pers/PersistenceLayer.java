package com.renrovik.client.sdk.pers;

import org.json.JSONObject;

/* Two JSON objects are managed through this
 * interface. The first holds the configuration
 * (credentials, aliases, flowlet mappings). The
 * second holds the data (fields, counters and
 * tables).
 */
public interface PersistenceLayer {
	/**
	 * Both getters return fresh objects; changes persist only through the update methods.
	 */
	public JSONObject config();
	public JSONObject data();

	public void updateConfig(JSONObject jo);
	public void updateData(JSONObject jo);
}
