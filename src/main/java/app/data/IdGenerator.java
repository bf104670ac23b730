/*
 * Hands out int ids from 1 to 2,000,000,000 in a cycle, skipping ids still marked reserved until
 * release frees them; past 2,000,000,000 the counter wraps to 1. nextId is reserve followed by
 * reading lastId.
 */
package app.data;

import java.util.HashMap;
import java.util.Map;

public class IdGenerator {
    public static IdGenerator getInstance() {
        if ( instance == null ) {
            instance = new IdGenerator();
        }

        return instance;
    }

    private Map reserved = new HashMap();
    private int lastId = 0;

    public static IdGenerator instance = null;

    public void reserve() {
        lastId++;

        if (lastId > 2000000000) {
            lastId = 1;
        }

        while (reserved.containsKey(lastId)) {
            lastId++;

            if (lastId > 2000000000) {
                lastId = 1;
            }
        }

        reserved.put(lastId, true);
    }

    /**
     * The int is boxed to Integer, matching the keys put by reserve, so remove finds it.
     */
    public void release(int id) {
        reserved.remove(id);
    }

    public int nextId() {
        reserve();
        return lastId;
    }

}
