package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Event;
import com.renrovik.client.utils.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Room event read from the JSON TeamchatAPIImpl.onEvent builds (type, userId, message, date,
 * roomId). A joined event is BOT_ADDED when it targets the bot, else MEMBER_ADDED.
 */
public class EventImpl implements Event {

	private JSONObject data;
	private boolean botTargeted;
	private List<UserDetail> users;

	/**
	 * With no user list, the event's one target user is the list.
	 */
	public EventImpl(String json, boolean botTargeted, List<UserDetail> users) {
		this.data = new JSONObject(json);
		this.botTargeted = botTargeted;
		this.users = users;
		if (this.users == null) {
			this.users = new ArrayList<UserDetail>();
			this.users.add(new UserDetail(data.optString("userId")));
		}
	}

	@Override
	public Type type() {
		String type = data.getString("type");
		if ("left".equals(type))
			return Type.MEMBER_LEFT;
		if ("kicked".equals(type))
			return Type.MEMBER_REMOVED;
		return botTargeted ? Type.BOT_ADDED : Type.MEMBER_ADDED;
	}

	@Override
	public JSONObject data() {
		return data;
	}

	@Override
	public String getMessage() {
		return data.getString("message");
	}

	@Override
	public long getDate() {
		return data.getLong("date");
	}

	@Override
	public List<UserDetail> getUserDetails() {
		return users;
	}

	@Override
	public String roomid() {
		return data.optString("roomId", null);
	}
}
