/*
 * Singleton dispatcher that passes every block to the shared scheduler under the blocking task
 * context, without fair ordering.
 */
package dispatch;

import job.Dispatcher;

import common.ParallelismCheck;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

final class DefaultDispatcher extends Dispatcher {
    @NotNull
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    @Override
    public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
        SharedScheduler.INSTANCE.dispatchTask(block, SchedulerSettings.BLOCKING_CONTEXT, false);
    }

    @Override
    @NotNull
    public Dispatcher limitParallelism(int parallelism) {
        // Rejects invalid values before any comparison with the pool size.
        ParallelismCheck.check(parallelism);
        // A limit at or above the pool size imposes no restriction
        if (parallelism >= SchedulerSettings.MAX_POOL_SIZE) {
            return this;
        }
        // Smaller limits get the base class's limited view over this dispatcher.
        return super.limitParallelism(parallelism);
    }
}
