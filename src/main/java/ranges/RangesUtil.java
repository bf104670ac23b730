/*
 * Package-private class with only an empty public constructor.
 */
package ranges;

class RangesUtil {
    public RangesUtil() {
    }
}
