/*
 * Flow built from a stored block: collectSafely, its override of BaseFlow, invokes that block with
 * the collector and continuation.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

final class LambdaFlow<T> extends BaseFlow<T> {
	@NotNull
	private final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

	public LambdaFlow(@NotNull Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
		// The double raw cast drops the wildcard bounds so the block can be stored and invoked
		// with the exact parameter types.
		this.block = (Function2)(Function2)block;
	}

	@Override
	public Object collectSafely(@NotNull FlowCollector<? super T> collector, @NotNull Continuation<? super Unit> continuation) {
		Object result = this.block.invoke(collector, continuation);
		// The suspension marker is returned unchanged; any other value from the block is replaced
		// by Unit.
		return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
	}
}
