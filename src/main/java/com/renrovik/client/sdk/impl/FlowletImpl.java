/*
 * Implements Flowlet over one JSON object that must hold "data" and "chatlets" objects, or the
 * setters throw. Every setter edits that object in place and returns this, so data() shows the
 * changes. Chatlets from setChatlet are also kept per slot, and chatletsToResend returns them as a
 * new set.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Flowlet;
import com.renrovik.client.sdk.Room;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps params and lists under "data" and the room of each slot under "chatlets". Chatlets set
 * since the flowlet was loaded are posted by TeamchatAPIImpl.updateFlowlet.
 */
public class FlowletImpl implements Flowlet {

	public static class ChatletData {
		public String room;
		public Chatlet c;

		public ChatletData(String room, Chatlet c) {
			this.room = room;
			this.c = c;
		}
	}

	private String id;
	private JSONObject obj;
	/**
	 * Keyed by slot, so a second chatlet on the same slot replaces the first but keeps the slot's
	 * original position.
	 */
	private Map<String, ChatletData> toResend = new LinkedHashMap<String, ChatletData>();

	public FlowletImpl(String id, JSONObject obj) {
		this.id = id;
		this.obj = obj;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public Flowlet setParam(String name, String value) {
		obj.getJSONObject("data").put(name, value);
		return this;
	}

	@Override
	public Flowlet setParams(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			setParam(names[i], values[i]);
		}
		return this;
	}

	@Override
	public Flowlet setChatlet(String slot, Chatlet chatlet, Room room) {
		obj.getJSONObject("chatlets").put(slot, room.getId());
		toResend.put(slot, new ChatletData(room.getId(), chatlet));
		return this;
	}

	@Override
	public Flowlet addToList(String name, String value) {
		// JSONObject.append makes the key an array and adds to it. Appending "a" then "b" gives
		// ["a","b"].
		obj.getJSONObject("data").append(name, value);
		return this;
	}

	@Override
	public String[] listparam(String name) {
		JSONArray list = obj.getJSONObject("data").optJSONArray(name);
		// A missing list gives an empty array, not null.
		String[] ret = new String[list == null ? 0 : list.length()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.getString(i);
		}
		return ret;
	}

	public JSONObject data() {
		return obj;
	}

	public Set<ChatletData> chatletsToResend() {
		return new LinkedHashSet<ChatletData>(toResend.values());
	}
}
