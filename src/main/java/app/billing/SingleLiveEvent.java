/*
 * Lets each value set through o reach at most one observer. o raises an atomic flag before passing
 * the value to the superclass, and every observer wrapped in i forwards a value only if it is the
 * one that flips the flag back.
 */
package app.billing;

import android.util.Log;

import androidx.lifecycle.l_2;
import androidx.lifecycle.q_2;
import androidx.lifecycle.r_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单一更新，保证只更新一次
 */
public class SingleLiveEvent extends q_2 {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void i(l_2 owner, r_2 observer) {
        if (this.g()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.i(owner, new r_2() {
            @Override
            public void a(Object t) {
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void o(Object value) {
        this.pending.set(true);
        super.o(value);
    }
}
