package com.renrovik.client.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field in the chatlet posted by a bot has to match exactly
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnKeyword {
    /**
     * key which must be present in the chatlet
     * 
     * @return key
     */
    String value();

    /**
     * should exact case match be done on key
     * @return true / false
     */
    boolean isCaseSensitive() default false;

    /**
     * can the value contain additional params.
     * if value = update
     * update newvalue
     * or
     * update vallue2
     * 
     * @return true / false
     */
    boolean hasParams() default false;

}
