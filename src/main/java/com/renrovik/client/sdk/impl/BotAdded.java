package com.renrovik.client.sdk.impl;

import com.renrovik.client.utils.UserDetail;

import java.util.List;

import org.json.JSONObject;

/**
 * Event for the bot itself being added to a room.
 */
public class BotAdded extends EventImpl {

	public BotAdded(JSONObject data, List<UserDetail> userDetails) {
		super(data.toString(), true, userDetails);
	}
}
