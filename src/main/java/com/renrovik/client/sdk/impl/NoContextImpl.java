/*
 * Serves as a Context when no message is being handled. Every current… method, and the relation,
 * iteration and alias lookups, return null, while rooms, chatlets and flowlets are built directly.
 * Rooms are loaded with the params and relations the bot keeps for their id. chatletByRef asks the
 * server for the chatlet using the API's endpoint and user credentials.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Context;
import com.renrovik.client.sdk.Event;
import com.renrovik.client.sdk.Flowlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.Room;
import com.renrovik.client.sdk.Sender;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.IncomingChatlet;
import com.renrovik.client.sdk.chatlets.ReferencedChatlet;
import com.renrovik.server.apis.ChatletAPI;
import com.renrovik.server.apis.ServerAPIFactory;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class NoContextImpl implements Context {

	private TeamchatAPI api;

	public NoContextImpl(TeamchatAPI api) {
		this.api = api;
	}

	@Override
	public Room p2p(String emailAddress) {
		// The email address is used as the room id.
		return new RoomImpl(emailAddress, api.data());
	}

	@Override
	public Room byId(String id) {
		return new RoomImpl(id, api.data());
	}

	@Override
	public Room create() {
		// Starts with no id and no saved params or relations.
		return new RoomImpl(null);
	}

	@Override
	public Chatlet chatletById(String id) {
		JSONObject obj = new JSONObject();
		obj.put("formid", id);
		return new IncomingChatlet(obj.toString());
	}

	@Override
	public Chatlet raw(String serialized) {
		return new IncomingChatlet(serialized);
	}

	@Override
	public Room currentRoom() {
		return null;
	}

	@Override
	public Chatlet currentChatlet() {
		return null;
	}

	@Override
	public Reply currentReply() {
		return null;
	}

	@Override
	public Event currentEvent() {
		return null;
	}

	@Override
	public String[] currentKeywordParams() {
		return null;
	}

	@Override
	public String[] currentChatletAlias() {
		return null;
	}

	@Override
	public String currentRoomAlias() {
		return null;
	}

	@Override
	public Chatlet chatletByRef(String refId) {
		ChatletAPI chatletapi = ServerAPIFactory.getFactory(api.getEndpoint()).createChatletAPI();
		try {
			// The chatlet is read from response.success.<refId>.params. Any failure is printed and
			// gives null.
			String chatletStr = chatletapi.getChatletById(refId, api.userData().getToken(), api.userData().getUserId());
			JSONObject chatlet = new JSONObject(chatletStr);
			return new ReferencedChatlet(chatlet.getJSONObject("response")
					.getJSONObject("success").getJSONObject(refId).getJSONObject("params"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Flowlet currentFlowlet() {
		return null;
	}

	/**
	 * Seeded with the time in milliseconds and incremented on each call, so ids from one instance
	 * don't repeat. Seeded at 1000, the first flowlet gets "1001".
	 */
	AtomicLong id = new AtomicLong(System.currentTimeMillis());

	@Override
	public Flowlet createFlowlet() {
		JSONObject obj = new JSONObject();
		obj.put("data", new JSONObject());
		obj.put("chatlets", new JSONObject());
		return new FlowletImpl(String.valueOf(id.incrementAndGet()), obj);
	}

	@Override
	public Room[] relatedRooms(String keyword) {
		// Returns null rather than an empty array, so callers must check.
		return null;
	}

	@Override
	public Iterable<TeamchatAPI> recursiveIterate(String keyword) {
		return null;
	}

	@Override
	public Chatlet[] chatletByAlias(String chatletAlias) {
		return null;
	}

	@Override
	public String currentSenderId() {
		return null;
	}

	@Override
	public Sender currentSender() {
		return null;
	}

}
