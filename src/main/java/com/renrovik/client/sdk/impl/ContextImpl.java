/*
 * Holds what is known about one incoming message (its room, raw text, event, chatlet aliases,
 * sender and flowlet) and answers Context calls from it, handing room lookups and everything else
 * not tied to the message to a base context. The sender JSON is parsed once in the constructor.
 * The reply is parsed from the message on the first currentReply call and then kept.
 * recursiveIterate builds a child ContextImpl per related room and needs setApi to have been
 * called, which ContextualTeamchatAPI does when it wraps this context.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides the context of the current roomid, current chatlet (message), current formid, etc
 * and performs some default functionalities
 */
public class ContextImpl implements Context {

	private String[] aliases;
	private String roomid;
	/**
	 * Not read here except to pass on to the child contexts built by recursiveIterate.
	 */
	private String useremail;
	/**
	 * Raw message text. buildReply and IncomingChatlet parse it as JSON, and currentKeywordParams
	 * splits it into words; it is null in child contexts.
	 */
	private String msg;
	private Context base;
	private Event event;
	/**
	 * Cache for currentReply. It stays null while parsing fails, so each later call tries again.
	 */
	private Reply reply;
	private Sender sender;
	private Flowlet flowlet;
	private TeamchatAPIImpl api;

	/**
	 * Constructs a context based on the message and a base Context
	 * @param roomid the roomid
	 * @param useremail user related to the message
	 * @param msg the message for which the context has been created for
	 * @param base the base context
	 */
	public ContextImpl(String sender, String roomid, String useremail, String msg, Event event, 
			String[] aliases, Context base, Flowlet flowlet) {
		this.roomid = roomid;
		this.useremail = useremail;
		this.msg = msg;
		this.event = event;
		this.base = base;
		this.aliases = aliases;
		this.flowlet = flowlet;
		this.sender = new Sender();

		// A null or malformed sender, or a non-string value, throws here and is swallowed. Fields
		// set before the failure are kept, and the rest stay as new Sender left them.
		try {
			JSONObject senderObj = new JSONObject(sender);
			if (senderObj.has("name")) {
				this.sender.setName(senderObj.getString("name"));
			}
			if (senderObj.has("email")) {
                this.sender.setEmail(senderObj.getString("email"));
            }
            if (senderObj.has("userId")) {
    			this.sender.setUserId(senderObj.getString("userId"));
    		}
            if (senderObj.has("imageUrl")) {
    			this.sender.setImageUrl(senderObj.getString("imageUrl"));
    		}
		} catch (Exception e) {

		}

	}

	/**
	 * Collects the names of the non-label fields, in field order, from the formjson of each entry
	 * of the action item. buildReply pairs these names by position with the response values.
	 */
	private String[] extractKeys(JSONObject formid) {
		List<String> keys = new ArrayList<String>();
		Iterator<String> i = formid.keys();
		while (i.hasNext()) {
			String funcName = i.next();
			JSONObject funcDet = formid.getJSONObject(funcName);
			JSONArray ary = new JSONObject(funcDet.getString("formjson")).getJSONArray("fields");
			for (int j = 0; j < ary.length(); j ++) {
				JSONObject field = ary.getJSONObject(j);
				if (!field.getString("type").equals("label")) {
					keys.add(field.getString("name"));
				}
			}
		}
		return keys.toArray(new String[keys.size()]);
	}

    /**
     * Turns the message into a Reply in one of three shapes: a reply to a primary chatlet, a
     * location form response, or the whole message as is. Any exception, such as a null or
     * non-JSON message or a missing key, makes it return null.
     */
    private Reply buildReply() {
		try {
			JSONObject obj = new JSONObject(msg);
			if (obj.getString("type").equals("primary")
					&& obj.getString("latestAction").equals("reply")) {

				JSONObject respObj = obj.getJSONObject("details").getJSONObject("detitem").getJSONArray("resps").getJSONObject(0);
				String[] keys = extractKeys(obj.getJSONObject("actions").getJSONArray("actitem").getJSONObject(0));
				JSONArray vals = respObj.getJSONArray("values");


				JSONObject master = new JSONObject();
				master.put("formid", obj.getString("formid"));
				master.put("sender", respObj.getJSONObject("user").getString("userid"));
				master.put("senderEmail", respObj.getJSONObject("user").getString("useremail"));
				master.put("senderName", respObj.getJSONObject("user").getString("username"));
				master.put("timestamp", respObj.getLong("timestamp") + "");
				master.put("actionreplace", obj.getString("actionreplace"));

				// Value i is stored under key i, and more values than keys throws, which returns
				// null. With keys [name, age] and values ["Ann","30"], master gets name=Ann and
				// age=30.
				for (int i = 0;  i < vals.length(); i ++) {
					master.put(keys[i], vals.getString(i));
				}
				return new ReplyImpl(master);
			} else if (obj.getString("type").equals("locform")) {

				// The response to read is named by numresp, so numresp 3 reads mresps.resp3.
				String respStr = "resp" + obj.getString("numresp");
				JSONObject recObj = obj.getJSONObject("mresps").getJSONObject(respStr);


				JSONObject master = new JSONObject();
				master.put("formid", obj.getString("formid"));
				master.put("sender", recObj.getString("userid"));
				master.put("senderEmail", recObj.getString("useremail"));
				master.put("senderName", recObj.getString("username"));
				master.put("timestamp", recObj.getString("tick"));
				master.put("location", recObj.getString("location"));
				master.put("locname", recObj.getString("locname"));
				master.put("lat", recObj.getString("lat"));
				master.put("lng", recObj.getString("lng"));
				master.put("provider", recObj.getString("provider"));
				master.put("accuracy", recObj.getString("accuracy"));
				return new ReplyImpl(master);
			} 
			return new ReplyImpl(obj);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Room p2p(String emailAddress) {
		return base.p2p(emailAddress);
	}

	@Override
	public Room byId(String id) {
		return base.byId(id);
	}

	/**
	 * The new room includes the sender of the message being handled, when the message names one.
	 */
	@Override
	public Room create() {
		Room room = base.create();
		return sender.getEmail() == null ? room : room.add(sender.getEmail());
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
	public Flowlet createFlowlet() {
		return base.createFlowlet();
	}

	@Override
	public Chatlet[] chatletByAlias(String chatletAlias) {
		return base.chatletByAlias(chatletAlias);
	}

	/**
	 * A new RoomImpl, with the params kept for this room, is built on every call. Changes queued
	 * on one returned room are not visible through another.
	 */
	@Override
	public Room currentRoom() {
		return base.byId(this.roomid);
	}

	/**
	 * The API that handlers of this context get; recursiveIterate hands it on to related rooms.
	 */
	void setApi(TeamchatAPIImpl api) {
		this.api = api;
	}

	@Override
	public Chatlet currentChatlet() {
		return new IncomingChatlet(msg);
	}

	@Override
	public Reply currentReply() {
		if (reply == null) {
			reply = buildReply();
		}
		return reply;
	}

	@Override
	public Event currentEvent() {
		return event;
	}

	@Override
	public Flowlet currentFlowlet() {
		return this.flowlet;
	}

	@Override
	public String[] currentKeywordParams() {
		// The words after the keyword, for @OnKeyword(hasParams=true).
		if (msg == null) {
			return null;
		}
		// For example, "  weather London today " gives [London, today], while a single word or an
		// empty string gives an empty array.
		String[] words = msg.trim().split("\\s+");
		return Arrays.copyOfRange(words, 1, words.length);
	}

	@Override
	public String[] currentChatletAlias() {
		return aliases;
	}

	@Override
	public String currentRoomAlias() {
		return null;
	}

	@Override
	public Chatlet chatletByRef(String refId) {
		return base.chatletByRef(refId);
	}

	@Override
	public Room[] relatedRooms(String keyword) {
		// Relies on base.byId returning a RoomImpl. The ids come from the relations saved with the
		// room, and each one is looked up again through base.
		String[] ids = ((RoomImpl) currentRoom()).relatedIds(keyword);
		Room[] rooms = new Room[ids.length];
		for (int i = 0; i < ids.length; i++) {
			rooms[i] = base.byId(ids[i]);
		}
		return rooms;
	}

	/**
	 * Walks the rooms related under keyword, depth first, and gives an API in the context of each.
	 */
	@Override
	public Iterable<TeamchatAPI> recursiveIterate(String keyword) {
		List<TeamchatAPI> apis = new ArrayList<TeamchatAPI>();
		for (Room room : relatedRooms(keyword)) {
			// The child has no sender, message or event and shares base and useremail.
			// ContextualTeamchatAPI gives it the same api, so its own recursion can build APIs
			// too.
			ContextImpl child = new ContextImpl(null, room.getId(), useremail, null, null, new String[]{}, base, null);
			apis.add(new ContextualTeamchatAPI(child, api));
			// Each room's API is added before those of the rooms related to it. With the current
			// room related to B and C, and B related to D, the order is B, D, C.
			for (TeamchatAPI grandchild : child.recursiveIterate(keyword)) {
				apis.add(grandchild);
			}
		}
		return apis;
	}

	@Override
	public String currentSenderId() {
		return this.sender.getUserId();
	}

	@Override
	public Sender currentSender() {
		return this.sender;
	}

}
