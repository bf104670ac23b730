/*
 * Adds typed getters to the default SharedPreferences that convert between stored types, and keeps
 * a JSON list of every key written through the put methods. open must come first, to load that
 * list or start a new one; remember adds new names and save drops names no longer stored.
 * removeAll uses the list to delete only the keys written through this class.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed wrapper over the default SharedPreferences. Every key written is also listed in a JSON
 * dictionary stored under getKey(), so that removeAll can take back exactly what was written.
 * Keys are stored as given. A getter reading a value stored under another type converts it, or
 * returns the default when it cannot.
 */
public class PrefsBase {

    protected SharedPreferences prefs;
    private String key = "";
    private JSONObject dictionary = new JSONObject();

    public PrefsBase(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void open(String name) {
        key = name;
        try {
            // A missing list key reads as "{}" and gives an empty list; corrupt JSON is logged and
            // also starts an empty list.
            dictionary = new JSONObject(prefs.getString(key, new JSONObject().toString()));
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
            dictionary = new JSONObject();
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * Writes the dictionary back, keeping only the keys that are still stored.
     */
    public void save() {
        JSONObject kept = new JSONObject();
        for (Iterator<String> it = dictionary.keys(); it.hasNext(); ) {
            String name = it.next();
            // SharedPreferences makes apply() edits visible in memory at once, so keys removed
            // just before this call are already dropped here.
            if (prefs.contains(name)) {
                try {
                    kept.put(name, "");
                } catch (JSONException e) {
                    UjLog.LogErr(e.getMessage());
                }
            }
        }
        dictionary = kept;
        prefs.edit().putString(key, dictionary.toString()).apply();
    }

    private void remember(String name) {
        // The list is written back only when a name is new, so repeated puts of the same key cause
        // no extra write.
        if (dictionary.has(name)) return;
        try {
            dictionary.put(name, "");
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
        prefs.edit().putString(key, dictionary.toString()).apply();
    }

    public void removeAll() {
        for (Iterator<String> it = dictionary.keys(); it.hasNext(); ) {
            // Only listed keys are removed; values written directly through prefs or by other code
            // stay.
            prefs.edit().remove(it.next()).apply();
        }
        prefs.edit().remove(key).apply();
        // After the removals no listed key remains, so save stores "{}" back under key, and the
        // list key exists again afterwards.
        this.save();
    }

    public void clear() {
        // Wipes the whole default preferences file, not only the listed keys; save then stores the
        // now-empty list.
        prefs.edit().clear().apply();
        this.save();
    }

    public boolean contains(String name) {
        return prefs.contains(name);
    }

    private Object read(String name) {
        return prefs.getAll().get(name);
    }

    public String getString(String name, String def) {
        Object value = read(name);
        return value == null ? def : value.toString();
    }

    public void putString(String name, String value) {
        prefs.edit().putString(name, value).apply();
        remember(name);
    }

    public boolean getBoolean(String name, boolean def) {
        Object value = read(name);
        if (value instanceof Boolean) return (Boolean) value;
        // Only the exact strings "true" and "false" convert; "TRUE" or "1" return def.
        if (value instanceof String && (value.equals("true") || value.equals("false"))) return Boolean.parseBoolean((String) value);
        return def;
    }

    public void putBoolean(String name, boolean value) {
        prefs.edit().putBoolean(name, value).apply();
        remember(name);
    }

    public int getInt(String name, int def) {
        Object value = read(name);
        // Any stored number is narrowed: a stored long 3000000000 wraps to -1294967296, and a
        // float 2.7 becomes 2.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed, so " 42 " gives 42, while "4.2" fails and gives
                // def.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public void putInt(String name, int value) {
        prefs.edit().putInt(name, value).apply();
        remember(name);
    }

    /**
     * Like putInt, but written at once (commit) rather than in the background.
     */
    public void commitInt(String name, int value) {
        // commit blocks until the value is written, but the list update in remember still goes
        // through apply.
        prefs.edit().putInt(name, value).commit();
        remember(name);
    }

    public long getLong(String name, long def) {
        Object value = read(name);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public void putLong(String name, long value) {
        prefs.edit().putLong(name, value).apply();
        remember(name);
    }

    public JSONObject getJSONObject(String name, JSONObject def) {
        Object value = read(name);
        if (value == null) return def;
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
            return def;
        }
    }

    public void putJSONObject(String name, JSONObject value) {
        putString(name, value.toString());
    }
}
