/*
 * Exposes a single int identifier as a compile-time constant inlined into callers.
 */
package app.resources.values;

public final class ResourceIdValue {

    final public static int resourceId = 2131296956;
}
