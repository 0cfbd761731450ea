/*
 * Checks two ways of running bot handlers off the receiving thread. The first test sends 50 "ping"
 * messages to a bot wired to a MultiThreadExecutor, then waits until all 50 handler calls are
 * recorded and the shared counter reaches 500. The second test feeds five messages that share one
 * formid straight into a FormIDQueue. It checks that they are handled in arrival order, even
 * though the earlier ones sleep longer.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.receiving;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.utils.FormIDQueue;
import com.renrovik.client.utils.MultiThreadExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class ExecutorsTest {

	public static class Bot {
		/**
		 * A copy-on-write list, because handler calls on several pool threads add to it at the
		 * same time.
		 */
		List<String> threads = new CopyOnWriteArrayList<String>();

		@OnKeyword("ping")
		public void ping(TeamchatAPI api) {
			threads.add(Thread.currentThread().getName());
			for (int i = 0; i < 10; i++) {
				// Each ping adds 10, and 50 pings give the 500 the test waits for. That total is
				// reached only if no addToField update is lost between threads.
				api.data().addToField("n", "count", 1);
			}
		}
	}

	@Test
	public void multiThreadExecutorRunsHandlersOnItsPool() throws Exception {
		Bot bot = new Bot();
		MultiThreadExecutor executor = new MultiThreadExecutor();
		TeamchatAPI api = receiving(bot("pool.bot@mail.example").setExecutor(executor), bot);
		String room = room("joy@mail.example", "pool.bot@mail.example");
		for (int i = 0; i < 50; i++) {
			as("joy@mail.example", "/message", "groupid", room, "message", "ping");
		}
		waitFor(() -> bot.threads.size() == 50);
		// The check expects pool thread names, which start with "pool-", rather than the name of
		// the thread that received the events.
		assertTrue(bot.threads.get(0).startsWith("pool-"));
		waitFor(() -> "500".equals(api.data().getField("n", "count")));
		api.stopReceivingEvents();
		// Receiving stops before the pool shuts down, so no new event is handed to a pool that no
		// longer takes work.
		executor.shutdown();
	}

	@Test
	public void formIdQueueKeepsTheOrderOfOneForm() throws Exception {
		FormIDQueue queue = new FormIDQueue();
		List<String> order = new CopyOnWriteArrayList<String>();
		EventsCallback callback = new EventsCallback() {
			public void onWelcome() {
			}

			public void onRecoverableError(Exception ex) {
			}

			public void onErrorTerminate(Exception ex) {
			}

			public void onMsg(JSONObject msg) {
				try {
					// Message i sleeps 100 - 20 * i ms: 100, 80, 60, 40 and 20 ms for i = 0..4. If
					// the messages ran side by side, the later ones would finish first and the
					// order would come out mixed.
					Thread.sleep(msg.getInt("wait"));
				} catch (InterruptedException e) {
				}
				order.add(msg.getString("n"));
			}

			public void onEvent(JSONObject event) {
			}
		};
		for (int i = 0; i < 5; i++) {
			// The text field carries the JSON string {"formid":"f1"}. The test relies on all five
			// messages sharing that formid to keep them in one order.
			queue.notifyCallbackMessage(callback, new JSONObject().put("n", "" + i).put("wait", 100 - 20 * i).put("text", "{\"formid\":\"f1\"}"));
		}
		waitFor(() -> order.size() == 5);
		assertEquals("[0, 1, 2, 3, 4]", order.toString());
		queue.shutdown();
	}
}
