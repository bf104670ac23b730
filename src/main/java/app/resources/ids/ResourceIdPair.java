/*
 * Holds two fixed int identifiers as compile-time constants inlined into callers.
 */
package app.resources.ids;

public final class ResourceIdPair {

    final public static int first = 2131821368;
    final public static int second = 2131821369;
}
