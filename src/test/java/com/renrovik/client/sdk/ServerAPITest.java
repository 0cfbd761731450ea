/*
 * Calls the server APIs from ServerAPIFactory directly. A login gives a token and a user id, then
 * the test creates a room, adds a member, sends a room message and a p2p message, and fetches a
 * stored chatlet by id with the token and the user id.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.storeChatlet;
import static org.junit.Assert.assertEquals;

import com.renrovik.server.apis.ServerAPIFactory;

import org.json.JSONObject;
import org.junit.Test;

public class ServerAPITest {

	@Test
	public void clientsLogInCreateRoomsSendAndFetchChatlets() throws Exception {
		ServerAPIFactory factory = ServerAPIFactory.getFactory("localhost");
		storeChatlet("survey", new JSONObject("{\"type\":\"survey\"}"));
		// The login response holds the token under token.token and the user id under
		// profile.userId.
		JSONObject login = new JSONObject(factory.createLoginAPI().login("api.bot@mail.example", "pw"));
		String token = login.getJSONObject("token").getString("token");
		String userId = login.getJSONObject("profile").getString("userId");
		// The room call takes the creator's email and password, the room name and a member, and
		// the new room's id is read from "_id".
		String room = new JSONObject(factory.createRoomAPI().createRoom("api.bot@mail.example", "pw", "ops", "hal@mail.example")).getString("_id");
		assertEquals(room, new JSONObject(factory.createRoomAPI().addMember("api.bot@mail.example", "pw", room, "ida@mail.example")).getString("_id"));
		factory.createMessageAPI().sendMessage("api.bot@mail.example", "pw", room, "to all");
		assertEquals("to all", last(room));
		assertEquals("just hal", new JSONObject(factory.createMessageAPI().sendP2PMessage("api.bot@mail.example", "pw", "hal@mail.example", "just hal")).getString("text"));
		// The fetched chatlet is nested as response.success.<chatlet id>.params.
		assertEquals("survey", new JSONObject(factory.createChatletAPI().getChatletById("survey", token, userId))
				.getJSONObject("response").getJSONObject("success").getJSONObject("survey").getJSONObject("params").getString("type"));
	}
}
