/*
 * Stores Facebook access tokens as Gson JSON in the default SharedPreferences, under keys prefixed
 * with the environment name from ConfigData. saveAccessToken also records each key in a JSON
 * dictionary kept under "Facebook_Prefs_Dictionary". removeAll walks that dictionary to delete the
 * prefixed entries, then drops the dictionary and the singleton. getInstance must run first,
 * because it creates the preferences handle and loads the prefix and dictionary; after removeAll,
 * it reloads them.
 */
package app.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.ConfigData;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPrefs {
    // environment-specific prefix put in front of every stored key
    private static String keyPrefix = "";
    private static FacebookPrefs instance;
    /**
     * Set by the constructor; each new instance replaces it.
     */
    private static SharedPreferences prefs;
    // keys written through saveAccessToken, used to remove them again
    private static JSONObject prefsDictionary;

    /**
     * Returns early once the dictionary is loaded, so the prefix is worked out only while the
     * dictionary is null. For example, environment "dev" gives the prefix "dev-" and stores key
     * "token" as "dev-token"; a null or empty environment gives no prefix.
     */
    public static FacebookPrefs getInstance() {
        if (FacebookPrefs.instance == null) {
            FacebookPrefs.instance = new FacebookPrefs(MarsMain.Instance().GetContext());
        }

        if (FacebookPrefs.prefsDictionary != null) {
            return FacebookPrefs.instance;
        }

        try {
            String environment = ConfigData.getInstance().getEnvironment();
            FacebookPrefs.keyPrefix = (environment == null || (environment.equals("")) ? "" : environment + "-");
            FacebookPrefs.prefsDictionary =
                    new JSONObject(FacebookPrefs.prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
        } catch (JSONException jsonexception) {
            UjLog.LogErr(jsonexception.getMessage());
        }

        return FacebookPrefs.instance;
    }

    public FacebookPrefs(Context context) {
        FacebookPrefs.prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The prefixed key is used when present; otherwise the bare key is read. With neither stored,
     * the empty string makes Gson return null.
     */
    public AccessToken loadAccessToken(String key, String s1) {
        Gson gson = new Gson();
        SharedPreferences sharedpreferences;
        if (FacebookPrefs.prefs.contains(FacebookPrefs.keyPrefix + key)) {
            sharedpreferences = FacebookPrefs.prefs;
            key = FacebookPrefs.keyPrefix + key;
        } else {
            sharedpreferences = FacebookPrefs.prefs;
        }

        String json = sharedpreferences.getString(key, "");
        return gson.fromJson(json, AccessToken.class);
    }

    public void removeAll() {
        try {
            FacebookPrefs.prefsDictionary =
                    new JSONObject(FacebookPrefs.prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            Iterator<String> iterator = FacebookPrefs.prefsDictionary.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UjLog.LogDebug("[Facebook Prefs] Delete data:" + key);
                // Uses the current prefix, so entries saved under another environment's prefix are
                // not removed.
                FacebookPrefs.prefs.edit().remove(FacebookPrefs.keyPrefix + key).apply();
            }
            FacebookPrefs.prefs.edit().remove("Facebook_Prefs_Dictionary").apply();
            // Clearing both makes the next getInstance build a fresh instance and reread prefix
            // and dictionary.
            FacebookPrefs.instance = null;
            FacebookPrefs.prefsDictionary = null;
        } catch (JSONException jsonexception) {
            UjLog.LogErr(jsonexception.getMessage());
        }
    }

    public void saveAccessToken(String key, AccessToken accessToken) {
        try {
            // Only the key set matters, so the value is empty and a repeated key just overwrites
            // its entry.
            FacebookPrefs.prefsDictionary.put(key, "");
        } catch (JSONException jsonexception) {
            UjLog.printStackTrace(jsonexception);
        }
        String json = new Gson().toJson(accessToken);
        FacebookPrefs.prefs.edit().putString(FacebookPrefs.keyPrefix + key, json).apply();
        FacebookPrefs.prefs.edit().putString("Facebook_Prefs_Dictionary", FacebookPrefs.prefsDictionary.toString()).apply();
    }

    /**
     * Wipes the whole default preferences file, including entries not written here, but leaves the
     * dictionary in memory unchanged.
     */
    public void clearAll() {
        FacebookPrefs.prefs.edit().clear().apply();
    }
}
