/*
 * Wraps chatlet JSON text received from outside the bot. It keeps the text as given for raw() and
 * takes the formid from it when that key is present. Replies, including the expiry reply, are
 * addressed to that formid.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Expirable;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

public class IncomingChatlet implements Chatlet, Expirable {
    private JSONObject obj;
    private String messageString, formid;
    private ArrayList<String> registerForReply = new ArrayList<>();

    @Override
    public Chatlet alias(String alias) {
        registerForReply.add(alias);
        return this;
    }

    @Override
    public String[] getAlias() {
        return registerForReply.toArray(new String[0]);
    }

    /**
     * Any parse failure is swallowed. The text is still kept for raw(), but formid stays null
     * unless setFormId is called later.
     */
    public IncomingChatlet(String jsonText) {
        try {
            messageString = jsonText;
            obj = new JSONObject(messageString);
            if (obj.has("formid")) {
                formid = obj.getString("formid");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Reply createReply() {
        return new ReplyImpl(formid);
    }

    /**
     * Returns the original text unchanged; the parsed object is never serialized again.
     */
    @Override
    public String raw() {
        return messageString;
    }

    @Override
    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    /**
     * Builds a reply to this chatlet's formid with the field type set to expiry.
     */
    @Override
    public Reply expireNow() {
        return createReply().addField("type", "expiry");
    }

}
