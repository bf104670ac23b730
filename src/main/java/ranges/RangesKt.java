/*
 * Each method forwards its arguments in the same order to the same-named static method of
 * RangesBase and returns that result unchanged. Their behaviour, including on equal or reversed
 * bounds, is decided there. Because RangesKt extends RangesBase, these declarations hide the
 * inherited statics of the same signature.
 */
package ranges;

import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

public final class RangesKt extends RangesBase {
    public RangesKt() {
    }

    public static float maxFloat(float first, float second) {
        return RangesBase.maxFloat(first, second);
    }

    public static int maxInt(int first, int second) {
        return RangesBase.maxInt(first, second);
    }

    public static long maxLong(long first, long second) {
        return RangesBase.maxLong(first, second);
    }

    public static int minInt(int first, int second) {
        return RangesBase.minInt(first, second);
    }

    public static long minLong(long first, long second) {
        return RangesBase.minLong(first, second);
    }

    /**
     * Which argument is the value and which are the bounds is decided by RangesBase; all three
     * pass through in order.
     */
    public static float clampFloat(float first, float second, float third) {
        return RangesBase.clampFloat(first, second, third);
    }

    public static int clampInt(int first, int second, int third) {
        return RangesBase.clampInt(first, second, third);
    }

    public static long clampLong(long first, long second, long third) {
        return RangesBase.clampLong(first, second, third);
    }

    @NotNull
    public static kotlin.ranges.a_2 rangeUntil(int first, int second) {
        return RangesBase.rangeUntil(first, second);
    }

    /**
     * Both arguments are declared non-null and go to RangesBase unchanged.
     */
    public static int randomFromRange(@NotNull IntRange intRange, @NotNull kotlin.random.c_2 random) {
        return RangesBase.randomFromRange(intRange, random);
    }

    @NotNull
    public static IntRange rangeTo(int first, int second) {
        return RangesBase.rangeTo(first, second);
    }
}
