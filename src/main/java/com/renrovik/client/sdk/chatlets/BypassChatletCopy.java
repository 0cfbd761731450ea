package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A direct link to primary chatlet. Any change to the chatlet base template should be included in this object to support it.
 *
 */
public class BypassChatletCopy implements Chatlet {
    private String formid;
    private JSONObject chatlet;
    private JSONObject content;
    private ArrayList<String> registerForReply = new ArrayList<>();

    /**
     * get a chatlet object from an existing chatlet and enable editing in it
     *
     * @param chatlet from which a primary chatlet is to be created
     */
    public BypassChatletCopy(Chatlet chatlet) {
        // This parses the source's raw text, so edits here never touch the source chatlet. formid
        // is not read from that text and stays null until setFormId.
        this.chatlet = new JSONObject(chatlet.raw());
        // This must run before any edit. The source needs a "content" object, or getJSONObject
        // throws.
        loadSections();
        this.chatlet.remove("type");
    }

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
     * set header text for the chatlet
     *
     * @param question text of question
     * @return {@link BypassChatletCopy}
     */
    public BypassChatletCopy setQuestion(String question) {
        content.put("text", question);
        return this;
    }

    /**
     * set the html header for the chatlet
     *
     * @param question question
     * @return {@link BypassChatletCopy}
     */
    public BypassChatletCopy setQuestionHtml(String question) {
        content.put("html", question);
        return this;
    }

    @Override
    public Reply createReply() {
        // The reply carries whatever formid holds, which is null before setFormId.
        return new ReplyImpl(formid);
    }

    @Override
    public String raw() {
        return this.chatlet.toString();
    }

    @Override
    public void setFormId(String formid) {
        // Unlike the other chatlets here, the form id is also written into the JSON that raw()
        // returns.
        chatlet.put("formid", formid);
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    private void loadSections() {
        content = chatlet.getJSONObject("content");
    }
}
