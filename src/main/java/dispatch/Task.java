/*
 * Base for scheduled work, carrying a mutable submission time and task context.
 */
package dispatch;

import org.jetbrains.annotations.NotNull;

public abstract class Task implements Runnable {
    public long submissionTime;
    @NotNull
    public TaskContext taskContext;

    public Task() {
        // With no arguments, the time is 0 and the context is non-blocking.
        this(0L, SchedulerSettings.NON_BLOCKING_CONTEXT);
    }

    public Task(long submissionTime, @NotNull TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
