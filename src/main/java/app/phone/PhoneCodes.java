/*
 * Static lookup tables filled once at class load. ALIAS_MAP pairs one prefix string with another,
 * and REGION_CODES maps an integer key to a list of prefixes.
 */
package app.phone;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public abstract class PhoneCodes {
    /**
     * Raw type: keys and values are Strings as put below, but the compiler does not enforce it.
     */
    public static HashMap ALIAS_MAP;
    public static HashMap REGION_CODES;

    static {
        ALIAS_MAP = new HashMap();
        ALIAS_MAP.put("+88609", "+8869");
        ALIAS_MAP.put("+8201", "+821");
        ALIAS_MAP.put("010", "+8210");
        ALIAS_MAP.put("+600", "+60");
        ALIAS_MAP.put("+6208", "+628");
        ALIAS_MAP.put("+6606", "+666");
        ALIAS_MAP.put("+6608", "+668");
        ALIAS_MAP.put("+6609", "+669");
        ALIAS_MAP.put("+6309", "+639");
        ALIAS_MAP.put("+810", "+81");
        ALIAS_MAP.put("+8601", "+861");

        REGION_CODES = new HashMap();
        // Keys are autoboxed Integers, so a lookup needs an int or Integer key; the string "12"
        // finds nothing.
        REGION_CODES.put(12, Arrays.asList("+852", "+853", "+60", "+666", "+668", "+669"));
        REGION_CODES.put(13, Arrays.asList("+8869", "+821", "+60", "+628", "+63", "+81"));
        REGION_CODES.put(15, Collections.singletonList("+628"));
        REGION_CODES.put(14, Arrays.asList("+628", "+861"));
        // Arrays.asList and singletonList give fixed-size lists; add or remove on them throws
        // UnsupportedOperationException.
        REGION_CODES.put(11, Arrays.asList("+65"));
    }
}
