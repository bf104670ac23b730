/*
 * Flow that also acts as a collector and exposes a readable, writable current value.
 */
package app.flow;

public interface MutableStateFlow<T> extends Flow, FlowCollector {
	T getValue();

	void setValue(T value);
}
