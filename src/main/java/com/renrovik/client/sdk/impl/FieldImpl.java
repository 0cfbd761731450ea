/*
 * Builds one form field as a JSON object. Setters overwrite a single key, while validations and
 * options append to arrays that are created on first use.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldImpl implements Field {

	private JSONObject data;

	/**
	 * creates a field of the given type
	 * @param type can be one of (input/select/label)
	 */
	public FieldImpl(String type) {
		data = new JSONObject();
		data.put("type", type);
	}

	public JSONObject getFormDefn() {
		// Returns a copy made by reparsing, so changes to the result don't reach this field.
		return new JSONObject(data.toString());
	}

	public Field name(String name) {
		data.put("name", name);
		return this;
	}

	public Field label(String label) {
		data.put("label", label);
		return this;
	}

	public Field value(String value) {
		data.put("value", value);
		return this;
	}

	public Field addRegexValidation(String regex, String message) {
		if (!data.has("validator")) {
			data.put("validator", new JSONArray());
		}
		JSONObject vali = new JSONObject();
		// Each call appends one {regx, emsg} entry, so validations keep the order in which they
		// were added.
		vali.put("regx", regex);
		vali.put("emsg", message);
		data.getJSONArray("validator").put(vali);
		return this;
	}

	public Field addOption(String option) {
		if (!data.has("options")) {
			data.put("options", new JSONArray());
		}
		JSONObject opt = new JSONObject();
		opt.put("val", option);
		data.getJSONArray("options").put(opt);
		return this;
	}

}
