package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * To create a new pre-configured chatlet to capture one response only. Similar to a yes / no response.
 *
 */

public class PollChatlet implements Chatlet {
    private String formid;
    private JSONObject chatlet;
    private JSONObject content;
    private JSONObject details;
    private ArrayList<String> registerForReply = new ArrayList<>();

    /**
     * Creates a chatlet with enabled data capture, where each response gets captured as the response of the chatlet
     */
    public PollChatlet() {
        // loadSections reads sections of the parsed tree, so it must follow parsing. A template
        // without "content" or "detdesc" would throw here.
        chatlet = new JSONObject(getBasicTemplate());
        loadSections();
    }

    /**
     * The template has one yesno action and a hidden Count summary. That summary and the single
     * detail column both read the resp field. Details are visible and comments are on.
     */
    private String getBasicTemplate() {
        return "{" +
                "    \"content\": {" +
                "        \"text\": \"\"," +
                "        \"html\": \"\"" +
                "    }," +
                "    \"xslt\": \"primary-2.7.2\"," +
                "    \"summdesc\": {" +
                "        \"fields\": [" +
                "            {" +
                "                \"operation\": \"Count\"," +
                "                \"drilldown\": \"resp\"," +
                "                \"hidden\": \"true\"," +
                "                \"name\": \"yesno\"," +
                "                \"display\": \"Count\"," +
                "                \"fieldname\": \"resp\"" +
                "            }" +
                "        ]" +
                "    }," +
                "    \"detailsLinkVisibility\": \"all\"," +
                "    \"detdesc\": {" +
                "        \"label\": \"Replies\"," +
                "        \"showcount\": \"true\"," +
                "        \"fields\": [" +
                "            {" +
                "                \"display\": \"Response\"," +
                "                \"key\": \"resp\"" +
                "            }" +
                "        ]" +
                "    }," +
                "    \"type\": \"primary\"," +
                "    \"actionreplace\": \"replace\"," +
                "    \"actions\": {" +
                "        \"actitem\": [" +
                "            {" +
                "                \"yesno\": {}" +
                "            }" +
                "        ]" +
                "    }," +
                "    \"comments\": {" +
                "        \"addcomment\": \"true\"" +
                "    }," +
                "    \"minCrv\": \"3\"," +
                "    \"displayname\": \"Poll\"" +
                "}";
    }

    /**
     * set the text of the question in this chatlet
     *
     * @param question text of question
     * @return
     */
    public PollChatlet setQuestion(String question) {
        content.put("text", question);
        return this;
    }

    /**
     * set the html to be provided for the question in this chatlet
     *
     * @param question question html
     * @return
     */
    public PollChatlet setQuestionHtml(String question) {
        content.put("html", question);
        return this;
    }

    /**
     * set the label to be used for mouse over and details screen in case of a refresh
     *
     * @param label label / details text to be used when showing list of all responses received
     * @return
     */
    public PollChatlet setDetailsLabel(String label) {
        details.put("label", label);
        return this;
    }

    /**
     * shows details after completing the polling on this chatlet
     *
     * @param show boolean indicating whether to show or not after shole
     * @return
     */
    public PollChatlet showDetails(boolean show) {
        // Only "all" and "hidden" are ever written. The template starts at "all".
        if (show) {
            chatlet.put("detailsLinkVisibility", "all");
        } else {
            chatlet.put("detailsLinkVisibility", "hidden");
        }
        return this;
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

    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    private void loadSections() {
        // These are cached references into chatlet, and the setters write through them. Replacing
        // "content" or "detdesc" via chatlet.put would leave these pointing at detached objects.
        content = chatlet.getJSONObject("content");
        details = chatlet.getJSONObject("detdesc");
    }

    /**
     * pass the xslt file for the chatlet
     *
     * @param xsltFileName file name
     */
    public void setXSLTForChatlet(String xsltFileName) {
        // This overwrites the template's xslt name in place.
        chatlet.put("xslt", xsltFileName);
    }

}
