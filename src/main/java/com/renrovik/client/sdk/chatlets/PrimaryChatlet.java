package com.renrovik.client.sdk.chatlets;

import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Form;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.impl.FactoryImpl;
import com.renrovik.client.sdk.impl.ReplyImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To create a new pre-configured chatlet.
 *
 */
public class PrimaryChatlet implements Chatlet {
    private String formid;
    /**
     * Root JSON tree. content, summary, details, comments and actions point into it, so edits
     * through them change what raw() returns.
     */
    private JSONObject chatlet;
    private JSONObject content;
    private JSONObject summary;
    private JSONObject details;
    private JSONObject comments;
    private JSONObject actions;
    /**
     * The single reply button. It stays null until setReplyAction, setReplyLabel or setReplyScreen
     * creates it, and that first call fixes its resptype.
     */
    private JSONObject action;
    /**
     * Reply form kept outside the tree. raw() copies it into the button as a JSON string.
     */
    private JSONObject form;
    /**
     * Response definition. Only setReplyScreen sets it, together with form's fields.
     */
    private JSONObject resp;
    private ArrayList<String> registerForReply = new ArrayList<>();

    /**
     * Loads and creates a primary chatlet from the configured jsonText file name
     *
     * @param filename file name
     * @return
     */
    public static PrimaryChatlet createFromTemplate(String filename) {
        // The file holds the chatlet's JSON, in the shape of getBasicTemplate.
        PrimaryChatlet primary = new PrimaryChatlet();
        primary.chatlet = FactoryImpl.readTemplate(filename);
        primary.loadSections();
        return primary;
    }

    /**
     * Creates a chatlet with enabled data capture, where each response gets captured as the response of the chatlet
     */
    public PrimaryChatlet() {
        chatlet = new JSONObject(getBasicTemplate());
        loadSections();
    }

    private String getBasicTemplate() {
        return "{"
                + "    \"imgUrl\": \"\","
                + "    \"type\": \"primary\","
                + "    \"displayname\": \"Primary Chatlet\","
                + "    \"content\": {"
                + "        \"text\": \"\","
                + "        \"html\": \"\""
                + "    },"
                + "    \"xslt\": \"primary-2.7.2\","
                + "    \"summdesc\": {"
                + "        \"fields\": []"
                + "    },"
                + "    \"detailsLinkVisibility\": \"hidden\","
                + "    \"detdesc\": {"
                + "        \"label\": \"Replies\","
                + "        \"showcount\": \"true\","
                + "        \"fields\": []"
                + "    },"
                + "    \"actionreplace\": \"replace\","
                + "    \"actions\": {"
                + "        \"actitem\": [" //action-item
                + "        ]"
                + "    },"
                + "    \"comments\": {"
                + "        \"addcomment\": \"false\""
                + "    },"
                + "}";
    }

    /**
     * allow comments against this chatlet
     *
     * @param allow boolean for storing comments
     * @return
     */
    public PrimaryChatlet allowComments(boolean allow) {
        // Stored as the strings "true" and "false", matching the template.
        if (allow) {
            comments.put("addcomment", "true");
        } else {
            comments.put("addcomment", "false");
        }
        return this;
    }

    /**
     * set the text of the question in this chatlet
     *
     * @param question text of question
     * @return
     */
    public PrimaryChatlet setQuestion(String question) {
        content.put("text", question);
        return this;
    }

    /**
     * set the html to be provided for the question in this chatlet
     *
     * @param question question html
     * @return
     */
    public PrimaryChatlet setQuestionHtml(String question) {
        content.put("html", question);
        return this;
    }

    /**
     * set and enable the form fields for this chatlet. This enables the data-capture mode in this chatlet.
     * Responses get captured as data in the chatlet
     *
     * @param questionnaire {@link Form} object which enables data capture
     * @return
     */
    public PrimaryChatlet setReplyScreen(Form questionnaire) {
        // Detail fields are replaced outright. A compose button is added only if no button exists
        // yet, so a sendmsg button from setReplyAction is kept.
        JSONArray respArr = questionnaire.getFormDefn().getJSONArray("fields");
        resp = questionnaire.getRespDefn();
        details.put("fields", questionnaire.getDetailDefn().getJSONArray("fields"));
        checkAndAddButtonAction();
        form.put("imgUrl", "");
        form.put("type", "meta");
        form.put("fields", respArr);
        return this;
    }

    /**
     * set the text / label to appear on the button in the chatlet
     *
     * @param label text of the button
     * @return
     */
    public PrimaryChatlet setReplyLabel(String label) {
        // If setReplyAction ran first, this relabels its sendmsg button; otherwise a compose
        // button is made. The label also becomes the form's displayname.
        checkAndAddButtonAction();
        action.put("label", label);
        form.put("imgUrl", "");
        form.put("type", "meta");
        form.put("displayname", label);
        return this;
    }

    /**
     * set the label to be used for mouse over and details screen in case of a refresh
     *
     * @param label label / details text to be used when showing list of all responses received
     * @return
     */
    public PrimaryChatlet setDetailsLabel(String label) {
        details.put("label", label);
        return this;
    }

    /**
     * should details be shown on the chatlet
     *
     * @param show boolean indicating whether to show or not after shole
     * @return
     */
    public PrimaryChatlet showDetails(boolean show) {
        if (show) {
            chatlet.put("detailsLinkVisibility", "all");
        } else {
            chatlet.put("detailsLinkVisibility", "hidden");
        }
        return this;
    }

    /**
     * adds a new visible summary to be included in the chatlet
     *
     * @param name      indicate the column in which the summary field is to be added
     * @param operation indicate operation such as SUM / Average
     * @return
     */
    public PrimaryChatlet addSummary(String name, Operation operation) {
        String operationName;
        String operationOnColumn = "";
        // Example: name "amount" with SUM adds a field named "amountSum" displayed as "Total
        // (@{amount})". AVERAGE gives "amountAvg" and "Average (@{amount})".
        if (operation.equals(Operation.SUM)) {
            operationName = "Sum";
            operationOnColumn = "Total";
        } else if (operation.equals(Operation.AVERAGE)) {
            operationName = "Avg";
            operationOnColumn = "Average";
        } else {
            return this;
            // not supported through this call
        }
        JSONArray array = null;
        if (summary.has("fields")) {
            array = summary.getJSONArray("fields");
        } else {
            array = new JSONArray();
        }
        JSONObject obj = new JSONObject();
        obj.put("operation", operationName);
        obj.put("drilldown", "");
        obj.put("name", name + operationName);
        obj.put("display", operationOnColumn + " (@{" + name + "})");
        obj.put("fieldname", name);
        // The template always has summdesc.fields, so this appends to the live array inside the
        // chatlet.
        array.put(obj);
        return this;
    }

    /**
     * pass the action item data to be used when replying to this action
     *
     * @param label      label that appears on button
     * @param defaultKey default key that has to be sent against this action
     * @param value      value for default key
     * @return
     */
    public PrimaryChatlet setReplyAction(String label, String defaultKey, String value) {
        return setReplyAction(label, new JSONObject().put(defaultKey, value));
    }

    /**
     * pass the action item data to be used when replying to this action
     *
     * @param label      label that appears on button
     * @param defFields  default fields which are sent along with the reply
     * @return
     */
    public PrimaryChatlet setReplyAction(String label, JSONObject defFields) {
        // Only the first button setup counts. Once a button exists, whether from here or from
        // setReplyLabel or setReplyScreen, this call changes nothing.
        if (action != null) {
            return this;
        }
        JSONObject button = new JSONObject().put("button", new JSONObject().put("resptype", "sendmsg").put("label", label));
        action = button.getJSONObject("button");
        // deffields is stored as JSON text, not as a nested object.
        action.put("deffields", defFields.toString());
        JSONArray array = new JSONArray();
        array.put(button);
        // This replaces the whole actitem list, so the chatlet carries exactly one button.
        actions.put("actitem", array);
        return this;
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
        // form has fields only after setReplyScreen, which also sets resp, so resp is non-null
        // here. Both are rewritten on every call, so raw() reflects later form edits.
        if (action != null && form.has("fields")) {
            action.put("formjson", form.toString());
            action.put("respjson", resp.toString());
        }
        System.out.println(chatlet.toString());
        return chatlet.toString();
    }

    @Override
    public void setFormId(String formid) {
        this.formid = formid;
    }

    @Override
    public String getFormId() {
        return formid;
    }

    private void checkAndAddButtonAction() {
        if (action == null) {
            // Compose button with empty formjson and respjson. raw() fills them once form fields
            // exist.
            JSONObject button = new JSONObject("{" + "\"button\": {" + "\"resptype\": \"compose\","
                    + "\"label\": \"Reply\", " + "\"formjson\":\"\"," + "\"respjson\":\"\"" + "}" + "}");
            action = button.getJSONObject("button");
            JSONArray array = new JSONArray();
            array.put(button);
            // This replaces any earlier actitem list with this one button.
            actions.put("actitem", array);
        }
    }

    private void loadSections() {
        content = chatlet.getJSONObject("content");
        summary = chatlet.getJSONObject("summdesc");
        details = chatlet.getJSONObject("detdesc");
        comments = chatlet.getJSONObject("comments");
        actions = chatlet.getJSONObject("actions");
        // form starts empty, so raw() skips form data until setReplyScreen adds fields.
        form = new JSONObject();
    }

    /**
     * pass the xslt file for the chatlet
     *
     * @param xsltFileName file name
     */
    public void setXSLTForChatlet(String xsltFileName) {
        chatlet.put("xslt", xsltFileName);
    }

    public enum Operation {
        SUM, AVERAGE
    }

}
