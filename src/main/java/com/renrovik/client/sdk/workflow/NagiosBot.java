/*
 * Bridges monitoring alerts into chat rooms through per-room API keys. The "setup" keyword gives a
 * room a random key and stores the mapping both ways, so postNotification can turn a key back into
 * its room. postNotification saves the latest alert as JSON under the room:host:service key and
 * posts a form chatlet tagged with that key and "onupdate" if none exists yet. It then replies on
 * that chatlet with the alert's status. When a user answers the form, updateMessageWithLastStatus
 * reads the saved JSON, overlays the answer and reposts the chatlet with a regenerated,
 * color-coded HTML table.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.BypassChatletCopy;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.TextChatlet;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

/**
 * Posts Nagios alerts as chatlets, one per "room:host:service" alias (host and service lowercased),
 * into the room bound to an API key. Each later alert for the same pair is added as a reply.
 */
public class NagiosBot {

	/**
	 * Alphabet that API key characters are drawn from; each position picks an index into it
	 * uniformly at random.
	 */
	private static final String seed = "QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtSuMZvwWx4yE7zR";

	/**
	 * Room id to API key, consulted by onSetup so a room keeps one key.
	 */
	private static final String API_KEY_SECTION = "APIKeyForRooms";
	/**
	 * Reverse map from API key to room id, read by getRoomId; onSetup writes it together with the
	 * forward entry so a key can be resolved.
	 */
	private static final String API_REV_SECTION = "APIRevKeyForRooms";
	/**
	 * Holds the last alert JSON per room:host:service key; postNotification writes it and the
	 * "onupdate" handler reads it.
	 */
	private static final String STATUS_SECTION = "hoststatus";

	@OnKeyword("setup")
	public void onSetup(TeamchatAPI teamchatAPI) {
		String roomId = teamchatAPI.context().currentRoom().getId();
		String apiKey = teamchatAPI.data().getField(API_KEY_SECTION, roomId);
		// An existing key is reused, so running setup again prints the same key and a URL already
		// configured keeps working.
		if (apiKey == null) {
			apiKey = generateAPIKey(20);
			teamchatAPI.data().addField(API_KEY_SECTION, roomId, apiKey);
			teamchatAPI.data().addField(API_REV_SECTION, apiKey, roomId);
		}
		teamchatAPI.performPostInCurrentRoom(new TextChatlet("Your Nagios API key is "
				+ apiKey));
		// The $...$ tokens are Nagios macros that Nagios fills in for each notification; only the
		// key part is fixed per room.
		teamchatAPI.performPostInCurrentRoom(new TextChatlet(
				"Here's the URL to be setup in Nagios for notification"
						+ " http://10.10.11.101:8081/nagios/notify?key="
						+ apiKey
						+ "&alertType=$NOTIFICATIONTYPE$&hostName=$HOSTNAME$&hostAddr=$HOSTADDRESS$&service=$SERVICEDESC$&status=$SERVICESTATE$&info=$SERVICEOUTPUT$$HOSTOUTPUT$"));
		teamchatAPI
				.performPostInCurrentRoom(new TextChatlet(
						"Don't change the key in the URL. Replace other placeholders with appropriate values"));

	}

	/**
	 * Appends length characters from seed using SecureRandom, so generateAPIKey(20) yields 20
	 * characters; a length of 0 or less yields an empty string.
	 */
	private String generateAPIKey(int length) {
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		int i = 1, j = 0;
		while (i <= length) {
			j = random.nextInt(seed.length());
			sb.append(seed.charAt(j));
			i++;
		}
		return sb.toString();

	}

	/**
	 * Replaces status and info with the form answer and records the replier as sender; alert type,
	 * host and service stay as saved.
	 */
	private void updateStatus(JSONObject json, Reply reply) {
		json.put("status", reply.getField("status"));
		json.put("info", reply.getField("info"));
		json.put("sender", reply.sender());
	}

	private String getRoomId(TeamchatAPI teamchatAPI, String apikey) {
		return teamchatAPI.data().getField(API_REV_SECTION, apikey);

	}

	// The chatlet key is the alias of the form "room:host:service"
	private String getChatletKey(TeamchatAPI teamchatAPI) {
		// Every notification chatlet also carries the "onupdate" alias, so that one is skipped.
		// The first alias containing ':' is taken as the room:host:service key, otherwise null.
		String keys[] = teamchatAPI.context().currentChatletAlias();
		if (keys == null)
			return null;
		for (String key : keys) {
			if (!key.equals("onupdate") && key.contains(":"))
				return key;
		}
		return null;
	}

	@OnAlias("onupdate")
	public void updateMessageWithLastStatus(TeamchatAPI teamchatAPI) {
		// Null when the chatlet carries no room:host:service alias; then nothing is updated.
		String key = getChatletKey(teamchatAPI);
		if (key == null)
			return;
		// This JSON was saved by postNotification under the same room:host:service key.
		String json = teamchatAPI.data().getField(STATUS_SECTION, key);
		JSONObject o = new JSONObject(json);
		// The user's reply gives the status and info shown.
		updateStatus(o, teamchatAPI.context().currentReply());
		// Reposts a copy of the current chatlet in the current room with the refreshed table.
		teamchatAPI.perform(teamchatAPI
				.context()
				.currentRoom()
				.post(new BypassChatletCopy(teamchatAPI.context()
						.currentChatlet()).setQuestionHtml(generateHtml(o))));

	}

	/**
	 * '&' is replaced first so the '&' of later entities is not escaped again. For example, "a<b"
	 * becomes "a&lt;b".
	 */
	private String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Default green; a PROBLEM or WARNING type, ignoring case and spaces, gives orange, and a
	 * CRITICAL status then overrides to red whatever the type. For example, RECOVERY with CRITICAL
	 * is red. A missing alertType, hostName, hostAddr, status or info makes getString throw.
	 */
	private String generateHtml(JSONObject event) {
		String color = "#669900";
		String status = event.getString("status");
		String alertType = event.getString("alertType");
		if (alertType.trim().toUpperCase().equals("PROBLEM")
				|| alertType.trim().toUpperCase().equals("WARNING"))
			color = "#FF9933";
		if (status.trim().toUpperCase().equals("CRITICAL"))
			color = "#FF3333";
		String html = "<table border=\"1\" style=\"font:12px DejaVu Sans;background-color:"
				+ color
				+ "\"" + " cellspacing=\"0\" cellpadding=\"1\">";
		html += ("<tr><td>Type</td><td>" + escapeHtml(event.getString("alertType")) + "</td></tr>");
		if(event.has("service"))
			html += ("<tr><td>Service</td><td>" + escapeHtml(event.getString("service")) + "</td></tr>");
		html += ("<tr><td>Host</td><td>" + escapeHtml(event.getString("hostName")) + "</td></tr>");
		html += ("<tr><td>Host IP</td><td>" + escapeHtml(event.getString("hostAddr")) + "</td></tr>");
		html += ("<tr><td>Status</td><td>" + escapeHtml(event.getString("status")) + "</td></tr>");
		html += ("<tr><td>Info</td><td>" + escapeHtml(event.getString("info")) + "</td></tr>");
		html += "</table>";
		return html;
	}

	/**
	 * The form's field names "status" and "info" match those that updateStatus reads from the
	 * reply.
	 */
	public void postNotification(TeamchatAPI teamchatAPI, String alertType,
			String hostName, String hostAddr, String serviceDesc,
			String status, String info, String apiKey) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("alertType", alertType);
		jsonObject.put("hostName", hostName);
		jsonObject.put("hostAddr", hostAddr);
		jsonObject.put("status", status);
		jsonObject.put("info", info);
		jsonObject.put("sender", "NagiosBot");
		// Service is stored only when non-blank, so generateHtml leaves out the Service row
		// otherwise.
		if (serviceDesc != null && !serviceDesc.trim().equals(""))
			jsonObject.put("service", serviceDesc);

		// Lowercasing merges case variants, so "Web01" and "HTTP" give "ROOM:web01:http", ROOM being
		// the key's room. A null service gives "ROOM:web01:". hostName must be non-null.
		String roomId = getRoomId(teamchatAPI, apiKey);
		String chatletKey = roomId + ":" + hostName.toLowerCase() + ":"
				+ (serviceDesc == null ? "" : serviceDesc.toLowerCase());
		Chatlet[] chatlets = teamchatAPI.context().chatletByAlias(chatletKey);
		// Saved before posting so the "onupdate" handler can find the latest alert for this key.
		teamchatAPI.data()
				.addField(STATUS_SECTION, chatletKey, jsonObject.toString());
		// Only the first alert for a key creates the chatlet; later ones go straight to the reply
		// below.
		if (chatlets.length == 0) {
			teamchatAPI
					.perform(teamchatAPI
							.context()
							.byId(roomId)
							.post(new PrimaryChatlet()
									.setQuestionHtml(generateHtml(jsonObject))
									.showDetails(true)
									.setReplyLabel("Update")
									.setDetailsLabel("Details")
									.setReplyScreen(
											teamchatAPI
													.objects()
													.form()
													.addField(
															teamchatAPI
																	.objects()
																	.select()
																	.name("status")
																	.label("Status")
																	.addOption(
																			"IN PROGRESS")
																	.addOption(
																			"NOT AN ISSUE"))
													.addField(
															teamchatAPI
																	.objects()
																	.input()
																	.label("Additional Info")
																	.name("info")))
									.setReplyLabel("Reply").alias("onupdate")
									.alias(chatletKey)));
			// Give the new chatlet time to become available by alias
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Looked up again so a chatlet posted just above is found; if the lookup is still empty,
		// chatlets[0] throws.
		chatlets = teamchatAPI.context().chatletByAlias(chatletKey);
		
		// Each alert adds a reply carrying its own status and info on the chatlet for its key.
		teamchatAPI.perform(teamchatAPI
				.context()
				.byId(roomId)
				.reply(chatlets[0].createReply().addField("status", status)
						.addField("info", info)));
	}

}
