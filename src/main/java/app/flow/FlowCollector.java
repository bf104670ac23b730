/*
 * Receiver of values; emit may suspend through the continuation and returns its outcome.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface FlowCollector<T> {
	Object emit(T value, @NotNull Continuation<? super Unit> continuation);
}
