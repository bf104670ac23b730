/*
 * Tracks the application's activities in a stack and relays lifecycle events for one chosen
 * activity class to registered MarsActivityCallbacks listeners. Callbacks only arrive once
 * registerSdkActivity has run: it takes the activity from MarsMain, records its local class name,
 * and registers this object with that activity's Application for activity and component callbacks.
 * Creation pushes an activity onto the stack and destruction removes it by identity. Each event
 * whose activity name matches the recorded one goes to every listener in the order they were
 * added.
 */
package monitor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Created lazily. getInstance checks it twice, the second time inside the class lock, so only
     * one of several threads racing on first use constructs it.
     */
    private static ActivityLifecycleTracker instance;

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class){
                if (instance == null) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The activity whose Application this tracker is currently registered with.
     * registerSdkActivity uses it to unregister before switching to a new activity.
     */
    private Activity currentActivity = null;
    /**
     * Every relay method compares against this name, so any later instance of the same activity
     * class also has its events relayed, e.g. one recreated after rotation.
     */
    private String sdkInitActivityName = null;

    private final UjSimpleLog log = new UjSimpleLog("MARS-ActivityLifecycle");
    /**
     * Activities in creation order, added by pushActivity and removed by popActivity. It can hold
     * several instances of one class.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Listeners in registration order. addListener skips duplicates, and nothing here removes an
     * entry.
     */
    private final List<MarsActivityCallbacks> listeners = new ArrayList<>();

    public ActivityLifecycleTracker(){
        log.LogInfo("Mars Activity Lifecycle Observer create");
    }

    public void pushActivity(Activity activity){
        // Stack.add appends at the top, the same as push.
        activityStack.add(activity);

        log.LogDebug("activityStack size - " + activityStack.size());
    }

    public void addListener(MarsActivityCallbacks listener){
        // contains uses equals, so adding the same listener twice leaves one entry and gives one
        // call per event.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void registerSdkActivity(){
        // Unregistering first stops repeated calls from leaving this object registered twice and
        // relaying each event twice.
        if(currentActivity != null){
            log.LogDebug("unregisterActivityLifecycleCallbacks - " + sdkInitActivityName);
            // detach from current tracking activity
            currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            currentActivity.getApplication().unregisterComponentCallbacks(this);
        }

        // The activity comes from MarsMain, and its local class name becomes the filter for every
        // relay method below.
        currentActivity = MarsMain.Instance().GetActivity();
        sdkInitActivityName = currentActivity.getLocalClassName();
        currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
        currentActivity.getApplication().registerComponentCallbacks(this);

        log.LogDebug("registerPluginActivity - " + currentActivity.getLocalClassName());
    }

    public void popActivity(Activity activity){
        // 移除已結束的Activity
        for(Activity item : activityStack){
            if(item == activity){
                log.LogDebug("remove activity from stack - " + activity.getLocalClassName());
                activityStack.remove(item);
                break;
            }
        }

        log.LogDebug("activityStack size - " + activityStack.size());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log.LogDebug("onActivityCreated - " + activity.getLocalClassName());
        pushActivity(activity);

        // Mars相关
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity Created - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                // Listeners get the same savedInstanceState, which is null when the activity
                // starts fresh.
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log.LogDebug("onActivityStarted - " + activity.getLocalClassName());
        // Only the tracked activity's start reaches listeners; other activities are logged and
        // skipped.
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity Started - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log.LogDebug("onActivityResumed - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity Resumed - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log.LogDebug("onActivityPaused - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity Paused - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log.LogDebug("onActivityStopped - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity Stopped - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log.LogDebug("onActivitySaveInstanceState - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity SaveInstanceState - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                // outState is passed through, so listeners can write into the Bundle the framework
                // saves.
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 移除已結束的Activity
        log.LogDebug("Detect Activity Destroyed - " + activity.getLocalClassName());
        // Removal comes before the name check, so every destroyed activity leaves the stack
        // whether or not listeners are told.
        popActivity(activity);

        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            // Destruction of the tracked activity is logged at error level, unlike the other
            // relayed events.
            log.LogErr("Detect SdkInit Activity Destroyed - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are only logged and are not relayed to listeners.
        log.LogDebug("Activity - onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        // Low-memory notices are logged at warning level and not relayed.
        log.LogWarn("Activity - onLowMemory");
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        log.LogDebug("onActivityPreCreated - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity PreCreated - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        // Pre-start is relayed silently. Among the Pre and Post relays after it, only
        // PreDestroyed, PostCreated and PostDestroyed write log lines.
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPrePaused(activity);
            }
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreSaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        log.LogDebug("onActivityPreDestroyed - " + activity.getLocalClassName());
        // PreDestroyed arrives before onActivityDestroyed, so a pushed activity is still in
        // activityStack here.
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPreDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        log.LogDebug("onActivityPostCreated - " + activity.getLocalClassName());
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity PostCreated - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostPaused(activity);
            }
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostSaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        // By this point onActivityDestroyed has already removed the activity from the stack.
        if(activity.getLocalClassName().equals(sdkInitActivityName)){
            log.LogDebug("Detect SdkInit Activity PostDestroyed - " + activity.getLocalClassName());
            for(MarsActivityCallbacks listener : listeners){
                listener.onActivityPostDestroyed(activity);
            }
        }
    }
}
