/*
 * Each method forwards to one MarsLogger call, filling in a null throwable or a false local-only
 * flag where the caller gives none.
 */
package com.pribevan.mars.common.utils;

import pribevan.marssdk.operator.MarsLogger;

/**
 * Exposes MarsLogger under the SDK's capitalised method names.
 */
public class UjSimpleLog extends MarsLogger
{
    public UjSimpleLog(String classId)
    {
        super(classId);
    }

    public UjSimpleLog(String classId, boolean enableLog)
    {
        super(classId, enableLog);
    }

    public UjSimpleLog(String classId, boolean enableLog, boolean threadInfo)
    {
        super(classId, enableLog);
    }

    public void LogDebug(String logContent)
    {
        debug(logContent);
    }

    public void LogWarn(String logContent)
    {
        // Warnings are logged with no throwable attached.
        logWarning(logContent, null);
    }

    public void LogErr(String logContent)
    {
        // Errors are reported, not only saved locally, unless the two-argument form is called with
        // isOnlySave2Local true.
        LogErr(logContent, false);
    }

    public void LogErr(String logContent, boolean isOnlySave2Local)
    {
        errorAndReport(logContent, (Throwable) null, isOnlySave2Local);
    }

    public void LogErr(String logContent, Throwable ex)
    {
        errorAndReport(logContent, ex, false);
    }

    public void LogInfo(String logContent)
    {
        info(logContent, (Throwable) null);
    }

    /**
     * Delegates to MarsLogger's logException, so a Throwable logged under this name goes to the
     * logger and not to standard error.
     */
    public void printStackTrace(Throwable e) {
        logException(e);
    }
}
