/*
 * Opens one long-lived HTTP GET to the events URL and reads it line by line. Lines starting with
 * "data:" are parsed as JSON, the resume timestamp stored in UserData is advanced, and each event
 * is dispatched by its "type" to the callback through an executor. fetchOnce wraps this in a retry
 * loop with quadratic backoff. It logs in when there is no token and logs in again before every
 * attempt once any attempt has failed with a 4xx response. Each RecoverableException is reported
 * to the callback and retried, and after more than 100 attempts an IrrecoverableException ends the
 * loop.
 */
package com.renrovik.client.sdk.events;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.EventsCallback;
import com.renrovik.client.sdk.UserData;
import com.renrovik.client.sdk.impl.SimpleEventsExecutor;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;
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

public class EventStreamImpl
{
	/**
	 * The newest "date" seen so far. It is reseeded from udata at the start of each
	 * fetchEventStream.
	 */
	private long lastMsgTimestamp;
	private UserData udata = null;
	private int readTimeout;
	private EventsCallback callback;
	private String endpoint;
	/**
	 * The lower bound sent as the "after" query parameter for the current request.
	 */
	private long afterTimestamp;
	private EventExecutor ex;
	private int connectTimeout;


	public EventStreamImpl(UserData udata, String endpoint,  EventsCallback callback, int readTimeout, int connectTimeout, EventExecutor ex) {
		this.udata = udata;
		this.callback = callback;
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		this.endpoint = endpoint;
		this.ex = ex;
		if (this.ex == null)
			this.ex = new SimpleEventsExecutor();
	}

	/**
	 * The response must contain token.token and profile.userId. A missing key throws a
	 * JSONException, which tryRelogin wraps as recoverable but which escapes fetchOnce's first
	 * login unchanged.
	 */
	private void loginUser(UserData ub, String endpoint) throws IrrecoverableException {
		ServerAPIFactory factory =  ServerAPIFactory.getFactory(endpoint);
		String res = factory.createLoginAPI().login(ub.getEmail(), ub.getPassword());
		JSONObject jres = new JSONObject(res);
		ub.updateToken(jres.getJSONObject("token").getString("token"));
		ub.updateUserId(jres.getJSONObject("profile").getString("userId"));
	}

	private HttpURLConnection prepareUrl(String endpoint) throws IOException {
		System.out.println("Endpoint:"+endpoint);
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// A malformed endpoint becomes an unchecked exception, so the retry loop does not
			// catch it.
			throw new RuntimeException(e);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			throw new RuntimeException(e);
		}
		connection.setRequestProperty("Accept","application/vnd.gupshup.privatechat-v1+json");
		// Requires the user id and token in udata. fetchOnce logs in first whenever the token is
		// null.
		connection.setRequestProperty("Authorization", "Gupshup " + udata.getUserId() + ":" + udata.getToken() + ":echat");
		connection.setReadTimeout(readTimeout);
		// Both timeouts are in milliseconds. The read timeout limits how long the stream may stay
		// silent before the read fails.
		connection.setConnectTimeout(connectTimeout);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(false);
		return connection;
	}

	private void updateTimestamp(UserData ub) {
		try {
			// If the stored value is missing or cannot be parsed, the current time is used and
			// written back. A first connection therefore asks only for events after now.
			lastMsgTimestamp = Long.decode(ub.getLastMsgTimestamp());
		} catch (Exception ex) {
			long ts = System.currentTimeMillis();
			lastMsgTimestamp = ts;
			ub.updateLastMsgTimestamp(ts+"");
		}
	}

	private String getEndpoint(String endpoint) {
		afterTimestamp = lastMsgTimestamp;
		Constants cons = Constants.getConstants(endpoint);
		String eventsUrl = cons.getProtocol()+"://"+cons.getHost()+cons.getBasePathEchat()+cons.getEventsURL();
		// Resumes just after the last stored message, e.g. a stored 1500 gives "?after=1500".
		eventsUrl += "?after="+afterTimestamp;
		return eventsUrl;
	}

	private int connectAndGetResponseCode(HttpURLConnection connection) throws IOException {
		connection.connect();
		return connection.getResponseCode();
	}


	private void tryRelogin(String endpoint) throws RecoverableException {
		try {
			loginUser(udata, endpoint);
		} catch (Exception ex) {
			// Any login failure is wrapped as recoverable, so fetchOnce keeps retrying instead of
			// stopping.
			throw new  RecoverableException("Unable to login", ex);
		}
	}

	/**
	 * Advances only when "date" is newer than the last stored one (at first this request's after
	 * bound), so it never goes back. The new value is written back to udata so the next connection
	 * resumes after it.
	 */
	private boolean tryUpdateTimestamp(JSONObject json) {
		try {
			// A null json, which comes from any line other than "data:", raises an exception on
			// this call that the catch turns into false.
			if (json.has("date")) {
				long updateTo = json.getLong("date");
				if (updateTo > lastMsgTimestamp) {
					lastMsgTimestamp = updateTo;
					udata.updateLastMsgTimestamp(lastMsgTimestamp+"");
					return true;
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	private JSONObject tryGetJson(String line) {
		// Lines without the "data:" prefix, such as blank lines or other fields, give null and are
		// ignored later.
		if (!line.startsWith("data:"))
			return null;
		try {
			String msg = line.substring("data:".length());
			return new JSONObject(msg);
		} catch (Exception ex) {
			return null;
		}
	}

	private void handleLine(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			// A missing "type" throws and is reported as a recoverable error. Types other than
			// those listed below are silently ignored.
			String type = json.getString("type");
			if (type.equals("welcome")) {
				callback.onWelcome();
			} else if (type.equals("message") || type.equals("smartmessage")) {
				ex.notifyCallbackMessage(callback, json);
			} else if (type.equals("joined")|| type.equals("left") || type.equals("kicked")) {
				ex.notifyCallbackEvent(callback, json);
			}
		} catch (Exception ex) {
			callback.onRecoverableError(ex);
			ex.printStackTrace();
		}
	}

	private void fetchEventStream (String endpoint) throws RecoverableException {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {

			updateTimestamp(udata);
			String actualEndpoint = getEndpoint(endpoint);
			connection = prepareUrl(actualEndpoint);
			int rc = connectAndGetResponseCode(connection);
			// A 4xx response is flagged as needing re-authentication, which makes fetchOnce log in
			// again. Any code of 500 or above is retried without logging in, and every other code
			// goes on to read the body.
			if (rc >= 400 && rc <=499) {
				throw new RecoverableException("Auth error", new AuthException("/events response code:"+rc), true);
			} else if (rc >= 500) {
				throw new RecoverableException("HTTP response code:500");
			}
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			while (true) {
				String line;
				try {
					// The loop ends on an IO error, including a read timeout, or at end of stream.
					// Neither throws, so fetchOnce treats the fetch as completed.
					line = reader.readLine();
					TeamchatAPIImpl.log("EVE", "Read line:"+line);
				} catch (IOException ex) {
					break;
				}
				if(line == null){
					break;
				}
				JSONObject json = tryGetJson(line);
				// Runs before dispatch, so the timestamp advances even when handling the event
				// fails.
				tryUpdateTimestamp(json);
				handleLine(json);
			}
		} catch (IOException e) {
			throw new RecoverableException("IO error while fetching events", e);
		} finally {
			System.out.println("Closing all");
			// reader or connection may still be null if an earlier step failed. The resulting
			// exception is caught and printed, so cleanup never replaces the exception already
			// being thrown.
			try {
				reader.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				connection.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Returns false after one stream has run to its end, and true only if the thread is
	 * interrupted during a backoff sleep.
	 */
	public boolean fetchOnce() throws IrrecoverableException {
		if (udata.getToken() == null) {
			loginUser(udata, endpoint);
		}
		int attempts = 0;
		boolean purgeCookie = false;
		while (true) {
			try {
				// Backoff grows with the square of the attempt count: 0 gives 10 ms, 1 gives 110
				// ms, 2 gives 410 ms, 3 gives 910 ms and 10 gives 10010 ms.
				Thread.sleep(10+(attempts*attempts*100));
			} catch (InterruptedException e) {
				return true;
			}
			// The check comes before the increment, so 101 fetches are tried. The exception is
			// thrown only after one more sleep of 10 + 101*101*100 = 1020110 ms.
			if (attempts > 100) {
				throw new IrrecoverableException("Too many retries:"+attempts);
			}
			attempts ++;
			try {
				// Once set, purgeCookie is never cleared, so every later attempt in this call logs
				// in first.
				if (purgeCookie) {
					tryRelogin(endpoint);
				}
				fetchEventStream(endpoint);
				break;
			} catch (RecoverableException ree) {
				callback.onRecoverableError(ree);
				if (ree.requiresReauth) {
					purgeCookie = true;
				}
			}
		}
		return false;
	}
}
