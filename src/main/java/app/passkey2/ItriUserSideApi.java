/*
 * Keeps passkey settings in static state shared by the whole process. initApiMap rebuilds a table
 * that maps each service name to a URL, and getApiUrl reads from it. isActionEnabled consults the
 * Fido2Config that callers assign to the public fido2Config field, which Fido2Config.fromJson can
 * build. Each lookup depends on its setup having run first.
 */
package app.passkey2;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class ItriUserSideApi
{

    private static Dictionary apiMap = new Hashtable();
    public static Fido2Config fido2Config = null;

    public static String getApiUrl(String apiName)
    {
        // Returns null, not an empty string, for a name that is not in the table, which covers
        // every name before initApiMap has run.
        return apiMap == null ? "" : (String)apiMap.get(apiName);
    }

    public static void initApiMap(JSONObject value)
    {
        // A fresh table replaces the old one, and each of the six names is always stored; a name
        // missing from the JSON is stored as an empty string.
        apiMap = new Hashtable();
        String registrationInitialize = value.optString("RegistrationInitialize", "");
        apiMap.put("RegistrationInitialize", registrationInitialize);
        String registrationFinalize = value.optString("RegistrationFinalize", "");
        apiMap.put("RegistrationFinalize", registrationFinalize);
        String authenticationInitialize = value.optString("AuthenticationInitialize", "");
        apiMap.put("AuthenticationInitialize", authenticationInitialize);
        String authenticationFinalize = value.optString("AuthenticationFinalize", "");
        apiMap.put("AuthenticationFinalize", authenticationFinalize);
        String passkeyLoginInitialize = value.optString("PasskeyLoginInitialize", "");
        apiMap.put("PasskeyLoginInitialize", passkeyLoginInitialize);
        String passkeyLoginFinalize = value.optString("PasskeyLoginFinalize", "");
        apiMap.put("PasskeyLoginFinalize", passkeyLoginFinalize);
        UjLog.LogDebug((new StringBuilder()).append("InitITRIUserSideAPIMap: ").append(value.toString()).toString());
    }
    
    public static boolean isActionEnabled(String actionName)
    {
        // Stays false until fido2Config is assigned; after that, it is true only when the name
        // equals one of the stored action values, which are the values from useForActions and not
        // its keys.
        return fido2Config == null ? false : fido2Config.actions.contains(actionName);
    }
    
    public static final class Fido2Config
    {

        public boolean useDeviceSync;
        public List  actions;
        public int validDuration;
        
        public static Fido2Config fromJson(JSONObject json)
        {
            Fido2Config config = new Fido2Config();
            config.parseJson(json);
            
            return config;
        }
        
        public Fido2Config()
        {
            useDeviceSync = false;
            actions = new ArrayList ();
            validDuration = 0;
        }
        
        public void parseJson(JSONObject json)
        {
            if (json == null)
                return;
            
            try
            {
                // Only the string "1" turns sync on; a JSON boolean true reads back through
                // optString as "true" and leaves it off.
                useDeviceSync = json.optString("useDeviceSync", "0").equals("1");
                JSONObject jsonActions = json.optJSONObject("useForActions");
                List 
                    actions = new ArrayList ();
                
                if (jsonActions != null)
                {
                    for (Iterator iter = jsonActions.keys(); iter.hasNext();)
                    {
                        String key = (String)iter.next();
                        String value = jsonActions.optString(key, "0");
                        // The value "0" marks a disabled action, and any other value is what gets
                        // stored; for example, {"login":"passkeyLogin"} adds "passkeyLogin".
                        if (!value.equals("0"))
                            actions.add(value);
                    }

                    // When useForActions is absent, the earlier list is kept rather than cleared.
                    this.actions = actions;
                }
                // A non-numeric value throws NumberFormatException, which is logged below;
                // useDeviceSync and actions are already updated by then, and validDuration keeps
                // its earlier value.
                validDuration = Integer.parseInt(json.optString("validDuration", "0"));
            }
            catch (Exception ex)
            {
                UjLog.LogErr("ITRIFIDO2Config", ex);
            }
        }
    }
}
