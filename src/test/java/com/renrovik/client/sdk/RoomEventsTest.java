/*
 * Checks that room membership events reach their typed handlers as well as the catch-all @OnEvent.
 * Adding the bot, adding two members, one member leaving and one being removed each give one typed
 * entry. That entry holds the event type, the user ids, the room id, the message and whether the
 * date is positive. These four events give four @OnEvent entries in all.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrovik.client.annotations.OnBotAdded;
import com.renrovik.client.annotations.OnEvent;
import com.renrovik.client.annotations.OnMemberAdded;
import com.renrovik.client.annotations.OnMemberLeft;
import com.renrovik.client.annotations.OnMemberRemoved;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static standin.TeamchatStandIn.userId;

public class RoomEventsTest {

	public static class Bot {
		List<String> seen = new CopyOnWriteArrayList<String>();

		private String describe(TeamchatAPI api) {
			Event e = api.context().currentEvent();
			StringBuilder users = new StringBuilder();
			e.getUserDetails().forEach(u -> users.append(u.getUserId()));
			// The user ids are joined with no separator, so adding cid and dan gives cid's id
			// followed by dan's. The date is only checked to be positive.
			return e.type() + ":" + users + ":" + e.roomid() + ":" + e.getMessage() + ":" + (e.getDate() > 0);
		}

		@OnBotAdded
		public void botAdded(TeamchatAPI api) {
			seen.add("bot " + describe(api));
		}

		@OnMemberAdded
		public void memberAdded(TeamchatAPI api) {
			seen.add("added " + describe(api));
		}

		@OnMemberLeft
		public void left(TeamchatAPI api) {
			seen.add("left " + describe(api));
		}

		@OnMemberRemoved
		public void removed(TeamchatAPI api) {
			seen.add("removed " + describe(api));
		}

		@OnEvent
		public void any(TeamchatAPI api) {
			seen.add("event " + api.context().currentEvent().type());
		}
	}

	@Test
	public void joinedLeftAndKickedReachTheirHandlers() throws Exception {
		Bot bot = new Bot();
		TeamchatAPI api = receiving(bot("events.bot@mail.example"), bot);
		String room = room("bea@mail.example", "events.bot@mail.example");
		String botId = api.userData().getUserId();
		waitFor(() -> bot.seen.contains("bot BOT_ADDED:" + botId + ":" + room + ":events.bot@mail.example joined:true"));

		// Both members are added in one request, which gives one MEMBER_ADDED event listing both
		// users.
		as("bea@mail.example", "/rooms/members", "groupid", room, "emails", "cid@mail.example,dan@mail.example");
		as("cid@mail.example", "/standin/leave", "groupid", room);
		as("bea@mail.example", "/standin/kick", "groupid", room, "email", "dan@mail.example");
		// The removal is sent last, so its entry is what the test waits for before it checks the
		// rest.
		waitFor(() -> bot.seen.stream().anyMatch(s -> s.startsWith("removed")));
		String cid = userId("cid@mail.example");
		assertTrue(bot.seen.toString(), bot.seen.contains("added MEMBER_ADDED:" + cid + userId("dan@mail.example") + ":" + room + ":cid@mail.example joined:true"));
		assertTrue(bot.seen.contains("left MEMBER_LEFT:" + cid + ":" + room + ":cid@mail.example left:true"));
		assertTrue(bot.seen.contains("removed MEMBER_REMOVED:" + userId("dan@mail.example") + ":" + room + ":dan@mail.example kicked:true"));
		// Four catch-all entries: BOT_ADDED, a single MEMBER_ADDED for both members, MEMBER_LEFT
		// and MEMBER_REMOVED.
		assertEquals(4, bot.seen.stream().filter(s -> s.startsWith("event")).count());
		api.stopReceivingEvents();
	}
}
