/*
 * Narrows the framework's activity lifecycle callbacks so that a listener need only implement
 * onActivityDestroyed; every other plain, Pre or Post callback has an empty default body.
 * ActivityLifecycleTracker calls these methods only for the activity class recorded by
 * registerSdkActivity.
 */
package monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public interface MarsActivityCallbacks extends Application.ActivityLifecycleCallbacks {
    @Override
    default void onActivityPreStopped(Activity activity) {

    }

    @Override
    default void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    default void onActivityPreResumed(Activity activity) {

    }

    @Override
    default void onActivityPrePaused(Activity activity) {

    }

    @Override
    default void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    default void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    default void onActivityPostStarted(Activity activity) {

    }

    @Override
    default void onActivityPostStopped(Activity activity) {

    }

    @Override
    default void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    default void onActivityPostResumed(Activity activity) {

    }

    @Override
    default void onActivityPostPaused(Activity activity) {

    }

    @Override
    default void onActivityPostDestroyed(Activity activity) {

    }

    @Override
    default void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    default void onActivityStopped(Activity activity) {

    }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    default void onActivityStarted(Activity activity) {

    }

    @Override
    default void onActivityResumed(Activity activity) {

    }

    @Override
    default void onActivityPaused(Activity activity) {

    }

    @Override
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Left abstract, so every listener must handle destruction of the tracked activity.
     * ActivityLifecycleTracker calls it only after removing that activity from its stack.
     */
    @Override
    void onActivityDestroyed(Activity activity);
}
