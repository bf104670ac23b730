/*
 * If the collector is a FailureCollector, its stored throwable is thrown at once; any other
 * collector passes unchanged.
 */
package app.flow;

import org.jetbrains.annotations.NotNull;

final class FailureCheck {
	public static final void checkFailure(@NotNull FlowCollector<?> collector) {
		if (collector instanceof FailureCollector) {
			// sneakyThrow never returns, so a checked throwable escapes here undeclared.
			throw sneakyThrow(((FailureCollector)collector).failure);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
