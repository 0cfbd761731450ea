/*
 * Covers replies to chatlets. A form with an input and a select, and a location chatlet, are
 * posted with aliases, and user replies reach onSales and onWhere with their fields and sender
 * details. The bot then replies to its own chatlet by id and expires it, after which a user reply
 * is refused. Finally, a stored chatlet is fetched by reference, posted, and its alias recorded.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.storeChatlet;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.chatlets.IncomingChatlet;
import com.renrovik.client.sdk.chatlets.LocationChatlet;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class RepliesTest {

	public static class Bot {
		List<String> seen = new CopyOnWriteArrayList<String>();

		@OnAlias("sales")
		public void onSales(TeamchatAPI api) {
			Reply reply = api.context().currentReply();
			// extractFields returns values in the order of the names asked for, so area then sales
			// gives "North,12". The rest records the sender id, email and name, whether the
			// timestamp is positive, and the alias list, here "sales".
			seen.add(String.join(",", reply.extractFields(new String[]{"area", "sales"})) + "|" + reply.sender() + "|" + reply.senderEmail()
					+ "|" + reply.senderName() + "|" + (Long.parseLong(reply.getField("timestamp")) > 0) + "|" + String.join(",", api.context().currentChatletAlias()));
		}

		@OnAlias("where")
		public void onWhere(TeamchatAPI api) {
			seen.add(api.context().currentReply().getField("locname") + "|" + api.context().currentReply().senderEmail());
		}

		@OnKeyword("compose")
		public void onCompose(TeamchatAPI api) {
			// The chatlet stored as "composeform" is fetched and posted in the room the keyword
			// came from, under the alias "create".
			api.performPostInCurrentRoom(api.context().chatletByRef("composeform").alias("create"));
		}
	}

	@Test
	public void repliesToPrimaryAndLocationChatletsAndByRef() throws Exception {
		Bot bot = new Bot();
		TeamchatAPI api = receiving(bot("replies.bot@mail.example"), bot);
		String room = room("gus@mail.example", "replies.bot@mail.example");
		PrimaryChatlet sales = new PrimaryChatlet().setQuestion("Sales?").setReplyScreen(api.objects().form()
				.addField(api.objects().input().name("sales").label("Sales"))
				.addField(api.objects().select().name("area").label("Area").addOption("North")));
		LocationChatlet where = new LocationChatlet().setQuestion("Where are you?");
		api.perform(api.context().byId(room).post(sales.alias("sales")).post(where.alias("where")));

		as("gus@mail.example", "/message", "groupid", room, "message", reply(sales.getFormId()).put("area", "North").put("sales", "12").toString());
		as("gus@mail.example", "/message", "groupid", room, "message", reply(where.getFormId()).put("locname", "Pune").put("lat", "18.5").toString());
		waitFor(() -> bot.seen.size() == 2);
		// sender() is the user id, so it is compared with the id the server holds for gus.
		// senderName() gives "gus".
		assertEquals("North,12|" + standin.TeamchatStandIn.userId("gus@mail.example") + "|gus@mail.example|gus|true|sales", bot.seen.get(0));
		assertEquals("Pune|gus@mail.example", bot.seen.get(1));

		// the bot replies to a chatlet by its id, then expires it
		api.perform(api.context().byId(room).reply(api.context().chatletById(sales.getFormId()).createReply().addField("area", "South").addField("sales", "24")));
		// The values come back as ["24","South"], sales before area, although addField was called
		// in the other order. This is the order in which the form declares its fields.
		assertEquals("[\"24\",\"South\"]", new JSONObject(last(room)).getJSONObject("details").getJSONObject("detitem")
				.getJSONArray("resps").getJSONObject(0).getJSONArray("values").toString());
		// expireNow needs the IncomingChatlet type, and the expiry is sent as a reply in the room.
		api.perform(api.context().byId(room).reply(((IncomingChatlet) api.context().chatletById(sales.getFormId())).expireNow()));
		// After expiry, a user reply to the same formid gets an error in the response.
		assertTrue(as("gus@mail.example", "/message", "groupid", room, "message", reply(sales.getFormId()).put("sales", "1").toString()).has("error"));

		storeChatlet("composeform", new JSONObject("{\"type\":\"primary\",\"content\":{\"text\":\"New ticket\"}}"));
		as("gus@mail.example", "/message", "groupid", room, "message", "compose");
		waitFor(() -> last(room).contains("New ticket"));
		String formid = new JSONObject(last(room)).getString("formid");
		// The alias is recorded after the handler's post, so the test waits for it rather than
		// reading it at once.
		waitFor(() -> api.context().chatletByAlias("create").length > 0);
		assertEquals(formid, api.context().chatletByAlias("create")[0].getFormId());
		api.stopReceivingEvents();
	}

	private static JSONObject reply(String formid) {
		return new JSONObject().put("formid", formid).put("type", "meta").put("action", "Reply");
	}
}
