/*
 * Memberless marker for types, fields, methods and constructors, kept at default class retention.
 */
package com.pribevan.mars.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
@Keep
public @interface KeepForMSDK {
}
