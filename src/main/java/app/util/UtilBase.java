/*
 * Declares a package-private class with only an empty public constructor.
 */
package app.util;

class UtilBase {
    public UtilBase() {
    }
}
