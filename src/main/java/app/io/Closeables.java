/*
 * Closes a Closeable that may be released while an earlier throwable is already on its way out.
 * With no pending throwable, any error from close is thrown unchanged. Otherwise it is handed to
 * Throwables.addSuppressed together with the pending one.
 */
package app.io;

import java.io.Closeable;

import errors.Throwables;

public final class Closeables {
    public static final void closeSuppressed(Closeable closeable, Throwable reThrow) {
        try {
            if ((closeable != null)) {
                if (reThrow == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        Throwables.addSuppressed(reThrow, closeException);
                    }

                }
            }
        } catch (Throwable undeclared) {
            // A null closeable is skipped. A checked exception such as IOException from close is
            // rethrown as is, without being wrapped or declared.
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so this throws the original throwable untouched; the return
        // type lets callers write throw in front.
        throw (T) thrown;
    }
}
