/*
 * Exposes a static dpToPx that forwards its argument to DensityHelper.dpToPx.
 */
package app.util;

public final class DensityUtils extends DensityHelper {
    public static int dpToPx(float f) {
        return DensityHelper.dpToPx(f);
    }
}
