/*
 * Builds form fields of one fixed type each and assembles forms, either empty or from a JSON
 * template file. formFromTemplate reads the file through readTemplate, then replays each field
 * definition through the Field builder: type first, then name, label, value, options and regex
 * validations, before adding the field to a new form.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Factory;
import com.renrovik.client.sdk.Field;
import com.renrovik.client.sdk.Form;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every builder call returns a new, independent field. The type strings here are the ones FormImpl
 * compares against, such as "label".
 */
public class FactoryImpl implements Factory {

    public FactoryImpl() {
    }

    @Override
    public Field label() {
        return new FieldImpl("label");
    }

    @Override
    public Field input() {
        return new FieldImpl("input");
    }

    @Override
    public Field select() {
        return new FieldImpl("select");
    }

    @Override
    public Field hidden() {
        return new FieldImpl("hidden");
    }

    /**
     * The file holds {"fields": [...]}, each field as Field.getFormDefn gives it (type, name,
     * label, value, options, validator).
     */
    @Override
    public Form formFromTemplate(String formJson) {
        Form form = form();
        // The argument is used as a file path, not as JSON text.
        JSONArray fields = readTemplate(formJson).getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject defn = fields.getJSONObject(i);
            // A definition without "type" throws JSONException, so no form is returned.
            Field field = new FieldImpl(defn.getString("type"));
            if (defn.has("name")) {
                field.name(defn.getString("name"));
            }
            if (defn.has("label")) {
                field.label(defn.getString("label"));
            }
            if (defn.has("value")) {
                field.value(defn.getString("value"));
            }
            // optJSONArray gives null when the key is absent or not an array, so the loop then
            // runs zero times.
            JSONArray options = defn.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                field.addOption(options.getJSONObject(j).getString("val"));
            }
            JSONArray validators = defn.optJSONArray("validator");
            for (int j = 0; validators != null && j < validators.length(); j++) {
                // Each validator entry needs both "regx" and "emsg", or getString throws.
                field.addRegexValidation(validators.getJSONObject(j).getString("regx"), validators.getJSONObject(j).getString("emsg"));
            }
            form.addField(field);
        }
        return form;
    }

    /**
     * Reads a template file holding one JSON object, in UTF-8.
     */
    public static JSONObject readTemplate(String filename) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, such as a missing file or invalid JSON, becomes an unchecked exception
            // with the cause kept.
            throw new RuntimeException("Could not read template " + filename, e);
        }
    }

    @Override
    public Form form() {
        return new FormImpl();
    }
}
