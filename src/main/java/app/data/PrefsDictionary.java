/*
 * A process-wide preferences store opened under the name "Mars_Prefs_Dictionary" through
 * PrefsBase, built lazily from the MarsMain context on the first getInstance. It adds two ways to
 * wipe data: removeAll deletes the entries listed in the JSON index kept under getKey(), and clear
 * empties the whole preference file.
 */
package app.data;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefsBase;

public class PrefsDictionary extends PrefsBase {

    private static PrefsDictionary instance;

    public static PrefsDictionary getInstance() {

        if (instance == null) {
            UjLog.LogDebug("create new prefs");
            instance = new PrefsDictionary(MarsMain.Instance().GetContext());
        }

        return instance;
    }

    public PrefsDictionary(Context context) {
        super(context);
        super.open("Mars_Prefs_Dictionary");
    }

    @Override
    public void removeAll() {
        try {
            // The index is a JSON object whose field names are the stored keys; a missing index
            // parses as an empty object and only the index itself is removed, while malformed JSON
            // is logged and skips both the removal and the save.
            JSONObject jsonObj = new JSONObject(prefs.getString(this.getKey(), new JSONObject().toString()));

            for (Iterator iterator = jsonObj.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                prefs.edit().remove(key).apply();
            }

            prefs.edit().remove(getKey()).apply();
            this.save();

        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    @Override
    public void clear() {
        prefs
                .edit()
                .clear()
                .apply();
        this.save();
    }
}
