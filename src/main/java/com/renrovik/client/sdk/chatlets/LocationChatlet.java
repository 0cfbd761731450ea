/*
 * Builds a check-in location chatlet from a fixed JSON template. Its question goes in queslabel
 * instead of a content section. The formid and aliases live only on the object, and createReply
 * uses that formid, so setFormId must be called before createReply. raw() serializes the JSON as
 * it stands at the time of the call.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationChatlet implements Chatlet {

    private JSONObject chatlet = null;
    private ArrayList<String> registerForReply = new ArrayList<>();
    private String formid;

    @Override
    public Chatlet alias(String aliasName) {
        registerForReply.add(aliasName);
        return this;
    }

    @Override
    public String[] getAlias() {
        return registerForReply.toArray(new String[0]);
    }

    
    public LocationChatlet() {
        // The template's type is locform with xslt locform-2.7.2. numresp starts at "0", and the
        // question label has a default.
        chatlet = new JSONObject(
                "{\"imgUrl\":\"location.png\",\"type\":\"locform\",\"displayname\":\"Location\",\"xslt\":\"locform-2.7.2\","
                        + "\"queslabel\":\"Please Check-in \",\"minCrv\":\"2\",\"numresp\":\"0\"}");
    }

    /**
     * set header text for the chatlet
     * 
     * @param question
     *            text of question
     * @return {@link LocationChatlet}
     */
    public LocationChatlet setQuestion(String question) {
        // Overwrites the default check-in label, since this chatlet type reads its question from
        // queslabel.
        chatlet.put("queslabel", question);
        return this;
    }

    @Override
    public Reply createReply() {
        return new ReplyImpl(formid);
    }

    @Override
    public String raw() {
        // With an indent factor of 0, the output is compact, the same as toString().
        return chatlet.toString(0);
    }

    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    /**
     * pass the xslt file for the chatlet
     * 
     * @param xsltFileName
     *            file name
     */
    public void setXSLTForChatlet(String xsltFileName) {
        // Replaces the template's locform-2.7.2 stylesheet name.
        chatlet.put("xslt", xsltFileName);
    }

}
