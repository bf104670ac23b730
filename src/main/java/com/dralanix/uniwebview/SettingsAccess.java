package com.dralanix.uniwebview;

/**
 * Gives static access to the shared SettingsHolder instance.
 */
public abstract class SettingsAccess {
    public static SettingsHolder getSettings() {
        return SettingsHolder.instance;
    }
}
