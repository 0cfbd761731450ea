package com.renrovik;

import com.renrovik.client.sdk.TeamchatAPI;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.TeamchatStandIn;

/**
 * Test helper: one stand-in for the test run (port 80, the production host by the hosts file, and
 * S3 on 443), users acting through it, and bots pointed at it.
 */
public class StandIn {

	private static TeamchatStandIn server;

	public static synchronized TeamchatStandIn server() throws Exception {
		if (server == null) {
			server = TeamchatStandIn.start(80, 443, null);
		}
		return server;
	}

	/** A user's gateway call (or /standin action), form-encoded, with the user's own account. */
	public static String call(String email, String path, String... keyValues) throws Exception {
		server();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://localhost" + (path.startsWith("/standin") ? "" : "/GatewayAPI2/rest") + path))
				.header("Authorization", "Simple " + email + ":pw")
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	public static JSONObject as(String email, String path, String... keyValues) throws Exception {
		return new JSONObject(call(email, path, keyValues));
	}

	public static String room(String email, String... members) throws Exception {
		return as(email, "/rooms/private", "name", "test room", "emails", String.join(",", members)).getString("_id");
	}

	/** A user stores a chatlet in the chatlet store under ref. */
	public static void storeChatlet(String ref, JSONObject chatlet) throws Exception {
		server();
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost/standin/chatlet?ref=" + ref))
				.POST(HttpRequest.BodyPublishers.ofString(chatlet.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static JSONArray messages(String roomId) throws Exception {
		server();
		return new JSONArray(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost/standin/messages?groupid=" + roomId)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	/** The text of the newest message in the room. */
	public static String last(String roomId) throws Exception {
		JSONArray all = messages(roomId);
		return all.isEmpty() ? null : all.getJSONObject(all.length() - 1).optString("text");
	}

	public static TeamchatAPI bot(String email) throws Exception {
		server();
		File f = File.createTempFile("bot", ".data");
		f.delete();
		f.deleteOnExit();
		return TeamchatAPI.fromFile(f.getPath()).setEndPoint("localhost").setEmail(email).setPassword("pw");
	}

	/** Starts receiving and waits until the first read of events has set its starting time. */
	public static TeamchatAPI receiving(TeamchatAPI api, Object handler) throws Exception {
		api.startReceivingEvents(handler);
		waitFor(() -> api.userData().getLastMsgTimestamp() != null);
		Thread.sleep(20);
		return api;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
