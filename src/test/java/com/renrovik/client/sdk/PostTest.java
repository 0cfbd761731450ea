/*
 * Checks how Room objects built through the context are sent by perform. A room created inside a
 * handler must let the sender post in it. A created room posts its chatlets in order and records
 * their aliases. p2p and byId rooms post to the given person or room id, and a new room with no id
 * and nobody added gets no id.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.messages;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.chatlets.PollChatlet;
import com.renrovik.client.sdk.chatlets.TextChatlet;

import org.json.JSONObject;
import org.junit.Test;

public class PostTest {

	public static class Bot {
		/**
		 * Volatile, because the handler thread sets it and the test thread polls it.
		 */
		volatile Room made;

		@OnKeyword("meet")
		public void meet(TeamchatAPI api) {
			// Only fay is added here, so the sender gus is not named anywhere in this room.
			Room room = api.context().create().add("fay@mail.example").post(new TextChatlet("met"));
			api.perform(room);
			made = room;
		}
	}

	@Test
	public void aRoomCreatedInAHandlerHoldsTheSender() throws Exception {
		Bot bot = new Bot();
		TeamchatAPI api = receiving(bot("meet.bot@mail.example"), bot);
		as("gus@mail.example", "/message", "groupid", room("gus@mail.example", "meet.bot@mail.example"), "message", "meet");
		waitFor(() -> bot.made != null);
		api.stopReceivingEvents();
		// gus can post in the new room and gets "met" back, which shows that the sender became a
		// member.
		assertEquals("met", as("gus@mail.example", "/message", "groupid", bot.made.getId(), "message", "met").getString("text"));
	}

	@Test
	public void performCreatesRoomsPostsInOrderAndRecordsAliases() throws Exception {
		TeamchatAPI api = bot("post.bot@mail.example");
		PollChatlet poll = new PollChatlet().setQuestion("Lunch?");
		// The name is set to an empty string, and the room is still created.
		Room room = api.context().create().add("eve@mail.example").setName("").post(new TextChatlet("first")).post(poll.alias("lunch"));
		api.perform(room);
		assertNotNull(room.getId());
		// The first posted chatlet is the second message in the room, at index 1; the poll then
		// comes last.
		assertEquals("first", messages(room.getId()).getJSONObject(1).getString("text"));
		assertEquals(poll.getFormId(), new JSONObject(last(room.getId())).getString("formid"));
		// perform records the alias, so chatletByAlias("lunch") finds the poll's formid.
		assertEquals(poll.getFormId(), api.context().chatletByAlias("lunch")[0].getFormId());

		Room p2p = api.context().p2p("eve@mail.example").post(new TextChatlet("just you"));
		api.perform(p2p);
		assertEquals("just you", last(p2p.getId()));

		// byId posts to an existing room id without creating a room.
		api.perform(api.context().byId("54ec6638e3a9706f42944917").post(new TextChatlet("fixed")));
		assertEquals("fixed", last("54ec6638e3a9706f42944917"));
	}

	@Test
	public void aRoomWithNoIdAndNobodyToAddIsNotSent() throws Exception {
		TeamchatAPI api = bot("post.bot@mail.example");
		Room room = api.context().create().setName("empty").post(new TextChatlet("lost"));
		api.perform(room);
		// The room is not sent: there is no id and no member to create it with, so the id stays
		// null.
		assertNull(room.getId());
	}
}
