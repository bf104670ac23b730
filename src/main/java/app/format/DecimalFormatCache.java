/*
 * Holds four per-thread DecimalFormat slots, each filled with a new, empty ThreadLocal by the
 * static initializer, plus a constant enabled flag that is false.
 */
package app.format;

import java.text.DecimalFormat;

import org.jetbrains.annotations.NotNull;

public final class DecimalFormatCache {
    private static final boolean enabled = false;
    @NotNull
    private static final ThreadLocal<DecimalFormat>[] formatters = new ThreadLocal[4];

    public static final boolean isEnabled() {
        return enabled;
    }

    static {
        int i = 0;

        for(int count = formatters.length; i < count; ++i) {
            DecimalFormatCache.formatters[i] = (ThreadLocal)(new ThreadLocal());
        }

    }
}
