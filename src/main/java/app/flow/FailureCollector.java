/*
 * Collector that accepts no value: every emit throws the stored failure, so a flow feeding it
 * stops at its first element.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class FailureCollector implements FlowCollector<Object> {
	/**
	 * No constructor assigns this, so it is set from outside; if it is still null, emit throws a
	 * NullPointerException.
	 */
	@NotNull
	public Throwable failure;

	@Override
	public Object emit(Object value, @NotNull Continuation<? super Unit> continuation) {
		throw sneakyThrow(this.failure);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
