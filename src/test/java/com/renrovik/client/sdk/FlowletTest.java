/*
 * Drives one flowlet through a two-step conversation. The "ticket" keyword creates a flowlet with
 * params and a list, then posts an "Assign?" form aliased "assign". A reply to that form runs
 * onAssign, which reads the flowlet back, adds to it and posts a "Done?" form aliased "done", and
 * a reply to that runs onDone. The seen list records what each step found, which shows that each
 * reply's context carries the flowlet its chatlet was posted with.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.impl.FlowletImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class FlowletTest {

	public static class Bot {
		List<String> seen = new CopyOnWriteArrayList<String>();

		private PrimaryChatlet form(TeamchatAPI api, String question) {
			// Both steps post this primary chatlet. It has a single input named "who", which the
			// reply fills in.
			return new PrimaryChatlet().setQuestion(question).setReplyScreen(api.objects().form().addField(api.objects().input().name("who").label("Who")));
		}

		@OnKeyword("ticket")
		public void onTicket(TeamchatAPI api) {
			// setParams takes parallel arrays, here the single name "prio" with value "high".
			// setChatlet binds the form under the key "tl" to the flowlet in the current room.
			api.updateFlowlet(api.context().createFlowlet().setParam("ticket", "T1").setParams(new String[]{"prio"}, new String[]{"high"})
					.addToList("steps", "opened").setChatlet("tl", form(api, "Assign?").alias("assign"), api.context().currentRoom()));
		}

		@OnAlias("assign")
		public void onAssign(TeamchatAPI api) {
			Flowlet f = api.context().currentFlowlet();
			// The params are read from the raw flowlet data under "data", which is where setParam
			// values are expected to land.
			JSONObject data = ((FlowletImpl) f).data().getJSONObject("data");
			// For the first reply this records "T1" + "high" + "opened" = "T1highopened".
			seen.add(data.getString("ticket") + data.getString("prio") + String.join(",", f.listparam("steps")));
			api.updateFlowlet(f.setParam("assigned", api.context().currentReply().getField("who")).addToList("steps", "assigned")
					.setChatlet("tl", form(api, "Done?").alias("done"), api.context().currentRoom()));
		}

		@OnAlias("done")
		public void onDone(TeamchatAPI api) {
			Flowlet f = api.context().currentFlowlet();
			// For the second reply this records "jim", the answer given to "Assign?", followed by
			// "opened,assigned".
			seen.add(((FlowletImpl) f).data().getJSONObject("data").getString("assigned") + String.join(",", f.listparam("steps")));
		}
	}

	@Test
	public void repliesSeeTheFlowletOfTheirChatlet() throws Exception {
		Bot bot = new Bot();
		receiving(bot("flow.bot@mail.example"), bot);
		String room = room("ivy@mail.example", "flow.bot@mail.example");
		as("ivy@mail.example", "/message", "groupid", room, "message", "ticket");
		waitFor(() -> last(room).contains("Assign?"));
		// The reply is tied to the last chatlet in the room through that chatlet's formid.
		as("ivy@mail.example", "/message", "groupid", room, "message", reply(last(room)).put("who", "jim").toString());
		waitFor(() -> last(room).contains("Done?"));
		// The "-" answer is not recorded: onDone reads only the flowlet, not the reply.
		as("ivy@mail.example", "/message", "groupid", room, "message", reply(last(room)).put("who", "-").toString());
		waitFor(() -> bot.seen.size() == 2);
		assertEquals("[T1highopened, jimopened,assigned]", bot.seen.toString());
	}

	private static JSONObject reply(String chatlet) {
		// A reply is a JSON object with the chatlet's formid, type "meta" and action "Reply", plus
		// one key per answered field.
		return new JSONObject().put("formid", new JSONObject(chatlet).getString("formid")).put("type", "meta").put("action", "Reply");
	}
}
