package com.renrovik.client.sdk.impl;

import com.renrovik.client.utils.UserDetail;

import java.util.List;

import org.json.JSONObject;

/**
 * Event for members other than the bot joining a room.
 */
public class MemberAdded extends EventImpl {

	public MemberAdded(JSONObject data, List<UserDetail> userDetails) {
		super(data.toString(), false, userDetails);
	}
}
