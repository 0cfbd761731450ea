package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.BotData;
import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Message;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.Room;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Room whose changes are only queued here: members to add or remove, messages, welcome text and
 * name. Params and relations are kept by the bot, in its data under ROOMS_TABLE and the room id,
 * when the room is performed.
 */
public class RoomImpl implements Room {

	public static final String ROOMS_TABLE = "roomparams";

	private String roomid;
	private boolean registerForEvents = false;
	private String welcomeMsg;
	private Set<String> emailsToAdd;
	private Set<String> emailsToRemove;
	private List<Message> msgsToPost;
	private String roomName;
	/**
	 * name -> {"value", "type" (an InheritanceType), "base"}
	 */
	private JSONObject params = new JSONObject();
	/**
	 * relation name -> [room ids]
	 */
	private JSONObject relations = new JSONObject();
	private Map<Room, String> newRelations = new LinkedHashMap<Room, String>();

	public RoomImpl(String roomid) {
		this.roomid = roomid;
		this.emailsToAdd = new HashSet<String>();
		this.emailsToRemove = new HashSet<String>();
		this.msgsToPost = new ArrayList<Message>();
	}

	/**
	 * The room with the params and relations the bot keeps for it.
	 */
	public RoomImpl(String roomid, BotData data) {
		this(roomid);
		String saved = data.getField(ROOMS_TABLE, roomid);
		if (saved != null) {
			JSONObject o = new JSONObject(saved);
			params = o.getJSONObject("params");
			relations = o.getJSONObject("relations");
		}
	}

	/**
	 * Called by perform once the room has its id. Rooms given to addRelation are read for their
	 * id now, so a new room performed before this one is found.
	 */
	public void save(BotData data) {
		for (Map.Entry<Room, String> relation : newRelations.entrySet()) {
			relations.append(relation.getValue(), relation.getKey().getId());
		}
		newRelations.clear();
		if (params.length() > 0 || relations.length() > 0) {
			data.addField(ROOMS_TABLE, roomid, new JSONObject().put("params", params).put("relations", relations).toString());
		}
	}

	public String[] relatedIds(String keyword) {
		JSONArray ids = relations.optJSONArray(keyword);
		String[] ret = new String[ids == null ? 0 : ids.length()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ids.getString(i);
		}
		return ret;
	}

	@Override
	public String getId() {
		return roomid;
	}

	public void setId(String roomid) {
		this.roomid = roomid;
	}

	/**
	 * The getters return the live collections, not copies.
	 */
	public Set<String> getEmailsToAdd() {
		return emailsToAdd;
	}

	public Set<String> getEmailsToRemove() {
		return emailsToRemove;
	}

	public List<Message> getMsgs() {
		return msgsToPost;
	}

	public String welcomeMessage() {
		return welcomeMsg;
	}

	/**
	 * add and remove keep the two sets disjoint. For any one address, the last call wins.
	 */
	@Override
	public Room add(String emailAddress) {
		emailsToAdd.add(emailAddress);
		emailsToRemove.remove(emailAddress);
		return this;
	}

	@Override
	public Room remove(String emailAddress) {
		emailsToRemove.add(emailAddress);
		emailsToAdd.remove(emailAddress);
		return this;
	}

	/**
	 * Chatlets and replies share one queue, so their relative posting order is kept.
	 */
	@Override
	public Room post(Chatlet chatlet) {
		this.msgsToPost.add(chatlet);
		return this;
	}


	@Override
	public Room reply(Reply reply) {
		this.msgsToPost.add(reply);
		return this;
	}

	@Override
	public Room welcome(String msg) {
		welcomeMsg = msg;
		return this;
	}

	/**
	 * COPY keeps the value, IGNORE leaves the param out, INCREMENT_BY adds its base (1 if none)
	 * and NEXT_IN_LIST takes the item after the value in its base list (left out at the end).
	 */
	@Override
	public Room inheritParams(Room other) {
		JSONObject source = ((RoomImpl) other).params;
		for (String name : source.keySet()) {
			JSONObject param = new JSONObject(source.getJSONObject(name).toString());
			String value = param.getString("value");
			switch (InheritanceType.valueOf(param.getString("type"))) {
			case IGNORE:
				continue;
			case INCREMENT_BY:
				value = String.valueOf(Long.parseLong(value) + param.optLong("base", 1));
				break;
			case NEXT_IN_LIST:
				List<Object> list = param.getJSONArray("base").toList();
				int next = list.indexOf(value) + 1;
				if (next == 0 || next == list.size())
					continue;
				value = list.get(next).toString();
				break;
			default:
			}
			params.put(name, param.put("value", value));
		}
		return this;
	}

	@Override
	public Room registerForEvents() {
		this.registerForEvents = true;
		return this;
	}

	@Override
	public Room addParam(String key, String value) {
		return addParam(key, value, InheritanceType.COPY, null);
	}

	@Override
	public Room addParam(String key, String value, InheritanceType strategy, Object baseValue) {
		params.put(key, new JSONObject().put("value", value).put("type", strategy.name()).put("base", JSONObject.wrap(baseValue)));
		return this;
	}

	@Override
	public String param(String key) {
		JSONObject param = params.optJSONObject(key);
		return param == null ? null : param.getString("value");
	}

	@Override
	public Room addRelation(String keyword, Room other) {
		newRelations.put(other, keyword);
		return this;
	}

	@Override
	public Room setName(String roomName) {
		this.roomName = roomName;
		return this;
	}

	@Override
	public String getName() {
		return this.roomName;
	}

}
