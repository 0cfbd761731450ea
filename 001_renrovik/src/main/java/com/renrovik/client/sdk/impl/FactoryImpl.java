package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.Factory;
import com.renrovik.client.sdk.Field;
import com.renrovik.client.sdk.Form;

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

    @Override
    public Form formFromTemplate(String formJson) {
        return null;
    }

    @Override
    public Form form() {
        return new FormImpl();
    }
}
