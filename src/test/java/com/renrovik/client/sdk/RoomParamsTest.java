/*
 * Checks that room params and relations are kept per room. "create" puts params on the room. Each
 * "add" creates a child room that inherits them with its level raised by one and its own region,
 * and links it as "child". "reports" walks the children and counts them. A second test checks each
 * inheritance type on rooms built directly, without a server.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.Room.InheritanceType;
import com.renrovik.client.sdk.impl.RoomImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RoomParamsTest {

	public static class Bot {
		List<String> seen = new CopyOnWriteArrayList<String>();

		@OnKeyword("create")
		public void onCreate(TeamchatAPI api) {
			// The root room gets level "0" and org "acme", and the children build on these.
			api.perform(api.context().currentRoom().addParam("level", "0").addParam("org", "acme"));
		}

		@OnKeyword(value = "add", hasParams = true)
		public void onAdd(TeamchatAPI api) {
			Room child = api.context().create().add(api.context().currentKeywordParams()[1]).inheritParams(api.context().currentRoom())
					.addParam("level", "" + (Integer.parseInt(api.context().currentRoom().param("level")) + 1))
					.addParam("region", api.context().currentKeywordParams()[0]);
			// The child room is sent first, then the relation is added to the current room and
			// sent.
			api.perform(child).perform(api.context().currentRoom().addRelation("child", child));
		}

		@OnKeyword("reports")
		public void onReports(TeamchatAPI api) {
			// recursiveIterate gives one TeamchatAPI per related room, whose current room is that
			// child. The first child records "acme" + "1" + "north".
			for (TeamchatAPI child : api.context().recursiveIterate("child")) {
				Room room = child.context().currentRoom();
				seen.add(room.param("org") + room.param("level") + room.param("region"));
			}
			// The two "add" messages give two related rooms.
			seen.add("related:" + api.context().relatedRooms("child").length);
		}
	}

	@Test
	public void paramsAndRelationsAreKeptPerRoom() throws Exception {
		Bot bot = new Bot();
		receiving(bot("tree.bot@mail.example"), bot);
		String room = room("kim@mail.example", "tree.bot@mail.example");
		for (String text : new String[]{"create", "add north lee@mail.example", "add south mo@mail.example", "reports"}) {
			as("kim@mail.example", "/message", "groupid", room, "message", text);
		}
		waitFor(() -> bot.seen.size() == 3);
		assertEquals("[acme1north, acme1south, related:2]", bot.seen.toString());
	}

	@Test
	public void inheritanceTypes() {
		Room parent = new RoomImpl("p").addParam("copy", "x").addParam("skip", "y", InheritanceType.IGNORE, null)
				.addParam("depth", "1", InheritanceType.INCREMENT_BY, 2).addParam("step", "b", InheritanceType.NEXT_IN_LIST, new String[]{"a", "b", "c"})
				.addParam("last", "c", InheritanceType.NEXT_IN_LIST, new String[]{"a", "b", "c"});
		Room child = new RoomImpl(null).inheritParams(parent);
		Room grandchild = new RoomImpl(null).inheritParams(child);
		// The parent's values flow to the child. "x" is copied as is. The depth 1 is increased by
		// 2 to 3 in the child, and by 2 again to 5 in the grandchild. "b" moves to the next item
		// in the list, "c".
		assertEquals("x|3|c|5", child.param("copy") + "|" + child.param("depth") + "|" + child.param("step") + "|" + grandchild.param("depth"));
		// IGNORE params are not passed on.
		assertNull(child.param("skip"));
		// "c" is the last item in its list, so there is no next value and the param is dropped.
		assertNull(child.param("last"));
		// The child's step is "c", the last item, so the grandchild gets none.
		assertNull(grandchild.param("step"));
	}
}
