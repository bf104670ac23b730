/*
 * Attaches a required tag string to a method, read back through value().
 */
package com.pribevan.mars.annotation;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention lets reflection find this annotation on a Method and read its tag.
 */
@Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface MarsMessageProcessTag {
	/**
     * The tag id to process message
     *
     * @return tag
     */
	@NonNull
    String value();
}
