/*
 * Enumerates four select outcomes: successful, reregister, cancelled, already selected.
 */
package app.select;

public enum SelectResult {
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
