/*
 * Holds one fixed int identifier as a compile-time constant inlined into callers.
 */
package app.resources.ids;

public final class ResourceIdSingle {

    final public static int resourceId = 2131230827;
}
