/*
 * Builds a report message as a JSON tree and serializes it with raw(). The constructor parses a
 * built-in template, and loadSections then caches references to the "summary" object, the
 * "details.detitem" object and its "resps" array. The setters change those cached objects in
 * place, so each edit shows up in the tree that raw() prints. createFromTemplate swaps in a
 * different tree and must reload the sections afterwards. The form id is kept in a field rather
 * than in the JSON, and createReply uses that field.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.FactoryImpl;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportChatlet implements Chatlet {
	private String formid;
	/**
	 * Replaced by the constructor and by createFromTemplate, so this initial empty object is never
	 * used for output.
	 */
	private JSONObject chatlet = new JSONObject();
	/**
	 * These three references point inside chatlet. They are only valid for the tree they were
	 * loaded from.
	 */
	private JSONObject details = null;
	private JSONObject summary = null;
	private JSONArray resps = null;
	/**
	 * Aliases are kept in insertion order, and duplicates are not removed.
	 */
	private ArrayList<String> registerForReply = new ArrayList<String>();

	@Override
	public Chatlet alias(String alias) {
		registerForReply.add(alias);
		return this;
	}

	@Override
	public String[] getAlias() {
		return registerForReply.toArray(new String[0]);
	}

	public ReportChatlet() {
        chatlet = new JSONObject(getBasicTemplate());
        loadSections();
	}

	/**
	 * Loads the report from a file holding its JSON, in the shape of getBasicTemplate.
	 */
	public static ReportChatlet createFromTemplate(String template) {
		ReportChatlet report = new ReportChatlet();
		report.chatlet = FactoryImpl.readTemplate(template);
		// Without this call the setters would keep editing the default tree built by the
		// constructor, and raw() would not show their changes.
		report.loadSections();
		return report;
	}

    /**
     * Appends rather than replaces: each element of dets must itself be a JSONArray and is wrapped
     * as {"values": row}. Calling this twice adds to the existing rows. "ct" grows by the row
     * count, e.g. the template's "0" plus 3 rows gives 3.
     */
    public ReportChatlet setDetails(JSONArray dets) {
        for (int i = 0; i < dets.length(); i ++) {
            JSONObject wrapper = new JSONObject();
            wrapper.put("values", dets.getJSONArray(i));
            this.resps.put(wrapper);
        }
        details.put("ct", details.getInt("ct")+dets.length());
        return this;
    }

    public ReportChatlet setHeaders(String[] headers) {
        // Overwrites any previous "header" value instead of adding to it.
        details.put("header", headers);
        return this;
    }

    public ReportChatlet setSummary(String name, String display, String value) {
        // A template loaded through createFromTemplate may lack "summitem", so it is created on
        // first use.
        if (!summary.has("summitem"))
            summary.put("summitem", new JSONArray());
        JSONObject s = new JSONObject();
        // Stored as the string "false", not as a boolean.
        s.put("hidden", "false");
        s.put("name", name);
        s.put("display", display);
        s.put("value", value);
        summary.getJSONArray("summitem").put(s);
        return this;
    }

    public ReportChatlet setTitle(String text) {
        // Requires a "content" object in the tree, or the call throws.
        chatlet.getJSONObject("content").put("text", text);
        return this;
    }

    @Override
	public Reply createReply() {
        // Uses the formid field, which stays null until setFormId is called, and not the
        // template's "formid" key.
        return new ReplyImpl(formid);
	}


	private String getBasicTemplate() {
		return "{"+
				"    \"formid\": \"12345\","+
				"    \"imgUrl\": \"\","+
				"    \"type\": \"primaryreport\","+
				"    \"displayname\": \"Report\","+
				"    \"content\": {"+
				"        \"text\": \"Report\""+
				"    },"+
				"    \"xslt\": \"primary\","+
				"    \"summary\": {"+
				"        \"summitem\": [],"+
				"        \"numreq\": \"0\","+
				"        \"unumreq\": \"0\""+
				"    },"+
				"	 \"details\": {"+
				"        \"detitem\": {"+
				"            \"label\": \"Report\","+
				"            \"resps\": [  "+
                                "          ],"+
				"            \"header\": [  "+
                                "          ],"+
				"            \"ct\": \"0\""+
				"}"+
				"    },"+
				"    \"viewtype\": \"replace\","+
				"    \"detailsLinkVisibility\": \"all\","+
				"    \"detdesc\": {"+
				"        \"label\": \"Details\","+
				"        \"showcount\": \"true\","+
				"        \"fields\": []"+
				"    },"+
				"    \"actionreplace\": \"replace\","+
				"    \"actions\": {"+
				"        \"actitem\": ["+
				"        ]"+
				"    },"+
				"    \"comments\": {"+
				"        \"addcomment\": \"false\""+
				"    },"+
				"}";
	}

	/**
	 * Must run after every assignment to chatlet, so that summary, details and resps point into
	 * the current tree.
	 */
	private void loadSections() {
		summary = chatlet.getJSONObject("summary");
		details = chatlet.getJSONObject("details").getJSONObject("detitem");
        resps = details.getJSONArray("resps");
	}

	@Override
	public String raw() {
		return chatlet.toString();
	}

	@Override
	public void setFormId(String formid) {
		this.formid = formid;
	}

	@Override
	public String getFormId() {
		return formid;
	}


	public void setXSLTForChatlet(String xslt) {
		chatlet.put("xslt", xslt);
	}

}
