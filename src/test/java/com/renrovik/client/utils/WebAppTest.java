/*
 * Starts the web app in embedded Jetty and drives its Nagios bot end to end, through the
 * TeamchatAPI the app places in the servlet context. A "setup" message yields an API key. Notify
 * calls with that key post an alert chatlet and then add replies to it, and each reply makes the
 * bot repost the status table as a copy. A second room with its own key gets an alert of its own,
 * and once Jetty stops the bot no longer answers.
 */
package com.renrovik.client.utils;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.messages;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.server;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.pers.SimpleConnectionFactory;

import java.net.URL;
import java.sql.PreparedStatement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.Test;

public class WebAppTest {

	@Test
	public void nagiosAlertsThroughTheWebApp() throws Exception {
		server();
		// a bot row left by an earlier run would name chatlets this stand-in does not hold
		PreparedStatement clear = new SimpleConnectionFactory("localhost", "tc", "tcuser", "tcpass").getConnection()
				.prepareStatement("DELETE FROM botdata WHERE email=?");
		clear.setString(1, "nagios.bot@mail.example");
		clear.executeUpdate();
		// Port 0 makes Jetty pick a free port, which is read back from the connector before the
		// notify URL is built.
		Server jetty = new Server(0);
		WebAppContext app = new WebAppContext();
		app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		app.setResourceBase("src/main/webapp");
		app.setContextPath("/");
		// A failure at app startup fails the test instead of leaving the app unavailable.
		app.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(app);
		jetty.start();
		TeamchatAPI api = (TeamchatAPI) app.getServletContext().getAttribute("teamchatapi");
		// Waits until the bot has recorded a message timestamp before any room is created.
		waitFor(() -> api.userData().getLastMsgTimestamp() != null);
		Thread.sleep(1100);

		String room = room("ops@mail.example", "nagios.bot@mail.example");
		as("ops@mail.example", "/message", "groupid", room, "message", "setup");
		waitFor(() -> messages(room).length() == 5);
		// The third message in the room holds the key after a fixed prefix, and the prefix is cut
		// off.
		String key = messages(room).getJSONObject(2).getString("text").replace("Your Nagios API key is ", "");
		int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		// The key picks the room. Host, service, status and info make up the alert, and info is
		// added per call.
		String notify = "http://localhost:" + port + "/nagios/notify?key=" + key + "&alertType=PROBLEM&hostName=Web01&hostAddr=10.0.0.5&service=HTTP&status=CRITICAL&info=";
		assertEquals("OK", new String(new URL(notify + "down").openStream().readAllBytes()).trim());
		JSONObject alert = latest(room, true);
		assertTrue(alert.getJSONObject("content").getString("html").contains("<td>Web01</td>"));
		// The first response row holds the status and the info, in that order.
		assertEquals("[\"CRITICAL\",\"down\"]", alert.getJSONObject("details").getJSONObject("detitem").getJSONArray("resps").getJSONObject(0).getJSONArray("values").toString());

		new URL(notify + "still+down").openStream().readAllBytes();
		JSONObject again = latest(room, true);
		// A second notice for the same host and service goes to the same alert chatlet as a new
		// response, not a new chatlet, so there are then two responses.
		assertEquals(alert.getString("formid"), again.getString("formid"));
		assertEquals(2, again.getJSONObject("details").getJSONObject("detitem").getJSONArray("resps").length());

		// each reply to the alert, the bot's own ones too, reposts the status table as a copy
		waitFor(() -> latest(room, false) != null && latest(room, false).getJSONObject("content").getString("html").contains("still down</td>"));
		int reposts = count(room);
		as("ops@mail.example", "/message", "groupid", room, "message", new JSONObject().put("formid", alert.getString("formid"))
				.put("type", "meta").put("action", "Reply").put("status", "IN PROGRESS").put("info", "on it").toString());
		// A user's reply to the alert adds exactly one more repost.
		waitFor(() -> count(room) == reposts + 1);
		// The newest repost shows the status from that reply.
		assertTrue(latest(room, false).getJSONObject("content").getString("html").contains("<td>IN PROGRESS</td>"));

		// another room, with a key of its own, watches the same host and service
		String other = room("dev@mail.example", "nagios.bot@mail.example");
		as("dev@mail.example", "/message", "groupid", other, "message", "setup");
		waitFor(() -> messages(other).length() == 5);
		String otherKey = messages(other).getJSONObject(2).getString("text").replace("Your Nagios API key is ", "");
		new URL(notify.replace(key, otherKey) + "elsewhere").openStream().readAllBytes();
		assertTrue(latest(other, true).getJSONObject("content").getString("html").contains("elsewhere</td>"));
		// The other room's alert is a separate chatlet with its own formid.
		assertNotEquals(alert.getString("formid"), latest(other, true).getString("formid"));

		jetty.stop();
		int after = messages(room).length();
		as("ops@mail.example", "/message", "groupid", room, "message", "setup");
		Thread.sleep(2500);
		// After Jetty stops, "setup" adds only the user's own message and no answers from the bot.
		assertEquals(after + 1, messages(room).length());
	}

	/** The newest alert chatlet (primary), or the newest repost (a copy without type). */
	private static JSONObject latest(String room, boolean alert) throws Exception {
		// Null if the room has no matching message. Later matches replace earlier ones, so the
		// newest one is returned.
		JSONObject found = null;
		for (int i = 0; i < messages(room).length(); i++) {
			String text = messages(room).getJSONObject(i).getString("text");
			// Messages that do not start with "{" are plain text and skipped. has("type") == alert
			// picks alerts when alert is true and copies when it is false.
			if (text.startsWith("{") && new JSONObject(text).has("type") == alert) {
				found = new JSONObject(text);
			}
		}
		return found;
	}

	private static int count(String room) throws Exception {
		int reposts = 0;
		for (int i = 0; i < messages(room).length(); i++) {
			String text = messages(room).getJSONObject(i).getString("text");
			// Counts JSON messages with no type, which are the reposts and not the alert itself.
			reposts += text.startsWith("{") && !new JSONObject(text).has("type") ? 1 : 0;
		}
		return reposts;
	}
}
