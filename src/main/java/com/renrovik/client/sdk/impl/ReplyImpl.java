/*
 * Holds a reply as a JSON object whose keys are read and written directly, and raw gives its JSON
 * text. It is either a new outgoing reply for a form or a copy of a parsed one.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Reply;

import org.json.JSONObject;

public class ReplyImpl implements Reply {

	private JSONObject obj;

	/**
	 * Can be used to create a reply for the given formId
	 * @param formId
	 */
	public ReplyImpl(String formId) {
		this.obj = new JSONObject();
		this.obj.put("formid", formId);
		this.obj.put("type", "meta");
		this.obj.put("action", "Reply");
		this.obj.put("maction", "");
	}

	/**
	 * Used to populate reply from a copy of the given JSON object
	 * @param reply
	 */
	public ReplyImpl(JSONObject reply) {
		// Reparsing makes a copy, so later changes don't reach the given object.
		obj = new JSONObject(reply.toString());
	}

	@Override
	public Reply addField(String key, String value) {
		this.obj.put(key, value);
		return this;
	}

	@Override
	public String getField(String key) {
		// getString throws JSONException when the key is missing. sender, senderEmail and
		// senderName are only present in replies that ContextImpl built from a primary reply or a
		// location form.
		return this.obj.getString(key);
	}

	@Override
	public String[] extractFields(String[] keys) {
		String vals[] = new String[keys.length];
		int index = 0;
		for (String key : keys) {
			vals[index++] = this.obj.getString(key);
		}
		return vals;
	}

	@Override
	public String raw() {
		return this.obj.toString(0);
	}

	@Override
	public void setFormId(String formId) {
		this.obj.put("formid", formId);
	}

	@Override
	public String getFormId() {
		return this.obj.getString("formid");
	}

	@Override
	public String sender() {
		return this.obj.getString("sender");
	}

	@Override
	public String senderEmail() {
		return this.obj.getString("senderEmail");
	}

	@Override
	public String senderName() {
		return this.obj.getString("senderName");
	}

}
