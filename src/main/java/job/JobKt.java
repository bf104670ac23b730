/*
 * Exposes static entry points that forward each call unchanged to JobImplKt and return its result,
 * so no logic or state lives in this class.
 */
package job;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class JobKt {
    @NotNull
    public static final CompletableJob asCompletableJob(Job job) {
        return JobImplKt.asCompletableJob(job);
    }

    /**
     * The mask and marker arguments are passed through as given, and JobImplKt alone decides what
     * they do.
     */
    public static CompletableJob asCompletableJobWithDefaults(Job job, int mask, Object marker) {
        return JobImplKt.asCompletableJobWithDefaults(job, mask, marker);
    }

    public static final void cancelJob(@NotNull CoroutineContext ctx, CancellationException cause) {
        JobImplKt.cancelJob(ctx, cause);
    }

    public static final void cancelChildren(@NotNull Job job) {
        JobImplKt.cancelChildren(job);
    }

    public static final void ensureActive(@NotNull CoroutineContext ctx) {
        JobImplKt.ensureActive(ctx);
    }

}
