package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Message;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.Room;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Room whose changes are only queued here: members to add or remove, messages, welcome text and
 * name.
 */
public class RoomImpl implements Room {

	private String roomid;
	private boolean registerForEvents = false;
	private String welcomeMsg;
	private Set<String> emailsToAdd;
	private Set<String> emailsToRemove;
	private List<Message> msgsToPost;
	private String roomName;

	public RoomImpl(String roomid) {
		this.roomid = roomid;
		this.emailsToAdd = new HashSet<String>();
		this.emailsToRemove = new HashSet<String>();
		this.msgsToPost = new ArrayList<Message>();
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

	@Override
	public Room inheritParams(Room other) {
		return null;
	}

	@Override
	public Room registerForEvents() {
		this.registerForEvents = true;
		return this;
	}

	@Override
	public Room addParam(String key, String value) {
		return null;
	}

	@Override
	public Room addParam(String key, String value, InheritanceType inh, Object dv) {
		return null;
	}

	@Override
	public String param(String key) {
		return null;
	}

	@Override
	public Room addRelation(String keyword, Room other) {
		return null;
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
