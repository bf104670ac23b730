/*
 * Dispatcher that owns a TaskScheduler built from the pool sizes, keep-alive time and name given
 * to its constructor. Plain dispatch uses the scheduler's defaults, while dispatchTask passes an
 * explicit task context and fairness flag straight through.
 */
package dispatch;

import job.ExecutorDispatcher;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public class SchedulerDispatcher extends ExecutorDispatcher {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleWorkerKeepAliveNs;
    @NotNull
    private final String schedulerName;
    @NotNull
    private TaskScheduler scheduler;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, @NotNull String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
        this.schedulerName = schedulerName;
        // Must come last, because createScheduler reads the four fields assigned above.
        scheduler = createScheduler();
    }

    private final TaskScheduler createScheduler() {
        return new TaskScheduler(
                corePoolSize, maxPoolSize,
                idleWorkerKeepAliveNs, schedulerName
        );
    }

    @Override
    public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
        // Dispatches with the scheduler's default task context and fairness
        TaskScheduler.dispatchWithDefaults(scheduler, block, null, false, 6, null);
    }

    public final void dispatchTask(@NotNull Runnable task, @NotNull TaskContext taskContext, boolean fair) {
        // The fair flag is passed on unchanged to the scheduler.
        scheduler.dispatch(task, taskContext, fair);
    }
}
