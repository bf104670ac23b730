/*
 * Wraps a plain Runnable as a scheduler Task with its submission time and task context.
 */
package dispatch;

import job.DebugStrings;

import org.jetbrains.annotations.NotNull;

public final class RunnableTask extends Task {
    @NotNull
    public final Runnable block;

    public RunnableTask(@NotNull Runnable block, long submissionTime, @NotNull TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        try {
            block.run();
        } finally {
            // Runs in finally, so the context is told the task ended even when the block throws.
            taskContext.afterTask();
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Output has the form Task[Name@hex, time, context].
        return "Task[" + DebugStrings.classSimpleName(block) + "@" + DebugStrings.hexAddress(block) + ", " +
                submissionTime + ", " + taskContext + "]";
    }
}
