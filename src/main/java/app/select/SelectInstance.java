/*
 * Declares a select contract: trySelect with worker and resume token, completeResume, and a
 * non-null coroutine context.
 */
package app.select;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public interface SelectInstance<R> {

    public boolean trySelect(@NotNull Object asyncWorker,
                             Object resumeToken);

    public void completeResume(Object token);
    
    @NotNull
    public CoroutineContext getContext();
}
