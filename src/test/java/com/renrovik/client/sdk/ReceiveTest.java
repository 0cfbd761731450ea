/*
 * Exercises how incoming messages reach annotated handlers. @OnMsg runs for every message,
 * keywords match without case by default or with case on request, and hasParams splits off the
 * words after the keyword. Replies to an aliased chatlet run @OnAlias, receiving goes on after the
 * bot's token is lost, and nothing reaches the handlers after stopReceivingEvents.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.annotations.OnMsg;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.TextChatlet;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class ReceiveTest {

	public static class Bot {
		/**
		 * A copy-on-write list, because handlers add to it from the receiving side while the test
		 * thread reads it.
		 */
		List<String> seen = new CopyOnWriteArrayList<String>();

		@OnMsg
		public void any(TeamchatAPI api) {
			seen.add("msg");
		}

		@OnKeyword("Hello")
		public void hello(TeamchatAPI api) {
			seen.add("hello:" + api.context().currentSender().getEmail());
			seen.add("api:" + api.getEmail() + "," + api.getEndpoint() + "," + api.userData().getEmail());
			// The answer goes to the room the message came from. The test waits on "hi ann", which
			// is built from the sender's name.
			api.perform(api.context().currentRoom().post(new TextChatlet("hi " + api.context().currentSender().getName())));
		}

		@OnKeyword(value = "Exact", isCaseSensitive = true)
		public void exact(TeamchatAPI api) {
			seen.add("exact");
		}

		@OnKeyword(value = "test", hasParams = true)
		public void test(TeamchatAPI api) {
			seen.add("params:" + String.join(",", api.context().currentKeywordParams()));
		}

		@OnAlias("ask")
		public void onAsk(TeamchatAPI api) {
			seen.add("alias:" + String.join(",", api.context().currentChatletAlias()) + ":" + api.context().currentReply().getField("answer"));
		}
	}

	@Test
	public void keywordsAliasesAndStop() throws Exception {
		Bot bot = new Bot();
		TeamchatAPI api = receiving(bot("recv.bot@mail.example"), bot);
		String room = room("ann@mail.example", "recv.bot@mail.example");
		// "HELLO" reaches the "Hello" handler, because keywords ignore case unless isCaseSensitive
		// is set.
		as("ann@mail.example", "/message", "groupid", room, "message", "HELLO");
		waitFor(() -> "hi ann".equals(last(room)));
		assertTrue(bot.seen.contains("hello:ann@mail.example"));
		assertTrue(bot.seen.contains("api:recv.bot@mail.example,localhost,recv.bot@mail.example"));

		as("ann@mail.example", "/message", "groupid", room, "message", "exact");
		// The two spaces after "test" still give the params "north,42", with no empty entry.
		as("ann@mail.example", "/message", "groupid", room, "message", "test  north 42");
		as("ann@mail.example", "/message", "groupid", room, "message", "Exact");
		waitFor(() -> bot.seen.contains("exact"));
		assertTrue(bot.seen.contains("params:north,42"));
		// Only "Exact" matched the case-sensitive keyword; "exact" did not.
		assertEquals(1, Collections.frequency(bot.seen, "exact"));

		PrimaryChatlet ask = new PrimaryChatlet().setQuestion("Answer?").setReplyScreen(api.objects().form().addField(api.objects().input().name("answer").label("Answer")));
		// The chatlet is posted from the test thread under the alias "ask", so that a user reply
		// can be routed back to onAsk.
		api.perform(api.context().byId(room).post(ask.alias("ask")));
		// a lost token: the bot signs in again and goes on receiving
		as("recv.bot@mail.example", "/login", "email", "recv.bot@mail.example", "password", "pw");
		as("ann@mail.example", "/message", "groupid", room, "message", new JSONObject().put("formid", ask.getFormId())
				.put("type", "meta").put("action", "Reply").put("answer", "42").toString());
		waitFor(() -> bot.seen.contains("alias:ask:42"));
		// The reply after the new sign-in ran the alias handler once, not twice.
		assertEquals(1, bot.seen.stream().filter(s -> s.startsWith("alias")).count());

		api.stopReceivingEvents();
		int before = bot.seen.size();
		as("ann@mail.example", "/message", "groupid", room, "message", "Hello");
		// Waits 2.5 s, so that a message sent after stopping would have had time to reach a
		// handler.
		Thread.sleep(2500);
		assertEquals(before, bot.seen.size());
	}
}
