/*
 * Reads and writes string settings kept in a single SystemData object, which ExternalDataStore
 * stores on shared storage under one fixed key. getInstance builds the singleton once and, while
 * no SystemData is held, retries the load on every call, creating a fresh one when readData gives
 * null and holding none when permission is refused. Values are stored CheckedCodec-encoded under
 * keys of the form <env>-<major>_<key>, and each setValue rewrites the whole SystemData file.
 */
package app.data;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import services.CheckedCodec;

public class SystemSettings {

    private static String keyPrefix = "";
    private static SystemSettings instance;
    private static boolean externalStorageReady;
    private static boolean ready;
    private static String majorVersion = "";
    private static SystemData systemData = null;

    private static String SYSTEM_DATA_KEY = "2bj4yvmp4";

    public static SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }

        if (systemData == null) {
            Object obj = ExternalDataStore.getInstance().readData(SYSTEM_DATA_KEY);
            if (obj == null) {
                UjLog.LogInfo("New SystemData");
                systemData = new SystemData();
            } else if (obj != "-1") {
                systemData = (SystemData) obj;
                UjLog.LogInfo("Get SystemData From Serializable Data");
            } else {
                UjLog.LogInfo("SystemData permission denied");
                // Left null, so getValue and setValue return early and the next getInstance call
                // tries the read again.
                systemData = null;
            }
        }

        return instance;
    }

    public SystemSettings() {

        try {
            // The environment is read once, when the singleton is built, so
            // ConfigData.setServiceUrl has to run before the first getInstance; otherwise the
            // prefix stays empty and keys differ from those written with one.
            String serviceUrl = ConfigData.getInstance().getEnvironment();
            this.keyPrefix = serviceUrl != null && !serviceUrl.equals("") ? (serviceUrl + "-") : "";

            String marsVersionName = MarsDefine.VERSION;
            int majorIndex = marsVersionName.indexOf(".");

            if (majorIndex == -1) {
                this.ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // externalStorageReady is only set true, here, from the mount state seen at
            // construction.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                UjLog.LogInfo("External storage get.");
                externalStorageReady = true;
            }

            majorVersion = marsVersionName
                    .substring(0, majorIndex);
            this.ready = true;

            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + majorVersion);
        } catch (Exception ee) {
            UjLog.printStackTrace(ee);
        }
    }

    public String getValue(String key) {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return "";
        }

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting GetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return "";
        }

        if (systemData == null) {
            UjLog.LogWarn("_data = null");
            return "";
        }

        if (externalStorageReady == false) {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }

        if (!this.ready) {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }

        // With environment "prod", version "3.2" and key "uid", the stored key is "prod-3_uid".
        String newKey = keyPrefix + majorVersion + "_" + key;

        // SystemData.get returns null when its serial check fails, which yields an empty result.
        Object value = systemData.get(newKey);

        String result = value != null ? value.toString() : "";

        if (!result.equals("")) {
            result = CheckedCodec
                    .decodeChecked(result, "MARS");
        }

        return result;

    }

    public void setValue(String key, String value) {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return;
        }

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting SetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if (systemData == null) {
            UjLog.LogWarn("_data = null");
            return;
        }

        if (externalStorageReady == false) {
            UjLog.LogWarn("external storage not ready.");
            return;
        }

        if (!this.ready) {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }

        String newValue = CheckedCodec
                .encodeChecked(value, "MARS");

        String newKey = keyPrefix + majorVersion + "_" + key;

        UjLog.LogInfo("SystemSetting Key => " + newKey + ", Set Value => " + newValue);

        // Changes the shared SystemData in place, then persists the whole object;
        // ExternalDataStore also caches this same object.
        systemData.put(newKey, newValue);
        ExternalDataStore.getInstance()
                .writeData(SYSTEM_DATA_KEY, systemData);
    }
}
