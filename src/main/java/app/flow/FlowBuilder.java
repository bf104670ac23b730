/*
 * Turns a suspending block that receives a collector into a Flow by wrapping it in a LambdaFlow.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

final class FlowBuilder {
	@NotNull
	public static final <T> Flow<T> createFlow(@NotNull Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
		return new LambdaFlow<>(block);
	}
}
