package com.dralanix.uniwebview;

/**
 * Gives static access to the shared LoggerHolder instance.
 */
public abstract class LoggerAccess {
    public static LoggerHolder getLogger() {
        return LoggerHolder.instance;
    }
}
