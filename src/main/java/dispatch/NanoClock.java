/*
 * Singleton time source that reads System.nanoTime, which measures elapsed intervals rather than
 * wall-clock time.
 */
package dispatch;

import org.jetbrains.annotations.NotNull;

public final class NanoClock extends TimeSource {
    @NotNull
    public static final NanoClock INSTANCE = new NanoClock();

    private NanoClock() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
