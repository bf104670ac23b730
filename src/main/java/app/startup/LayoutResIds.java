/*
 * Holds a single int constant, layoutId, for other code to reference.
 */
package app.startup;

public final class LayoutResIds {

    public static final int layoutId = 2131820783;
}
