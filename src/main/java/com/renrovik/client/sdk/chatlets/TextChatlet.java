/*
 * Sends a plain text message: raw() returns the text as given, setFormId discards its argument,
 * getFormId returns null and no reply is created.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;

import java.util.ArrayList;

/**
 * Each call to alias() adds one entry, and getAlias() returns them in the order they were added.
 */
public class TextChatlet implements Chatlet {

    /**
     * Returned by raw() unchanged, with no JSON wrapping.
     */
    private String msg;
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
    public TextChatlet(String message) {
        this.msg = message;
    }

    @Override
    public Reply createReply() {
        return null;
    }
    
	@Override
	public String raw() {
	    return msg;
	}


	@Override
	public void setFormId(String formid) {
	    
	}
	
	@Override
	public String getFormId() {
	    return null;	
	}

}
