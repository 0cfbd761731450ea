/*
 * Wraps another Context and forwards every call to it unchanged, except chatletByAlias, which
 * resolves the alias through the user's data instead of the wrapped context. An alias maps to any
 * number of form ids, and each id becomes a chatlet that refers to that form. The wrapped context
 * and the user data are fixed at construction.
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
import com.renrovik.client.sdk.UserData;
import com.renrovik.client.sdk.chatlets.IncomingChatlet;

import org.json.JSONObject;

public class AlisingContext implements Context {

	private Context base;
	private UserData data;

	public AlisingContext(Context base, UserData data) {
		this.base = base;
		this.data = data;
	}

	@Override
	public Chatlet[] chatletByAlias(String alias) {
		// One chatlet is built per form id, so an alias with no ids gives an empty array.
		String[] formids = data.formidsByAlias(alias);
		Chatlet[] chatlets = new Chatlet[formids.length];
		// One JSON object is reused: put replaces formid on each pass, and toString(0) takes its
		// text at that moment, so each chatlet gets its own id. For ids f1 and f2 the chatlets are
		// built from {"formid":"f1"} and then {"formid":"f2"}.
		JSONObject object = new JSONObject();
		for (int i = 0; i < chatlets.length; i++) {
			object.put("formid", formids[i]);
			chatlets[i] = new IncomingChatlet(object.toString(0));
		}
		return chatlets;
	}

	@Override
	public Room currentRoom() {
		return base.currentRoom();
	}

	@Override
	public Room p2p(String emailAddress) {
		return base.p2p(emailAddress);
	}

	@Override
	public Room byId(String id) {
		return base.byId(id);
	}

	@Override
	public Room create() {
		return base.create();
	}

	@Override
	public Chatlet currentChatlet() {
		return base.currentChatlet();
	}

	@Override
	public Chatlet chatletById(String id) {
		return base.chatletById(id);
	}

	@Override
	public Chatlet raw(String serialized) {
		return base.raw(serialized);
	}

	@Override
	public Reply currentReply() {
		return base.currentReply();
	}

	@Override
	public Event currentEvent() {
		return base.currentEvent();
	}

	@Override
	public String[] currentKeywordParams() {
		return base.currentKeywordParams();
	}

	@Override
	public String[] currentChatletAlias() {
		return base.currentChatletAlias();
	}

	@Override
	public String currentRoomAlias() {
		return base.currentRoomAlias();
	}

	@Override
	public Chatlet chatletByRef(String refId) {
		return base.chatletByRef(refId);
	}

	@Override
	public Flowlet currentFlowlet() {
		return base.currentFlowlet();
	}

	@Override
	public Flowlet createFlowlet() {
		return base.createFlowlet();
	}

	@Override
	public Room[] relatedRooms(String keyword) {
		return base.relatedRooms(keyword);
	}

	@Override
	public Iterable<TeamchatAPI> recursiveIterate(String keyword) {
		return base.recursiveIterate(keyword);
	}

	@Override
	public String currentSenderId() {
		return base.currentSenderId();
	}

	@Override
	public Sender currentSender() {
		return base.currentSender();
	}

}
