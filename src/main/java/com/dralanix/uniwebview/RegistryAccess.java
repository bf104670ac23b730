package com.dralanix.uniwebview;

/**
 * Gives static access to the shared IdRegistry instance.
 */
public abstract class RegistryAccess {
    public static IdRegistry getRegistry() {
        return IdRegistry.instance;
    }
}
