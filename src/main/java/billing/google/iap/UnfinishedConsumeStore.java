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

/**
 * Per-order string maps, persisted as one JSON object in prefs under Billing_Consume_Backup.
 */
public class UnfinishedConsumeStore {
    private final Map<String, Map<String, String>> backup;
    private final List<String> orderKeys;
    private String pendingKey;

    public UnfinishedConsumeStore() {
        this.backup = new HashMap();
        this.pendingKey = "";
        this.orderKeys = new ArrayList();
    }

    public Map<String, Map<String, String>> getBackup() {
        // Only the outer map is new. The inner maps are shared with the store.
        return new HashMap(this.backup);
    }

    /**
     * Returns the stored map itself. Changes to it persist only on the next saveBackup.
     */
    public Map<String, String> getEntry(String str) {
        if (this.backup.containsKey(str)) {
            return this.backup.get(str);
        }
        return null;
    }

    public void saveBackup() {
        try {
            // An empty backup is saved as an empty string, which restoreBackup treats as nothing
            // to load.
            if (this.backup.isEmpty()) {
                PrefsDictionary.getInstance().putString("Billing_Consume_Backup", "");
                return;
            }
            JSONObject jSONObject = new JSONObject();
            for (String str : this.backup.keySet()) {
                JSONObject jSONObject2 = new JSONObject();
                Map<String, String> entry = getEntry(str);
                for (String str2 : entry.keySet()) {
                    jSONObject2.put(str2, entry.get(str2));
                }
                jSONObject.put(str, jSONObject2);
            }
            PrefsDictionary.getInstance().putString("Billing_Consume_Backup", jSONObject.toString());
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void restoreBackup() {
        // With nothing saved, this returns before clearing, so the in-memory backup is left as it
        // is.
        if (PrefsDictionary.getInstance().getString("Billing_Consume_Backup", "").equals("")) {
            PrefsDictionary.getInstance().putString("Billing_Consume_Backup", "");
            return;
        }
        // Cleared before parsing, so entries read before a JSON error are kept and the rest are
        // lost.
        this.backup.clear();
        try {
            JSONObject jSONObject = new JSONObject(PrefsDictionary.getInstance().getString("Billing_Consume_Backup", new JSONObject().toString()));
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // Throws when a value is not an object, which ends the restore early.
                JSONObject jSONObject2 = jSONObject.getJSONObject(next);
                HashMap hashMap = new HashMap();
                Iterator<String> keys2 = jSONObject2.keys();
                while (keys2.hasNext()) {
                    String next2 = keys2.next();
                    // optString stores every value as text.
                    hashMap.put(next2, jSONObject2.optString(next2));
                }
                this.backup.put(next, hashMap);
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void removeOrder(String str) {
        // Unknown keys write nothing. A removal is persisted immediately.
        if (this.backup.containsKey(str)) {
            UjLog.LogDebug("remove consume order data ...=>" + str);
            this.backup.remove(str);
            saveBackup();
        }
    }
}
