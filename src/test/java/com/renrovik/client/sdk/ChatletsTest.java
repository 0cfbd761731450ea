/*
 * Checks the JSON that the chatlet builders produce, both as posted by a bot to a room on the
 * local test server and as read back from template files. The first test posts a primary chatlet
 * with a reply form and joins several nested values with | into one assertion, so a single
 * mismatch shows every value at once. The second test builds a report, writes chatlets and a form
 * to temporary files, and loads them back through createFromTemplate and formFromTemplate.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.room;
import static org.junit.Assert.assertEquals;

import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.ReportChatlet;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatletsTest {

	@Test
	public void primaryChatletCarriesItsReplyForm() throws Exception {
		TeamchatAPI api = bot("chatlets.bot@mail.example");
		String room = room("fay@mail.example", "chatlets.bot@mail.example");
		api.perform(api.context().byId(room).post(new PrimaryChatlet().setQuestion("Sales?").setReplyLabel("Submit")
				.setReplyScreen(api.objects().form()
						.addField(api.objects().select().name("area").label("Area").addOption("North").addOption("South"))
						.addField(api.objects().input().name("sales").label("Sales").addRegexValidation("[0-9]+", "digits")))
				.addSummary("sales", PrimaryChatlet.Operation.SUM)));
		// last() returns the text of the newest message, which carries the posted chatlet as JSON.
		JSONObject sent = new JSONObject(last(room));
		JSONObject button = sent.getJSONObject("actions").getJSONArray("actitem").getJSONObject(0).getJSONObject("button");
		JSONArray fields = new JSONObject(button.getString("formjson")).getJSONArray("fields");
		// The expected names show that each field is preceded by a generated label field with a
		// lbl suffix, so area and sales become four fields, with the select at index 1 and the
		// input at index 3.
		assertEquals("Sales?|Submit|arealbl,area,saleslbl,sales|South|digits|salesSum", sent.getJSONObject("content").getString("text")
				+ "|" + button.getString("label") + "|" + names(fields) + "|" + fields.getJSONObject(1).getJSONArray("options").getJSONObject(1).getString("val")
				+ "|" + fields.getJSONObject(3).getJSONArray("validator").getJSONObject(0).getString("emsg")
				+ "|" + sent.getJSONObject("summdesc").getJSONArray("fields").getJSONObject(0).getString("name"));
		// The reply's initial response JSON holds an empty string under the sales input.
		assertEquals("", new JSONObject(button.getString("respjson")).getString("sales"));
	}

	@Test
	public void reportAndTemplates() throws Exception {
		TeamchatAPI api = bot("chatlets.bot@mail.example");
		// setDetails is called twice, and ct is expected to be 2, so rows accumulate rather than
		// replace.
		ReportChatlet report = new ReportChatlet().setTitle("Sales Report").setHeaders(new String[]{"who", "sales"})
				.setSummary("total", "Total", "12").setDetails(new JSONArray("[[\"ann\",\"5\"]]")).setDetails(new JSONArray("[[\"bob\",\"7\"]]"));
		JSONObject raw = new JSONObject(report.raw());
		assertEquals("Sales Report", raw.getJSONObject("content").getString("text"));
		assertEquals(2, raw.getJSONObject("details").getJSONObject("detitem").getInt("ct"));

		File reportFile = File.createTempFile("report", ".json");
		Files.writeString(reportFile.toPath(), report.raw());
		// Loading the saved raw JSON and setting the same headers must give back an identical
		// document.
		assertEquals(raw.toString(), new JSONObject(ReportChatlet.createFromTemplate(reportFile.getPath()).setHeaders(new String[]{"who", "sales"}).raw()).toString());

		File primaryFile = File.createTempFile("primary", ".json");
		Files.writeString(primaryFile.toPath(), new PrimaryChatlet().setQuestion("From file").raw());
		// The loaded question is overwritten, which shows that setQuestion still takes effect on a
		// chatlet built from a template.
		assertEquals("From file?", new JSONObject(PrimaryChatlet.createFromTemplate(primaryFile.getPath()).setQuestion("From file?").raw())
				.getJSONObject("content").getString("text"));

		File formFile = File.createTempFile("form", ".json");
		Files.writeString(formFile.toPath(), "{\"fields\":[{\"type\":\"select\",\"name\":\"zone\",\"label\":\"Zone\",\"options\":[{\"val\":\"East\"}]},"
				+ "{\"type\":\"input\",\"name\":\"sales\",\"validator\":[{\"regx\":\"[0-9]+\",\"emsg\":\"digits\"}]}]}");
		JSONArray fields = api.objects().formFromTemplate(formFile.getPath()).getFormDefn().getJSONArray("fields");
		// The select gets a zonelbl field before it, but the input, which has no label attribute,
		// gets none, giving three names.
		assertEquals("zonelbl,zone,sales", names(fields));
		assertEquals("East", fields.getJSONObject(1).getJSONArray("options").getJSONObject(0).getString("val"));
	}

	/**
	 * Joins field names with commas; fields named a and b give "a,b".
	 */
	private static String names(JSONArray fields) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < fields.length(); i++) {
			names.append(i > 0 ? "," : "").append(fields.getJSONObject(i).getString("name"));
		}
		return names.toString();
	}
}
