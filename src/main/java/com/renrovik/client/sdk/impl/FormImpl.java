/*
 * Collects fields in the order they are added and turns them into three JSON shapes: the form
 * layout, a display list giving the label and key of each field, and an empty reply template.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Field;
import com.renrovik.client.sdk.Form;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormImpl implements Form {

	private List<Field> fields;

	public FormImpl() {
		fields = new ArrayList<Field>();
	}

	@Override
	public JSONObject getFormDefn() {
		JSONObject master = new JSONObject();
		JSONArray fieldArr = new JSONArray();
		master.put("fields", fieldArr);
		for (Field field : fields) {
			JSONObject fieldDefn = field.getFormDefn();
			// A non-label field that has a label gets an extra label field placed before it. Name
			// "age" with label "Your age" adds a label field named agelbl with value "Your age",
			// then the field itself.
			if (!"label".equals(fieldDefn.getString("type"))) {
				if (fieldDefn.has("label")) {
					Field label = new FactoryImpl().label().name(fieldDefn.getString("name") + "lbl").value(fieldDefn.getString("label"));
					fieldArr.put(label.getFormDefn());
				}
			}
			fieldArr.put(fieldDefn);
		}
		return master;
	}

	@Override
	public Form addField(Field field) {
		this.fields.add(field);
		return this;
	}

	@Override
	public JSONObject getDetailDefn() {
		JSONObject master = new JSONObject();
		JSONArray fields = new JSONArray();
		master.put("fields", fields);
		for (Field field : this.fields) {
			JSONObject fieldDefn = field.getFormDefn();
			JSONObject fieldDetail = new JSONObject();
			// Every field, labels included, needs both a label and a name, or getString throws.
			fieldDetail.put("display", fieldDefn.getString("label"));
			fieldDetail.put("key", fieldDefn.getString("name"));
			fields.put(fieldDetail);
		}
		return master;
	}

	@Override
	public JSONObject getRespDefn() {
		JSONObject master = new JSONObject();
		// An empty form gives an empty object. Otherwise each non-label field's name gets an empty
		// value.
		if (this.fields.size() > 0) {
			master.put("action", "Reply");
			master.put("maction", "");
			master.put("formid", "");
			for (Field field : fields) {
				JSONObject conf = field.getFormDefn();
				if (!"label".equals(conf.getString("type"))) {
					master.put(conf.getString("name"), "");
				}
			}
		}
		return master;
	}

}
