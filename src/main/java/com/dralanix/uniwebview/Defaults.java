/*
 * Keeps a shared instance and a static map that keeps entries in insertion order.
 */
package com.dralanix.uniwebview;

import java.util.LinkedHashMap;

public final class Defaults {
    public static final Defaults instance = new Defaults();
    public static final LinkedHashMap entries = new LinkedHashMap<>();
}
