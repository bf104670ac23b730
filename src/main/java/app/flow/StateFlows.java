/*
 * Creates state flows and holds two shared marker symbols, NONE and PENDING, exposed through
 * getters.
 */
package app.flow;

import app.flow.internal.NullSurrogate;
import app.internal.Symbol;

import org.jetbrains.annotations.NotNull;

public final class StateFlows {
	@NotNull
	private static final Symbol NONE = new Symbol("NONE");
	@NotNull
	private static final Symbol PENDING = new Symbol("PENDING");

	@NotNull
	public static final <T> MutableStateFlow<T> createStateFlow(T value) {
		// A null initial value is replaced by NullSurrogate.NULL before StateFlowImpl receives it.
		return new StateFlowImpl<>(value == null ? NullSurrogate.NULL : value);
	}

	public static final Symbol getNONE() {
		return NONE;
	}

	public static final Symbol getPENDING() {
		return PENDING;
	}
}
