package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept apart for each player id (agreement times, the linked Play Games id, platform info,
 * passkey credentials, per-player flags), each player in a preferences file of its own.
 */
public class PlayerDataStore {

    private static final Map<String, PlayerDataStore> stores = new HashMap<>();

    private final String playerId;
    private final SharedPreferences prefs;

    public static synchronized PlayerDataStore forPlayer(String playerId) {
        String id = playerId == null ? "" : playerId;
        PlayerDataStore store = stores.get(id);
        if (store == null) {
            store = new PlayerDataStore(id);
            stores.put(id, store);
        }
        return store;
    }

    private PlayerDataStore(String playerId) {
        this.playerId = playerId;
        this.prefs = MarsMain.Instance().GetContext()
                .getSharedPreferences("Mars_PlayerData_" + playerId, Context.MODE_PRIVATE);
    }

    public long getUserRuleTime(long def) {
        return prefs.getLong("Mars_UserRule_UpdateTime", def);
    }

    public void setUserRuleUpdateTime(long time) {
        prefs.edit().putLong("Mars_UserRule_UpdateTime", time).apply();
    }

    public long getPrivacyTime(long def) {
        return prefs.getLong("Mars_Privacy_UpdateTime", def);
    }

    public void setPrivacyUpdateTime(long time) {
        prefs.edit().putLong("Mars_Privacy_UpdateTime", time).apply();
    }

    public String getPgsUid(String def) {
        return prefs.getString("PGS_UID", def);
    }

    public void setPgsId(String pgsId) {
        prefs.edit().putString("PGS_UID", pgsId).apply();
    }

    public void setPlatformInfo(String info) {
        prefs.edit().putString("Mars_Platform_Info", info).apply();
    }

    public String readCredentials(String def) {
        return prefs.getString("Mars_Passkey_Credentials", def);
    }

    public void writeCredentials(String json) {
        prefs.edit().putString("Mars_Passkey_Credentials", json).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every value of this player.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Removes every value of this player and drops the cached store, so the next forPlayer for
     * this id starts afresh.
     */
    public void reset() {
        clear();
        synchronized (PlayerDataStore.class) {
            stores.remove(playerId);
        }
    }
}
