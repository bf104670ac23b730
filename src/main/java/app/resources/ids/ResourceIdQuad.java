/*
 * Holds four consecutive int identifiers as compile-time constants inlined into callers.
 */
package app.resources.ids;

public final class ResourceIdQuad {

    final public static int first = 2131492897;
    final public static int second = 2131492898;
    final public static int third = 2131492899;
    final public static int fourth = 2131492900;
}
