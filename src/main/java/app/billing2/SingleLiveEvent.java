/*
 * A LiveData that delivers each value set at most once. Every observer is wrapped, and a shared
 * flag decides which wrapper passes a value on, so only one observer gets each change and a value
 * already delivered is not replayed when an observer becomes active again.
 */
package app.billing2;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent extends MutableLiveData {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer observer) {
        if (hasObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // 包装原始观察者，添加单次通知逻辑
        super.observe(owner, new Observer() {
            @Override
            public void onChanged(Object data) {
                // 仅在待处理事件时通知一次
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(data);
                }
            }
        });
    }

    @Override
    public void setValue(Object value) {
        // Raised before super.setValue(value) so a notification arising from that call finds the flag
        // set.
        pending.set(true);
        super.setValue(value);
    }
}
