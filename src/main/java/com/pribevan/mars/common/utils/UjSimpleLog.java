package com.pribevan.mars.common.utils;

import pribevan.marssdk.outer.SimpleLogger;

/**
 * Exposes SimpleLogger under the SDK's capitalised method names.
 */
public class UjSimpleLog extends SimpleLogger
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
        logDebug(logContent);
    }

    public void LogWarn(String logContent)
    {
        logWarn(logContent, null);
    }

    public void LogErr(String logContent)
    {
        // By default the entry is not limited to the local copy.
        LogErr(logContent, false);
    }

    public void LogErr(String logContent, boolean isOnlySave2Local)
    {
        // The cast selects the Throwable overload of logError.
        logError(logContent, (Throwable) null, isOnlySave2Local);
    }

    public void LogErr(String logContent, Throwable ex)
    {
        logError(logContent, ex, false);
    }

    public void LogInfo(String logContent)
    {
        logInfo(logContent, (Throwable) null);
    }

    public void printStackTrace(Throwable e) {
        logStackTrace(e);
    }
}
