package config;

/**
 * Global log switches. Debug_Threshold holds an android.util.Log level (2 VERBOSE .. 6 ERROR):
 * MarsLogger writes only messages at or above it. SwitchController is the default of the stored
 * "Flags" value. ToastSwitch lets UjTools.SafeToast show toasts.
 */
public class LogConfig {
    public static int Debug_Threshold = android.util.Log.DEBUG;
    public static int SwitchController = 0;
    public static boolean ToastSwitch = true;
}
