/*
 * Declares an empty class with no fields, methods or superclass besides Object.
 */
package com.pribevan.mars.view.rview;

public class UJAreaCodeItemAdapter {
}
