/*
 * Builds a checklist chatlet as a JSON object that starts from a fixed template and is edited in
 * place by its setters. Each addOption call appends a Reply button to actions.actitem, and raw()
 * serializes the current state. The formid and aliases are kept outside the JSON, and createReply
 * uses that formid. So setFormId must run before createReply, or the reply is built with a null
 * formid.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckListChatlet implements Chatlet {
    private String formid;
    private JSONObject chatlet;
    private ArrayList<String> registerForReply = new ArrayList<>();

    public CheckListChatlet() {
        // The template is parsed once here, and every later setter changes this same object.
        chatlet = new JSONObject(getBasicTemplate());
    }

    /**
     * detdesc lists a single Response column keyed resp, the same key each option button sends.
     */
    private String getBasicTemplate() {
        return "{"
                + "\"content\":{"
                + "\"text\":\"\""
                + "},"
                + "\"xslt\":\"survey-2.7.2\","
                + "\"summdesc\":{"
                + "\"fields\":[]},"
                + "\"detailsLinkVisibility\":\"all\","
                + "\"detdesc\":{"
                + "\"label\":\"Replies\","
                + "\"showcount\":\"true\","
                + "\"fields\":[{"
                + "\"display\":\"Response\","
                + "\"key\":\"resp\"}]},"
                + "\"type\":\"primary\","
                + "\"actionreplace\":\"\","
                + "\"actions\":{"
                + "\"showCounts\":\"false\","
                + "\"actitem\":[]},"
                + "\"comments\":{"
                + "\"addcomment\":\"false\""
                + "},"
                + "\"minCrv\":\"3\","
                + "\"displayname\":\"Servicing Checklist\""
                + "}";
    }

    /**
     * Stores the id only on this object and never writes it into the chatlet JSON.
     */
    public void setFormId(String formId) {
        this.formid = formId;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    @Override
    public Reply createReply() {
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

    /**
     * The text goes under content.text, which the template starts as an empty string.
     */
    public CheckListChatlet setQuestion(String question) {
        chatlet.getJSONObject("content").put("text", question);
        return this;
    }

    /**
     * The option text is placed directly into the JSON source without escaping, so it is parsed as
     * a JSON value. Each call adds one sendmsg button labelled Reply, and its deffields send the
     * option under resp.
     */
    public CheckListChatlet addOption(String option) {
        JSONObject action = new JSONObject("{\"button\":"
                + "{\"deffields\":{"
                + "\"resp\":" + option + "},"
                + "\"resptype\":\"sendmsg\","
                + "\"label\":\"Reply\"}}");
        chatlet.getJSONObject("actions").getJSONArray("actitem").put(action);
        return this;
    }

    public void setXSLTForChatlet(String xsltName) {
        chatlet.put("xslt", xsltName);
    }

    /**
     * Stores a JSON boolean in place of the string "false" the template starts with.
     */
    public void enableComments(boolean bool) {
        chatlet.getJSONObject("comments").put("addcomment", bool);
    }

}
