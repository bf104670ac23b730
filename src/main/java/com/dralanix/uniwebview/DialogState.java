/*
 * Reports whether a dialog is showing by reading the shared flag in Flags.
 */
package com.dralanix.uniwebview;

public abstract class DialogState {
    public static boolean isDialogShowing() {
        return Flags.dialogShowing;
    }
}
