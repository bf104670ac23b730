/*
 * Holds a single int resource ID constant, fixed at compile time.
 */
package app.resources2;

public final class IntIds {
    public static final int mailViewId = 0x7f04031e;
}
