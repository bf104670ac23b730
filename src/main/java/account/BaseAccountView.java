/*
 * Gives account dialog views an Android lifecycle so LiveData observers can be bound to them. The
 * constructor moves the registry to CREATED and then STARTED, and onDestroy moves it to DESTROYED,
 * each through the activity's runOnUiThread. Subclasses find child widgets by resource name under
 * the root view given at construction.
 */
package account;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

public abstract class BaseAccountView implements LifecycleOwner {
    protected LifecycleRegistry lifecycleRegistry;
    protected View rootView;

    public BaseAccountView(View v) {
        this.lifecycleRegistry = new LifecycleRegistry(this);
        // runOnUiThread runs the change at once when already on the UI thread and posts it
        // otherwise, so the state may not be set when the constructor returns.
        MarsMain.Instance().GetActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                }
            }
        );
        this.rootView = v;
        MarsMain.Instance().GetActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                }
            }
        );
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    protected View findViewByResourceName(String name) {
        // Resolves the widget id by name at call time, so a missing name fails only when it is
        // looked up.
        int id = UjTools.GetResourceId("id", name);
        return this.rootView.findViewById(id);
    }

    public void onDestroy() {
        MarsMain.Instance().GetActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
                }
            }
        );
    }
}
