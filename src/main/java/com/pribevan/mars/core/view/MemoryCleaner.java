package com.pribevan.mars.core.view;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemoryCleaner {

    private ExecutorService executor = null;

    /**
     * A single worker thread runs the requests one after another, including the GC work itself.
     */
    MemoryCleaner(){
        executor = Executors.newSingleThreadExecutor();
    }

    public  void collectGarbage(){

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The 500 ms sleep and the GC calls run on the worker thread, so the UI thread
                // is not blocked.
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UjLog.LogInfo("Do DoSystemGC");
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            System.out.println("Erorr!!!");
                        }

                        // Two rounds of GC and finalization, so objects freed by finalizers in the
                        // first round can be reclaimed in the second.
                        System.gc();
                        System.runFinalization();
                        System.gc();
                        System.runFinalization();

                    }
                }.run();
            }
        });

    }
}
