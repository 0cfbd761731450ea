/*
 * Builds a rich-media message from a JSON template whose file fields start blank. The constructor
 * fills "fileId" with a random UUID, so each instance carries its own id. The public setters
 * overwrite top-level keys, and raw() prints the tree compactly. The form id is held only in a
 * field and never written into the JSON. This chatlet produces no reply object.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class RichmediaChatlet implements Chatlet {
	private JSONObject chatlet = null;
	private ArrayList<String> registerForReply = new ArrayList<String>();
	private String formid;

	@Override
	public Chatlet alias(String alias) {
		registerForReply.add(alias);
		return this;
	}

	@Override
	public String[] getAlias() {
		return registerForReply.toArray(new String[0]);
	}

	public RichmediaChatlet() {
		chatlet = new JSONObject(getTemplate());
		// A fresh random UUID per instance. setFileId is private, so this is the only place the id
		// is assigned.
		setFileId(UUID.randomUUID().toString());
	}

	private String getTemplate() {
		return "{"+
		"    \"summdesc\": {"+
		"        \"fields\": []"+
		"    },"+
		"    \"detailsLinkVisibility\": \"all\","+
		"    \"detdesc\": {"+
		"        \"showcount\": \"false\","+
		"        \"label\": \"Replies\","+
		"        \"fields\": []"+
		"    },"+
		"    \"type\": \"primary\","+
		"    \"content\": {"+
		"        \"text\": \"This form is not supported on the current version of Teamchat.\""+
		"    },"+
		"    \"fileMime\": \"\","+
		"    \"fileUrl\": \"\","+
		"    \"fileSize\": \"\","+
		"    \"fileId\": \"\","+
		"    \"thumbBase64\": \"\","+
		"    \"xslt\": \"rmform-2.7.2\","+
		"    \"comments\": {"+
		"        \"addcomment\": true"+
		"    },"+
		"    \"quesl\": \"Question\","+
		"    \"actionreplace\": \"\","+
		"    \"actions\": {"+
		"        \"actitem\": []"+
		"    },"+
		"    \"displayname\": \"Richmedia\""+
		"}";
	}

	public RichmediaChatlet setFileMime(String fileMime) {
		chatlet.put("fileMime", fileMime);
		return this;
	}

	public RichmediaChatlet setFileUrl(String fileUrl) {
		chatlet.put("fileUrl", fileUrl);
		return this;
	}

	public RichmediaChatlet setThumbnailUrl(String thumbnailUrl) {
		// Stored under the "thumbBase64" key exactly as given, whatever form the string takes.
		chatlet.put("thumbBase64", thumbnailUrl);
		return this;
	}

	public RichmediaChatlet setFileSize(String fileSize) {
		chatlet.put("fileSize", fileSize);
		return this;
	}

	private void setFileId(String fileId) {
		chatlet.put("fileId", fileId);
	}

	@Override
	public Reply createReply() {
		// Always null, so callers must check before using the reply.
		return null;
	}

	@Override
	public String raw() {
		// Indent factor 0 gives compact output with no added whitespace.
		return chatlet.toString(0);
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
