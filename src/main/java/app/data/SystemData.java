/*
 * A serializable map tied to a device serial: the constructor records the serial and stores its
 * CheckedCodec encoding under "check", and get returns values only while that entry decodes to the
 * serial field. Because that field is serialized with the object, a copy read back by
 * ExternalDataStore is checked against the serial recorded at creation.
 */
package app.data;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.Serializable;
import java.util.HashMap;

import services.CheckedCodec;

public class SystemData implements Serializable
{
    private String serial = "";

    private HashMap data;

    public SystemData() {
        serial = Build.SERIAL;

        if (MarsDefine.ENABLE_DEPRECATED_SERIAL_HANDLER) {
            // With the legacy handler enabled, an unknown serial is replaced by a generated device
            // id.
            if (serial.equals(Build.UNKNOWN)) {
                serial = UjTools.GetUniqueUIDForDevice();
            }
        }

        data = new HashMap();
        data.put("check", CheckedCodec.encodeChecked(serial, "MARS"));
    }

    private boolean isValid() {
        Object o = data.get("check");

        if (o == null) {
            return false;
        }

        if (o.getClass().equals(String.class)) {
            if (CheckedCodec.decodeChecked((String) o, "MARS").equals(serial)) {
                return true;
            }
        }

        UjLog.LogErr("SystemData check invalid");
        return false;
    }

    public Object get(Object key) {
        if (isValid() == false) {
            return null;
        }
        return data.containsKey(key) ? data.get(key) : null;
    }

    public void put(Object key, Object value) {
        // Only the String key "check" is refused, so the serial binding cannot be overwritten; a
        // null key throws at getClass.
        if (key.getClass().equals(String.class)) {
            String _key = (String) key;
            if (_key.equals("check")) {
                UjLog.LogErr("Mars Err, Invalid key [" + _key + "]");
                return;
            }
        }
        data.put(key, value);
    }

}
