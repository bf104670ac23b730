/*
 * Keeps one shared instance that holds a raw HashMap of callbacks.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class CallbackRegistry {
    public static final CallbackRegistry instance = new CallbackRegistry();
    
    public final HashMap callbacks = new HashMap<>();
}
