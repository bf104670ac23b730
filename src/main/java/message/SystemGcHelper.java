/*
 * Requests garbage collection away from the caller's thread. runGcInBackground queues performGc on
 * one shared single-thread executor, so queued requests run one at a time in order.
 */
package message;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SystemGcHelper
{

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void runGcInBackground()
    {
        executor.execute(() ->
        {
            performGc();
        });
    }

    private static void performGc()
    {
        try
        {
            UjLog.LogInfo("DoSystemGC started in background thread.");
            // The half-second pause comes before collection; an interrupt cuts the pause short,
            // but collection still runs afterward.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            System.out.println("Erorr!!!");
        }
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();
        UjLog.LogInfo("DoSystemGC finished.");
    }
}
