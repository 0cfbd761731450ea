/*
 * A minimal bot that starts receiving events with saved session data and credentials, and replies
 * "hello" in the room of each incoming message.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnMsg;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.TextChatlet;

public class TeamchatBot {
	String text;

	@OnMsg
	public void Hello(TeamchatAPI api) {
		// Skips messages sent from the bot's own address, so its own replies do not trigger
		// further replies.
		if(!api.context().currentSender().getEmail().equals("demo.bot@example.com"))
			api.perform(api.context().currentRoom().post(new TextChatlet("hello")));
	}

	public static void main(String[] args) {
		TeamchatAPI.fromFile("teamchat.data").setEmail("demo.bot@example.com")
		.setPassword("PASSWORD_PLACEHOLDER").startReceivingEvents(new TeamchatBot());
	}
}
