/*
 * Public entry points for the flow operators, each forwarding straight to a package helper:
 * catching errors, filtering, forwarding into a collector, taking the first element, and building
 * from a block. emitAll goes through FlowCollect.collectTo, which runs checkCollector before
 * collecting. A FailureCollector target therefore throws its stored failure before the source flow
 * is touched.
 */
package app.flow;

import app.functions.TriFunction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class FlowKt {
	@NotNull
	public static final <T> Flow<T> catchFlow(@NotNull Flow<? extends T> flow, @NotNull TriFunction<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
		return FlowCatch.catchErrors(flow, action);
	}

	public static final <T> Object awaitFailure(@NotNull Flow<? extends T> flow, @NotNull FlowCollector<? super T> collector, @NotNull Continuation<? super Throwable> continuation) {
		return FlowCatch.catchImpl(flow, collector, continuation);
	}

	@NotNull
	public static final <T> Flow<T> filter(@NotNull Flow<? extends T> flow, @NotNull Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
		return FlowFilter.filter(flow, predicate);
	}

	/**
	 * Returns the suspension marker when the source suspends, otherwise Unit.
	 */
	public static final <T> Object emitAll(@NotNull FlowCollector<? super T> collector, @NotNull Flow<? extends T> flow, @NotNull Continuation<? super Unit> continuation) {
		return FlowCollect.collectTo(collector, flow, continuation);
	}

	/**
	 * Throws the failure held by a FailureCollector and returns normally for any other collector.
	 */
	public static final void checkCollector(@NotNull FlowCollector<?> collector) {
		FailureCheck.checkFailure(collector);
	}

	public static final <T> Object first(@NotNull Flow<? extends T> flow, @NotNull Continuation<? super T> continuation) {
		return FlowFirst.first(flow, continuation);
	}

	@NotNull
	public static final <T> Flow<T> buildFlow(@NotNull Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
		return FlowBuilder.createFlow(block);
	}
}
