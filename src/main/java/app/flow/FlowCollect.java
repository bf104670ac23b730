/*
 * Forwards every value of a flow into an existing collector, after checkCollector rejects a
 * FailureCollector target.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;

final class FlowCollect {
	public static final <T> Object collectTo(@NotNull FlowCollector<? super T> collector, @NotNull Flow<? extends T> flow, @NotNull Continuation<? super Unit> continuation) {
		FlowKt.checkCollector(collector);
		Object result = flow.collect(collector, continuation);
		// The suspension marker is passed up so the caller suspends too; any other result becomes
		// Unit.
		return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
	}
}
