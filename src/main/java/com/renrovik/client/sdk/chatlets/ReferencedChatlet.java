package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Allow creation of chatlet from jsontext and pass it on to clients. We shall not handle cases where the data has
 * to be captured in the jsonText and passed into different buckets. The content should be passed as is.
 *
 */
public class ReferencedChatlet implements Chatlet {
    private JSONObject chatlet;
    private String formid;
    private ArrayList<String> registerForReply = new ArrayList<>();

    /**
     * get a chatlet object from the jsontext
     *
     * @param jsontext from which a primary chatlet is to be created
     */
    public ReferencedChatlet(String jsontext) {
        // The JSON is kept as given. formid is not read from it and must be set with setFormId.
        chatlet = new JSONObject(jsontext);
    }

    public ReferencedChatlet(JSONObject def) {
        // This keeps the caller's object itself, so later changes to it show up in raw().
        chatlet = def;
    }

    @Override
    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    @Override
    public Reply createReply() {
        // The reply carries whatever formid holds, which is null before setFormId.
        return new ReplyImpl(formid);
    }

    @Override
    public Chatlet alias(String aliasName) {
        registerForReply.add(aliasName);
        return this;
    }

    @Override
    public String[] getAlias() {
        return registerForReply.toArray(new String[0]);
    }

    @Override
    public String raw() {
        return chatlet.toString();
    }
}
