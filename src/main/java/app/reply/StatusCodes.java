/*
 * Holds string codes "1" and "-1" through "-14" as public static fields for other code to compare
 * against.
 */
package app.reply;

/**
 * The fields are not final, so any code can reassign them.
 */
public abstract class StatusCodes {
    public static String Code1 = "1";
    public static String CodeMinus1 = "-1";
    public static String CodeMinus2 = "-2";
    public static String CodeMinus3 = "-3";
    public static String CodeMinus4 = "-4";
    public static String CodeMinus5 = "-5";
    public static String CodeMinus6 = "-6";
    public static String CodeMinus7 = "-7";
    public static String CodeMinus8 = "-8";
    public static String CodeMinus9 = "-9";
    public static String CodeMinus10 = "-10";
    public static String CodeMinus11 = "-11";
    public static String CodeMinus12 = "-12";
    public static String CodeMinus13 = "-13";
    public static String CodeMinus14 = "-14";
}
