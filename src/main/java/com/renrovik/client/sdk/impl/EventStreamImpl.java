/*
 * Keeps a long-lived HTTP event feed open for a user and hands its events to a callback. run logs
 * in if the user has no token, then loops on the caller's thread. Each pass waits with a growing
 * back-off, opens a GET with an after cutoff, reads the body line by line, and dispatches every
 * "data:" JSON line by its type while advancing the saved timestamp. A 4xx answer triggers a fresh
 * login, a 5xx answer or an I/O error just retries, and stop() clears the shared flag that the
 * loop tests.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.EventStream;
import com.renrovik.client.sdk.EventsCallback;
import com.renrovik.client.sdk.UserData;
import com.renrovik.server.apis.AuthException;
import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.ServerAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class EventStreamImpl implements EventStream {

	public final static int MAX_LOGIN_RETRIES = 3;
	private EventsCallback callback;
	/**
	 * Newest event date seen so far, in the same units as the after query value; it is written
	 * back to UserData on every advance.
	 */
	private long lastMsgTimestamp;
	private UserData udata = null;
	private long afterTimestamp;
	/**
	 * Volatile so that a stop() from another thread is seen by the loop, which rereads it once per
	 * pass; a stop during a blocking read takes effect only after that read ends.
	 */
	private volatile boolean eventStreamRunning = false;
	/**
	 * Reset to 0 only when a fetch returns true.
	 */
	private int loginRetries = 0;
	private Runnable eventStream = null;

	@Override
	public EventStream run(UserData userData, String endPoint) throws Exception {
		// prepareUrl, tryRelogin and the timestamp helpers read this field instead of taking the
		// user as a parameter.
		this.udata = userData;

		if (userData.getToken() == null) {
			loginUser(userData, endPoint);
		}

		if (userData.getToken() == null) {
			throw new Exception("Unable to login");
		}

		buildEventStream(endPoint);
		// Runs on the caller's thread, so this returns only after stop(), an interrupt or the last
		// of MAX_LOGIN_RETRIES failed logins ends the loop.
		eventStream.run();
		return this;
	}

	@Override
	public EventStream setCallback(EventsCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public EventStream stop() {
		this.eventStreamRunning = false;

		return this;
	}

	@Override
	public boolean isRunning() {
		return this.eventStreamRunning;
	}

	private void loginUser(UserData userData, String endPoint) throws Exception {
		String resp = ServerAPIFactory.getFactory(endPoint).createLoginAPI()
				.login(userData.getEmail(), userData.getPassword());

		JSONObject jresp = new JSONObject(resp);
		// Expects token.token and profile.userId strings in the reply; a missing key makes the
		// JSON library throw, which run passes to its caller and tryRelogin prints.
		userData.updateToken(jresp.getJSONObject("token").getString("token"));
		userData.updateUserId(jresp.getJSONObject("profile").getString(
				"userId"));
	}

	private HttpURLConnection prepareUrl(String url) throws IOException {
		URL event_url = null;
		try {
			event_url = new URL(url);
		} catch (MalformedURLException e1) {
			throw new RuntimeException(e1);
		}

		HttpURLConnection connection = (HttpURLConnection) event_url
				.openConnection();

		try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			throw new RuntimeException(e1);
		}

		connection.setRequestProperty("Accept",
				"application/vnd.gupshup.privatechat-v1+json");
		// Needs the user id and token that loginUser fills in, so a request can only be built
		// after a successful login.
		connection.setRequestProperty("Authorization", "Gupshup "
				+ udata.getUserId() + ":" + udata.getToken() + ":echat");

		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(false);
		return connection;
	}

	/**
	 * Falls back to the current time when the stored value is missing or cannot be parsed, so
	 * older events are not requested. That time is saved, so the next request resumes from it.
	 */
	private void updateTimestamp(UserData userData) {
		try {
			lastMsgTimestamp = Long.decode(userData.getLastMsgTimestamp());
		} catch (Exception e) {
			lastMsgTimestamp = System.currentTimeMillis();
			userData.updateLastMsgTimestamp(lastMsgTimestamp + "");
		}
	}

	private String getEndpoint(String endPoint) {
		// Fixes the cutoff for this request. tryUpdateTimestamp starts from it and never goes back:
		// with after=1000, an event dated 1500 is stored, and one dated 900 or 1200 after it is not.
		afterTimestamp = lastMsgTimestamp;

		Constants constants = Constants.getConstants(endPoint);
		String url = constants.getProtocol() + "://" + constants.getHost()
				+ constants.getBasePathEchat() + constants.getEventsURL();
		url += "?after=" + afterTimestamp;
		return url;
	}

	private int connectAndGetResponseCode(HttpURLConnection connection)
			throws IOException {
		connection.connect();
		return connection.getResponseCode();
	}

	/**
	 * Counts the logins since a stream was last read; past MAX_LOGIN_RETRIES it ends the loop.
	 */
	private boolean tryRelogin(String endPoint) {
		// With MAX_LOGIN_RETRIES at 3, the first three calls each attempt a login and the fourth
		// ends the loop without trying.
		if (loginRetries >= MAX_LOGIN_RETRIES) {
			System.out.println("Max login retry exceeded");
			eventStreamRunning = false;
			return false;
		}
		loginRetries++;

		try {
			loginUser(udata, endPoint);
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A failed login still uses up one retry, so repeated failures reach the limit.
		return false;
	}

	private boolean tryUpdateTimestamp(JSONObject jevent) {
		try {
			// A null from tryGetJson lands in the catch and yields false, as does a date that is
			// not a number.
			if (jevent.has("date")
					&& (jevent.getLong("date") > lastMsgTimestamp)) {
				lastMsgTimestamp = jevent.getLong("date");
				udata.updateLastMsgTimestamp(lastMsgTimestamp + "");
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private JSONObject tryGetJson(String line) {
		// Only data lines carry a payload; any other line, blank ones included, is skipped.
		if (!line.startsWith("data:")) {
			return null;
		}

		try {
			return new JSONObject(line.substring("data:".length()));
		} catch (Exception e) {

		}

		return null;

	}

	private void handleLine(JSONObject jevent) {
		if (jevent == null) {
			return;
		}
		try {
			String type = jevent.getString("type");

			// Unknown types are ignored, and a missing type key throws and is printed, so one bad
			// event does not end the stream.
			if (type.equals("welcome")) {
				// do nothing
			} else if (type.equals("message") || type.equals("smartmessage")) {
				callback.onMsg(jevent);
			} else if (type.equals("joined") || type.equals("left")
					|| type.equals("kicked")) {
				callback.onEvent(jevent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildEventStream(final String endPoint) {
		this.eventStream = new Runnable() {

			@Override
			public void run() {
				EventStreamImpl.this.eventStreamRunning = true;
				int attempt = 0;

				while (EventStreamImpl.this.eventStreamRunning) {
					System.out.println("Fetching attempt " + attempt);
					try {
						// Quadratic back-off in milliseconds: attempt 0 waits 1, then 101, 401,
						// 901, and so on until a fetch returns true and resets attempt to 0.
						Thread.sleep(attempt * attempt * 100 + 1);
						attempt++;
					} catch (InterruptedException e1) {
						break;
					}
					try {
							if (fetchEventStream(endPoint)) {
							attempt = 0;
							loginRetries = 0;
						}
					} catch (AuthException e) {
						// The result is ignored, so the next pass tries the fetch again after a
						// longer wait whether or not the login worked.
						tryRelogin(endPoint);
					} catch (IOException e) {
						System.out.println("Re-connecting..");
					}
				}
			}
		};
	}

	private boolean fetchEventStream(String endPoint) throws AuthException,
			IOException {
		// Reread on every pass, so a value changed in UserData between connections is picked up.
		updateTimestamp(udata);

		HttpURLConnection connection = prepareUrl(getEndpoint(endPoint));

		int responseCode = connectAndGetResponseCode(connection);

		// Any 4xx code, not only 401 or 403, is handled as a failed authorization.
		if ((responseCode >= 400) && (responseCode <= 499)) {
			connection.disconnect();
			throw new AuthException("/events response code:" + responseCode);
		}

		// Returning false leaves attempt growing, so repeated server errors back off further.
		if (responseCode >= 500) {
			connection.disconnect();
			return false;
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(
				connection.getInputStream(), StandardCharsets.UTF_8));
		String line = null;
		// readLine blocks until the server sends a line; both end of stream and a read error count
		// as a finished stream and return true.
		while (true) {
			try {
				line = in.readLine();
				System.out.println(line);
			} catch (IOException e) {
				connection.disconnect();
				return true;
			}
			if (line == null) {
				connection.disconnect();
				return true;
			}

			JSONObject jline = tryGetJson(line);

			// The timestamp advances before dispatch and for every event type, so welcome and
			// unknown events also move the cutoff.
			tryUpdateTimestamp(jline);

			handleLine(jline);

		}
	}
}
