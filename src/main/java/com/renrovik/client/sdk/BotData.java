/*
 * Declares bot-scoped storage addressed by table and field names, with the whole store exposed as
 * one JSON object through data().
 */
package com.renrovik.client.sdk;

import org.json.JSONObject;

public interface BotData {

    JSONObject data();

    void addField(String table, String field, String value);

    String getField(String table, String field);

    void addToField(String table, String field, int value);

    void addRow(String table, String[] fieldsValues);

    void remove(String table);

    void removeField(String table, String field);

}
