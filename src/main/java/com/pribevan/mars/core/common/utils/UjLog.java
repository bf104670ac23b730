package com.pribevan.mars.core.common.utils;

import androidx.annotation.NonNull;

import pribevan.marssdk.outer.BaseLog;

/**
 * Static entry points over one shared BaseLog tagged "MARS", created on first use.
 */
public class UjLog extends BaseLog {
    private static UjLog instance = null;
    public UjLog(String inApplicationTag) {
        super(inApplicationTag);
    }

    public static void LogDebug(@NonNull String message) {
        UjLog.getInstance().logDebug(message);
    }

    public static void LogInfo(@NonNull String message) {
        UjLog.getInstance().logInfo(message, null);
    }

    public static void LogWarn(@NonNull String message) {
        UjLog.getInstance().logWarn(message, null);
    }

    /**
     * Plain error logging passes isForce as false.
     */
    public static void LogErr(@NonNull String message) {
        LogErr(message, false);
    }

    public static void LogErr(@NonNull String message, boolean isForce) {
        UjLog.getInstance().logError(message, null, isForce);
    }

    public static void LogErr(@NonNull String message, Throwable throwable)
    {
        UjLog.getInstance().logError(message,throwable, false);
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        UjLog.getInstance().logThrowable(throwable);
    }

    /**
     * Lazily created without locking. Every static Log* call goes through this instance.
     */
    public static UjLog getInstance() {
        if (instance == null) {
            instance = new UjLog("MARS");
        }
        return instance;
    }
}
