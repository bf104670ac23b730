/*
 * Holds three int resource ID constants, fixed at compile time.
 */
package app.resources2;

public final class DimenIds {
    public static final int dimenLarge = 0x7f0700a4;
    public static final int dimenMedium = 0x7f0700a5;
    public static final int dimenSmall = 0x7f0700a6;
}
