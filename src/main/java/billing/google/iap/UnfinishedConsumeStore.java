/*
 * Keeps a map from order id to a map of string fields and persists it as one JSON string under the
 * preference key "Billing_Consume_Backup". saveBackup() turns the whole map into nested JSON
 * objects, restoreBackup() rebuilds the map from the stored string, and removeOrder() deletes one
 * order and saves at once. Callers reach the stored maps through getEntry() or getBackup().
 */
package billing.google.iap;

import com.pribevan.mars.core.common.utils.UjLog;

import app.data.PrefsDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishedConsumeStore {
    /**
     * Order id to field map; each inner map becomes one nested JSON object when saved.
     */
    private final Map<String, Map<String, String>> backup;
    private final List<String> orderKeys;
    private String pendingKey;

    public UnfinishedConsumeStore() {
        this.backup = new HashMap();
        this.pendingKey = "";
        this.orderKeys = new ArrayList();
    }

    public Map<String, Map<String, String>> getBackup() {
        // Shallow copy: the outer map is new but the inner maps are shared, so edits to them
        // change the stored data.
        return new HashMap(this.backup);
    }

    public Map<String, String> getEntry(String orderId) {
        if (this.backup.containsKey(orderId)) {
            // Returns the live inner map, not a copy; null for an unknown id.
            return this.backup.get(orderId);
        }
        return null;
    }

    public void saveBackup() {
        try {
            // An empty map is stored as the empty string, which restoreBackup() reads as nothing
            // stored.
            if (this.backup.isEmpty()) {
                PrefsDictionary.getInstance().putString("Billing_Consume_Backup", "");
                return;
            }
            JSONObject backupJson = new JSONObject();
            for (String orderId : this.backup.keySet()) {
                JSONObject entryJson = new JSONObject();
                Map<String, String> entry = getEntry(orderId);
                for (String field : entry.keySet()) {
                    entryJson.put(field, entry.get(field));
                }
                backupJson.put(orderId, entryJson);
            }
            PrefsDictionary.getInstance().putString("Billing_Consume_Backup", backupJson.toString());
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void restoreBackup() {
        // With nothing stored the method returns before clearing, so the in-memory map keeps
        // whatever it held.
        if (PrefsDictionary.getInstance().getString("Billing_Consume_Backup", "").equals("")) {
            PrefsDictionary.getInstance().putString("Billing_Consume_Backup", "");
            return;
        }
        // Entries go in as they are parsed, so an error part way leaves only the orders read
        // before it.
        this.backup.clear();
        try {
            JSONObject backupJson = new JSONObject(PrefsDictionary.getInstance().getString("Billing_Consume_Backup", new JSONObject().toString()));
            Iterator<String> keys = backupJson.keys();
            while (keys.hasNext()) {
                String orderId = keys.next();
                // Each value must be a JSON object; getJSONObject throws otherwise and ends the
                // loop.
                JSONObject entryJson = backupJson.getJSONObject(orderId);
                HashMap entry = new HashMap();
                Iterator<String> fieldKeys = entryJson.keys();
                while (fieldKeys.hasNext()) {
                    String field = fieldKeys.next();
                    // optString gives each value as a string, so a stored number 5 comes back as
                    // "5".
                    entry.put(field, entryJson.optString(field));
                }
                this.backup.put(orderId, entry);
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Saves only when an entry was removed; unknown ids cause no write.
     */
    public void removeOrder(String orderId) {
        if (this.backup.containsKey(orderId)) {
            UjLog.LogDebug("remove consume order data ...=>" + orderId);
            this.backup.remove(orderId);
            saveBackup();
        }
    }
}
