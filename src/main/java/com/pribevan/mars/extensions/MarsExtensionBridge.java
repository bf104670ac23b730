/*
 * Loads extension classes by package and class name through a reflection helper and keeps each
 * loaded helper in a static map keyed by package name. Later lookups then need only the package
 * name. It can also tell the core, through a fixed message, that an extension is not available.
 */
package com.pribevan.mars.extensions;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;

import util.reflection.ReflectionHelper;

public class MarsExtensionBridge {

    /**
     * Keyed by package name alone. Loading a second class from the same package replaces the
     * earlier helper.
     */
    private static final HashMap reflectors = new HashMap();

    public static ReflectionHelper createBridgeReflector(String packageName, String className) {
        ReflectionHelper reflector = null;

        try {
            reflector = ReflectionHelper.create()
                    .setPackageName(packageName)
                    .setClassName(className)
                    .load();

            if (reflector == null) {
                UjLog.LogErr("Create reflector failed.");
                return null;
            }

            reflectors.put(packageName, reflector);

        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }

        // This is null both when load returns null and when it throws. Only a load that returns a
        // helper is cached.
        return reflector;
    }

    public static ReflectionHelper getReflector(String packageName) {
        // This returns null for a package that was never loaded or whose load failed.
        return (ReflectionHelper)reflectors.get(packageName);
    }

    public static void sendExtensionNotAvailableCallback(String packageName) {
        String[] values = { packageName };
        MarsMain.Instance().SendMessage("1", "37", values);
    }
}
