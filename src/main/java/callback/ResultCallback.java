/*
 * Callback that delivers either a result or a non-null error.
 */
package callback;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<R,E> {
    void onResult(R result);
    void onError(@NotNull E error);
}
