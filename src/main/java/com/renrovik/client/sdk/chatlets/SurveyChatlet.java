/*
 * Builds a survey message from an inline JSON template. setQuestion writes the question into
 * content.text. Each addOption appends a "sendmsg" button whose deffields.resp carries the option,
 * and the template's summary and detail fields count and show that "resp" value. The form id is
 * kept in a field and is not written into the JSON.
 */
package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

public class SurveyChatlet implements Chatlet {

    private String formid;
    private JSONObject chatlet;
	private ArrayList<String> registerForReply = new ArrayList<String>();

    public SurveyChatlet() {
        chatlet = new JSONObject(getBasicTemplate());
    }

    private String getBasicTemplate() {
        // The "summdesc" field counts replies by their "resp" key, which is the same key each
        // option button sets in addOption.
        return "{\"content\":{\"text\":\"\"},\"summdesc\":{\"fields\":[{\"drilldown\":\"resp\",\"operation\":\"Count\",\"hidden\":\"true\",\"name\":\"yesno\",\"display\":\"Count\",\"fieldname\":\"resp\"}]},\"xslt\":\"survey-2.7.2\",\"detailsLinkVisibility\":\"all\",\"detdesc\":{\"label\":\"Replies\",\"showcount\":\"true\",\"fields\":[{\"display\":\"Response\",\"key\":\"resp\"}]},\"actionreplace\":\"replace\",\"type\":\"primary\",\"actions\":{\"actitem\":[]},\"comments\":{\"addcomment\":\"false\"},\"minCrv\":\"3\",\"displayname\":\"Bestseller Survey\",\"rim\":{}}";
    }

    @Override
    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return this.formid;
    }

    @Override
    public Reply createReply() {
        // The reply carries a null form id until setFormId has been called.
        return new ReplyImpl(this.formid);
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


    @Override
    public String raw() {
        return chatlet.toString();
    }

    public SurveyChatlet setQuestion(String question) {
        chatlet.getJSONObject("content").put("text", question);
        return this;
    }

    public SurveyChatlet addOption(String option) {
        // The option is spliced into the JSON text as is, without quotes, so it is parsed as a
        // JSON value. Passing "\"Yes\"" gives resp "Yes", while characters such as } or , in the
        // option change the parsed structure or fail the parse.
        String item = "{\"button\":{\"deffields\":{\"resp\":"+option+"},\"resptype\":\"sendmsg\",\"label\":\"Reply\"}}";
        JSONObject jitem = new JSONObject(item);
        chatlet.getJSONObject("actions").getJSONArray("actitem").put(jitem);
        return this;
    }
	public void setXSLTForChatlet(String xslt) {
		chatlet.put("xslt", xslt);
	}

    public void enableComments(boolean enable) {
        // Stores a boolean, whereas the template holds the string "false", so the value's JSON
        // type changes once this is called.
        chatlet.getJSONObject("comments").put("addcomment", enable);
    }

}
