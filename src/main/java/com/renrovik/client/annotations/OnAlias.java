package com.renrovik.client.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Called for a reply to a chatlet that was posted with this alias
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnAlias {
    /**
     * alias given to the chatlet with Chatlet.alias
     *
     * @return alias
     */
    String value();
}
