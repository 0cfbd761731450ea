/*
 * Runs the event stream against the local test server and against a server that refuses every
 * request. The first two tests start a reader on its own thread and wait until the user record
 * holds a message timestamp, which marks the first read as done. Another user then creates a room
 * and posts to it, so the callback sees the joined event and the message text. The third test
 * checks that a login that keeps failing ends the loop after exactly
 * EventStreamImpl.MAX_LOGIN_RETRIES attempts.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.room;
import static com.renrovik.StandIn.server;
import static com.renrovik.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renrovik.client.sdk.events.DataCallback;
import com.renrovik.client.sdk.events.EventStreamConnector;
import com.renrovik.client.sdk.impl.EventStreamImpl;
import com.renrovik.client.sdk.pers.FileLayer;
import com.renrovik.client.sdk.pers.TeamchatRecord;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

import standin.TeamchatStandIn;

public class EventStreamTest {

	@Test
	public void runDeliversUntilStop() throws Exception {
		server();
		TeamchatRecord user = user("stream.bot@mail.example");
		List<String> seen = new CopyOnWriteArrayList<String>();
		EventStream stream = new EventStreamImpl().setCallback(new EventsCallback() {
			public void onWelcome() {
			}

			public void onRecoverableError(Exception ex) {
			}

			public void onErrorTerminate(Exception ex) {
			}

			public void onMsg(JSONObject msg) {
				seen.add(msg.getString("text"));
			}

			public void onEvent(JSONObject event) {
				seen.add(event.getString("type"));
			}
		});
		// run blocks until stop, so it gets its own thread; exceptions are printed rather than
		// rethrown, which is why the test checks isAlive instead.
		Thread runner = new Thread(() -> {
			try {
				stream.run(user, "localhost");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		runner.start();
		// Waiting for the stored timestamp keeps the message from being posted before the stream's
		// starting point.
		waitFor(() -> stream.isRunning() && user.getLastMsgTimestamp() != null);
		String room = room("kay@mail.example", "stream.bot@mail.example");
		as("kay@mail.example", "/message", "groupid", room, "message", "streamed");
		// Creating a room with the bot as a member brings a joined event alongside the posted
		// text.
		waitFor(() -> seen.contains("joined") && seen.contains("streamed"));
		stream.stop();
		// A bounded join means a stream that ignores stop fails the assertion instead of hanging
		// the run.
		runner.join(5000);
		assertFalse(runner.isAlive());
	}

	/**
	 * Each call takes a fresh temp path and deletes the file, so the record starts from a file
	 * that does not exist. Only email and password are set, which leaves token and timestamp
	 * empty.
	 */
	private static TeamchatRecord user(String email) throws Exception {
		File f = File.createTempFile("stream", ".data");
		f.delete();
		TeamchatRecord user = new TeamchatRecord(new FileLayer(f.getPath()));
		user.updateEmail(email);
		user.updatePassword("pw");
		return user;
	}

	@Test
	public void connectorWithoutStatusManager() throws Exception {
		server();
		List<String> seen = new CopyOnWriteArrayList<String>();
		DataCallback callback = new DataCallback() {
			public void onMsg(JSONObject msg) {
				seen.add(msg.getString("text"));
			}

			public void onEvent(JSONObject event) {
			}
		};
		TeamchatRecord user = user("conn.bot@mail.example");
		EventStreamConnector connector = new EventStreamConnector(user, null, "localhost", callback, 3000, null);
		connector.start();
		waitFor(() -> user.getLastMsgTimestamp() != null);
		String room = room("kay@mail.example", "conn.bot@mail.example");
		as("kay@mail.example", "/message", "groupid", room, "message", "connected");
		waitFor(() -> seen.contains("connected"));
		connector.stop();
		assertFalse(connector.started());

		// a sign-in that cannot reach the server ends the loop, and started() tells so
		EventStreamConnector unreachable = new EventStreamConnector(user("lost.bot@mail.example"), null, "localhost:1", callback, 3000, null);
		// Nothing answers on port 1 of localhost, so sign-in fails and the connector stops by
		// itself.
		unreachable.start();
		waitFor(() -> !unreachable.started());
	}

	@Test
	public void runEndsWhenTheServerKeepsRefusing() throws Exception {
		AtomicInteger logins = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back later through getAddress().
		HttpsServer refusing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A self-signed certificate lets the client's HTTPS calls reach this local server.
		refusing.setHttpsConfigurator(new HttpsConfigurator(TeamchatStandIn.selfSigned()));
		refusing.createContext("/", ex -> {
			// Counts only paths ending in /login, while every request, login or not, gets a 403
			// with no body.
			logins.addAndGet(ex.getRequestURI().getPath().endsWith("/login") ? 1 : 0);
			ex.sendResponseHeaders(403, -1);
			ex.close();
		});
		refusing.start();
		TeamchatRecord user = user("refused.bot@mail.example");
		user.updateToken("old");
		Thread runner = new Thread(() -> {
			try {
				new EventStreamImpl().run(user, "localhost:" + refusing.getAddress().getPort());
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		runner.start();
		runner.join(10000);
		refusing.stop(0);
		assertFalse(runner.isAlive());
		// Exactly MAX_LOGIN_RETRIES login requests shows that the loop neither stops early nor
		// retries past its limit.
		assertEquals(EventStreamImpl.MAX_LOGIN_RETRIES, logins.get());
	}
}
