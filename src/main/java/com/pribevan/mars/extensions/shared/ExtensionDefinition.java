/*
 * Marker annotation kept in source only, so compiled classes carry no trace of it.
 */
package com.pribevan.mars.extensions.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ExtensionDefinition {}
