/*
 * Registers androidx LifecycleObserver objects with the process-wide lifecycle from
 * ProcessLifecycleOwner. It also keeps its own list of them, so clearObservers can remove them all
 * at once. Observers equal to one already listed are ignored.
 */
package monitor;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleObserver {
    private static ProcessLifecycleObserver instance;
    /**
     * Every observer added to the process lifecycle through this class, in order. clearObservers
     * removes each one and then empties the list.
     */
    private final List<LifecycleObserver> observers = new ArrayList<>();

    private final UjSimpleLog log = new UjSimpleLog("MARS-ProcessLifecycle");

    public static ProcessLifecycleObserver getInstance() {
        if (instance == null) {
            instance = new ProcessLifecycleObserver();
        }
        return instance;
    }

    public ProcessLifecycleObserver(){
        log.LogInfo("Mars Process Lifecycle Observer create");
    }

    public void registerObserver(LifecycleObserver observer){
        // A match by equals returns early, so this method never adds the same observer twice.
        for(LifecycleObserver o : observers){
            if(observer.equals(o)){
                return;
            }
        }

        try{
            log.LogDebug("registerLifecycleObserver - " + observer.getClass().getName());
            observers.add(observer);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
            log.LogDebug("lifeCycleObserver count - " + observers.size());
        }catch (Exception e){
            // Failures are printed and swallowed; by then the observer is already in the list.
            UjLog.printStackTrace(e);
        }
    }

    public void clearObservers(){
        log.LogDebug("clearLifeCycleObserver");
        for(LifecycleObserver observer : observers){
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
        }
        observers.clear();
    }
}
