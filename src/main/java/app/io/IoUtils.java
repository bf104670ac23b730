/*
 * Package-private class holding only an empty public constructor, with no state or behavior.
 */
package app.io;

class IoUtils {
    public IoUtils() {
    }
}
