/*
 * Declares a form field set up through chained calls that each return the field, with its JSON
 * definition from getFormDefn.
 */
package com.renrovik.client.sdk;

import org.json.JSONObject;

public interface Field {

    public Field name(String name);

    public Field value(String value);

    public Field addRegexValidation(String regex, String errorMessage);

    public Field addOption(String option);

    public Field label(String label);

    public JSONObject getFormDefn();

}
