/*
 * Source-only annotation used as a holder for a string constant that names an extension package.
 */
package com.pribevan.mars.extensions.shared;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MarsExtensionPackageNames {    
    @NonNull
    String Admob = "com.pribevan.mars.thirdparty.extensions.admoblib";

}
