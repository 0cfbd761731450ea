package com.renrovik.client.sdk;

import org.json.JSONObject;

/**
 * Obtained from Factory.form(). addField returns the Form, so a form is built in one chain.
 */
public interface Form {

    public Form addField(Field field);

    public JSONObject getFormDefn();

    public JSONObject getDetailDefn();

    public JSONObject getRespDefn();

}
