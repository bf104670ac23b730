/*
 * Stores the server's client settings as JSON strings in a private preferences file of their own,
 * reached through a lazily built singleton. Each JSON getter returns an empty object, never null,
 * when its key is unset or cannot be parsed. The two URL getters choose from stored per-language
 * lists, falling back to the entry under the stored default EULA key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server's client settings ("setting", "platform", "fanpages", "management", "menu",
 * the per-language agreement and privacy URL lists, the setting version, the default EULA key and
 * the social media list) so that they can be restored at start-up before the server answers.
 */
public class PrefsStore {

    private static PrefsStore instance;
    private final SharedPreferences prefs;

    public static PrefsStore getInstance() {
        if (instance == null) {
            // Built on first use with the context from MarsMain, so MarsMain must be set up before
            // the first call.
            instance = new PrefsStore(MarsMain.Instance().GetContext());
        }
        return instance;
    }

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("Mars_Client_Settings", Context.MODE_PRIVATE);
    }

    private void putJson(String key, JSONObject value) {
        // A null object is saved as "{}", so a later get returns an empty object rather than
        // failing.
        prefs.edit().putString(key, value == null ? "{}" : value.toString()).apply();
    }

    private JSONObject getJson(String key) {
        try {
            // An unset key reads as "{}"; corrupt JSON is logged and also gives an empty object.
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
            return new JSONObject();
        }
    }

    public void updateSettings(JSONObject value) { putJson("setting", value); }

    public JSONObject getSettings() { return getJson("setting"); }

    public void updatePlatform(JSONObject value) { putJson("platform", value); }

    public JSONObject getPlatform() { return getJson("platform"); }

    public void updateFanPages(JSONObject value) { putJson("fanpages", value); }

    public JSONObject getFanPages() { return getJson("fanpages"); }

    public void updateManagement(JSONObject value) { putJson("management", value); }

    public JSONObject getManagement() { return getJson("management"); }

    public void updateMenu(JSONObject value) { putJson("menu", value); }

    public JSONObject getMenu() { return getJson("menu"); }

    public void updateUserRuleUrlList(JSONObject value) { putJson("UserRuleURLList", value); }

    public void updatePrivacyUrlList(JSONObject value) { putJson("PrivacyURLList", value); }

    /**
     * The URL of the list for the language's code (as UjTools.LanguageCodeConverter gives it),
     * else the one under the default EULA key, else "".
     */
    private String pickUrl(String listKey, int lang) {
        JSONObject list = getJson(listKey);
        // Example: with the list {"x":"u1","y":"u2"}, a language code "z" that is not in it and a
        // default key "y", the first lookup gives "" and the fallback returns "u2".
        String url = list.optString(UjTools.LanguageCodeConverter(lang), "");
        if (url.equals("")) {
            // The default key is read fresh on each call, so a key stored later applies to the
            // next lookup at once.
            url = list.optString(prefs.getString("eula_default_key", ""), "");
        }
        return url;
    }

    public String getAgreementUrl(int lang) { return pickUrl("UserRuleURLList", lang); }

    public String getPrivacyUrl(int lang) { return pickUrl("PrivacyURLList", lang); }

    public void updateSettingVersion(long version) {
        prefs.edit().putLong("version", version).apply();
    }

    public long getSettingVersion() {
        // 0 means no version has ever been stored.
        return prefs.getLong("version", 0L);
    }

    public void updateEulaDefaultKey(String key) {
        prefs.edit().putString("eula_default_key", key).apply();
    }

    public void saveSocialMediaJson(String json) {
        prefs.edit().putString("socialMedia", json).apply();
    }

    public String getSocialMediaJson() {
        // An unset list reads as an empty JSON array.
        return prefs.getString("socialMedia", "[]");
    }
}
