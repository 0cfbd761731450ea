/*
 * Builds a room from byId(null), names it, adds two members and posts a hello text in one perform
 * call.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.TextChatlet;

public class GatwayTest
{
	public static void main(String args[])
	{
		TeamchatAPI api = TeamchatAPI.fromFile("teamchat.data").setEmail("sdkbot@mail.example")
			.setPassword("YOUR_PASSWORD");
		
		api.perform(api.context().byId(null).setName("My SDK room")
				.add("member1@mail.example").add("member2@mail.example")
				.post(new TextChatlet("hello")));
	}
}
