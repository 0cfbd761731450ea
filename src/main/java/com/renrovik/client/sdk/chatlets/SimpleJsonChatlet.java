/*
 * Wraps an arbitrary JSON object as a chatlet, so any key can be set directly. The form id lives
 * inside the JSON under "formid", which means raw() includes it.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

public class SimpleJsonChatlet implements Chatlet {
	private JSONObject data;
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

	public SimpleJsonChatlet(Chatlet source) {
		// Re-parsing the source's text yields an independent copy. The source's raw() must be JSON
		// object text, or the constructor throws.
		data = new JSONObject(source.raw());
		for (String alias : source.getAlias()) {
			registerForReply.add(alias);
		}
	}
	
	public SimpleJsonChatlet(JSONObject data) {
		// A round trip through text, so later edits here do not change the caller's object. No
		// aliases are copied in this path.
		this.data = new JSONObject(data.toString(0));
	}

	public SimpleJsonChatlet() {
		data = new JSONObject();
	}
	
	@Override
	public Reply createReply() {
		return new ReplyImpl(getFormId());
	}

	@Override
	public String raw() {
		return data.toString();
	}

	@Override
	public void setFormId(String formid) {
		data.put("formid", formid);
	}

	@Override
	public String getFormId() {
		// getString throws if "formid" was never set, and createReply inherits that.
		return data.getString("formid");
	}


	public SimpleJsonChatlet updateKey(String key, Object value) {
		data.put(key, value);
		return this;
	}
	
	public SimpleJsonChatlet setBlankKeys(String[] keys) {
	    for (String key: keys) {
	        // Overwrites any existing value for each key with an empty string.
	        data.put(key, "");
	    }
	    return this;
	}

}
