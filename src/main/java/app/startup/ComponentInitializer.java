package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Contract for a component initializer.
 *
 * <p>Each initializer {@link #create(Context) creates} its component
 * and lists the initializer classes it depends on via {@link #dependencies()}.
 */
public interface ComponentInitializer<T> {

    /**
     * Returns the component instance produced by this initializer.
     *
     * @param context Context used for construction.
     * @return The constructed component. Must not be null.
     */
    @NonNull
    T create(@NonNull Context context);

    /**
     * Returns the list of initializer classes this one depends on.
     *
     * @return List of {@link ComponentInitializer} classes.
     */
    @NonNull
    List<Class<? extends ComponentInitializer<?>>> dependencies();
}
