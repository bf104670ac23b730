/*
 * Installs itself as the process default uncaught-exception handler. It turns an uncaught
 * throwable into a text report sent through MarsLogReporter, then passes the same thread and
 * throwable to the handler that was installed before. init installs it, and later calls on the
 * same instance only log. The earlier handler is kept in a static field, and a flag stops a second
 * crash from being reported again.
 */
package monitor;

import com.pribevan.mars.common.utils.UjSimpleLog;

import java.util.Date;

import android.util.Log;

import logreport.MarsLogReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private final UjSimpleLog log = new UjSimpleLog("MARS-CrashHandler");
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set on the first uncaught exception and never cleared, so one instance reports at most one
     * crash.
     */
    private boolean handlingCrash = false;

    private boolean initialized = false;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public CrashHandler() {
        log.LogInfo("MarsCrashHandler create");
    }

    /**
     * Walks the cause chain, returning true if any frame belongs to a class under
     * com.pribevan.mars. The loop stops when a cause is null or refers back to the throwable just
     * examined.
     */
    private boolean isSdkException(Throwable throwable){
        Throwable prevThrowable = null;
        while (true) {
            if (null == throwable) return false;
            if (throwable == prevThrowable) return false;
            final StackTraceElement[] stack = throwable.getStackTrace();
            for (final StackTraceElement s : stack) {
                final String name = s.getClassName();
                if (name.startsWith("com.pribevan.mars")) {
                    return true;
                }
            }
            prevThrowable = throwable;
            throwable = throwable.getCause();
        }
    }

    private void handleCrash(Thread t, Throwable e) {
        // 判断异常是否是由 SDK 引起
        if (isSdkException(e)) {
            log.LogDebug("handleCrash:  SDK related exception");
        }

        log.LogDebug("handleCrash:  send crash report");
        String errorLogs = buildCrashReport(t, e).toString();
        MarsLogReporter.getInstance().reportCrash(errorLogs);
    }

    public StringBuilder buildCrashReport(Thread t, Throwable e) {
        // Produces "FATAL EXCEPTION: main", then "uncaught exception at " followed by the current
        // Date's text, then the full stack trace from Log.getStackTraceString.
        return new StringBuilder()
                .append("FATAL EXCEPTION: ").append(t.getName()).append("\n")
                .append("uncaught exception at ").append(new Date(System.currentTimeMillis())).append("\n")
                .append(Log.getStackTraceString(e));
    }

    public void init(){
        if(initialized){
            log.LogDebug("MarsCrashHandler already init");
            return;
        }

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // When the current default is already a CrashHandler, the stored fallback keeps its old
        // value, so forwarding never goes to a CrashHandler.
        if (!(previous instanceof CrashHandler)) {
            defaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        initialized = true;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // already crashed, so don't bother with another one
            if (handlingCrash) {
                log.LogDebug("uncaughtException: already crashed");
                // The return still runs the finally block, so a repeated crash skips the report
                // but is still forwarded.
                return;
            }
            handlingCrash = true;

            handleCrash(t, e);
        } catch (Exception err) {
            log.LogErr("uncaughtException: handleCrash error", err);
        } finally {
            if (defaultHandler != null) {
                log.LogDebug("uncaughtException: call default handler: " + defaultHandler.getClass().getName());
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
