/*
 * Holds a single integer resource identifier, fixed once by a static initializer.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131296988;
    }
}
