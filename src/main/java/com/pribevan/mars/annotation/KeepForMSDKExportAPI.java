/*
 * Documented marker for types, fields, methods and constructors; with no @Retention it keeps
 * default class retention.
 */
package com.pribevan.mars.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
@Keep
public @interface KeepForMSDKExportAPI {
}
