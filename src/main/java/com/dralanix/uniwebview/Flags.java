package com.dralanix.uniwebview;

/**
 * Holds process-wide static switches. JavaScript and debug mode start true and the others start
 * false; DialogState reads dialogShowing.
 */
public abstract class Flags {
    public static boolean cacheEnabled;
    public static boolean zoomEnabled;
    public static boolean javascriptEnabled = true;
    public static boolean verboseLog;
    public static boolean debugMode = true;
    public static boolean dialogShowing;
}
