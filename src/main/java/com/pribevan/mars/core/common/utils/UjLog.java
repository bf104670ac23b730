/*
 * Each static method forwards to the matching inherited MarsLogger call on the shared instance.
 * Info and warning pass null as the second argument. All three error forms end in errorAndReport,
 * with no throwable and with isForce false unless the caller supplies them.
 */
package com.pribevan.mars.core.common.utils;

import androidx.annotation.NonNull;

import pribevan.marssdk.operator.MarsLogger;

/**
 * Static entry points over one shared MarsLogger tagged "MARS", created on first use.
 */
public class UjLog extends MarsLogger {
    private static UjLog instance = null;
    public UjLog(String inApplicationTag) {
        super(inApplicationTag);
    }

    public static void LogDebug(@NonNull String message) {
        UjLog.getInstance().debug(message);
    }

    public static void LogInfo(@NonNull String message) {
        UjLog.getInstance().info(message, null);
    }

    public static void LogWarn(@NonNull String message) {
        UjLog.getInstance().logWarning(message, null);
    }

    public static void LogErr(@NonNull String message) {
        LogErr(message, false);
    }

    public static void LogErr(@NonNull String message, boolean isForce) {
        UjLog.getInstance().errorAndReport(message, null, isForce);
    }

    public static void LogErr(@NonNull String message, Throwable throwable)
    {
        UjLog.getInstance().errorAndReport(message,throwable, false);
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        UjLog.getInstance().logException(throwable);
    }

    /**
     * Created on the first call without any locking; the MARS tag is fixed here.
     */
    public static UjLog getInstance() {
        if (instance == null) {
            instance = new UjLog("MARS");
        }
        return instance;
    }
}
