/*
 * Persists one Java-serialized object per key as a file on shared external storage under
 * examplestudio/<major version>/<encoded key>, and keeps the objects written in this process in an
 * in-memory cache. Every read or write passes the same gates in order: the system-data flag, the
 * scoped-storage check, the version parse done by the constructor, then the storage permission.
 * readData returns null when there is nothing usable and the string "-1" when access is refused;
 * SystemSettings tells these apart to choose between a fresh SystemData and none.
 */
package app.data;

import android.Manifest;
import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class ExternalDataStore {
    private static ExternalDataStore instance;

    private boolean ready = false;

    /**
     * Holds objects by encoded key; only writeData fills it, so a read served from here returns
     * the very object last written, not one loaded from disk.
     */
    private HashMap cache;

    /**
     * Text of MarsDefine.VERSION before its first dot; it is static and appears in both the folder
     * and the file name, so a new major version starts from empty storage.
     */
    private static String majorVersion = "";

    public static ExternalDataStore getInstance() {
        if (instance == null) {
            instance = new ExternalDataStore();
        }

        return instance;
    }

    public ExternalDataStore() {

        try {
            cache = new HashMap();

            String marsVersionName = MarsDefine.VERSION;
            int majorIndex = marsVersionName.indexOf(".");

            // A version with no dot, such as "3", leaves ready false, so every later read returns
            // null and every write returns at once.
            if (majorIndex == -1) {
                this.ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            majorVersion = marsVersionName
                    .substring(0, majorIndex);
            this.ready = true;
        } catch (Exception ee) {
            UjLog.printStackTrace(ee);
        }
    }

    public Object readData(String key) {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return null;
        }

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting ReadData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return null;
        }

        if (this.ready == false) {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        boolean readable = PermissionManager.Instance()
                .CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!readable) {
            UjLog.LogErr("Read storage permission denied");
            // The "-1" marker means permission was refused, as opposed to null for missing or
            // unreadable data.
            return "-1";
        }

        // The file name is the Base64 form of "<major>_<key>" with the symbols of the standard and
        // URL-safe alphabets and the padding removed; writeData must build the name the same way
        // or reads miss.
        String newKey = Base64Kit.Encode((majorVersion + "_" + key)
                .getBytes());

        newKey = newKey.replace("+", "");
        newKey = newKey.replace("-", "");
        newKey = newKey.replace("/", "");
        newKey = newKey.replace("_", "");
        newKey = newKey.replace("=", "");

        String folderPath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separator
                + "examplestudio"
                + File.separator
                + majorVersion;

        String filePath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separator
                + "examplestudio"
                + File.separator
                + majorVersion
                + File.separator
                + newKey;

        UjLog.LogInfo("UJ read data, folder path = > " + folderPath + ", file path => " + filePath);

        // The cache is consulted only after the permission check, so a refused permission still
        // gives "-1" even for a value written earlier.
        if (cache.containsKey(newKey)) {
            return cache.get(newKey);
        }

        Object readDataObj = null;

        try {
            File f = new File(folderPath);
            File data = new File(filePath);

            // A missing file gives null, which SystemSettings takes as a cue to create a new
            // SystemData.
            if ((data.exists() == false)) {
                UjLog.LogErr("SystemData Read error. path => " + filePath);
                return null;
            }

            // Shared storage can be written by other apps, so only the classes that writeData
            // stores (SystemData and its HashMap) are read back.
            try (FileInputStream dataIn = new FileInputStream(data);
                 ObjectInputStream reader = new ObjectInputStream(dataIn) {
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                         // Any other class descriptor in the stream, such as a different value
                         // type stored in the map, makes readObject throw InvalidClassException,
                         // which lands in the IOException branch and yields null.
                         if (!desc.getName().equals(SystemData.class.getName()) && !desc.getName().equals(HashMap.class.getName())) {
                             throw new InvalidClassException(desc.getName(), "not stored by writeData");
                         }
                         return super.resolveClass(desc);
                     }
                 }) {
                readDataObj = reader.readObject();
            }
        } catch (StreamCorruptedException e) {
            UjLog.printStackTrace(e);
        } catch (FileNotFoundException e) {
            UjLog.printStackTrace(e);
            readDataObj = "-1";
        } catch (IOException e) {
            UjLog.printStackTrace(e);
            readDataObj = null;
        } catch (ClassNotFoundException e) {
            UjLog.printStackTrace(e);
        }

        return readDataObj;
    }

    public void writeData(String key, Object data) {

        if (!MarsDefine.USE_SYSTEM_DATA) {
            return;
        }

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting WriteData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if (this.ready == false) {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }

        boolean writable = PermissionManager.Instance()
                .CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!writable) {
            UjLog.LogErr("Write storage permission denied");
            return;
        }

        String newKey = Base64Kit.Encode((majorVersion + "_" + key)
                .getBytes());
        newKey = newKey.replace("+", "");
        newKey = newKey.replace("-", "");
        newKey = newKey.replace("/", "");
        newKey = newKey.replace("_", "");
        newKey = newKey.replace("=", "");

        // The cache is updated before the file is written, so later reads in this process see the
        // new object even if the write below fails.
        cache.put(newKey, data);

        String folderPath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separator
                + "examplestudio"
                + File.separator
                + majorVersion;

        String filePath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separator
                + "examplestudio"
                + File.separator
                + majorVersion
                + File.separator
                + newKey;

        UjLog.LogInfo("UJ write data, folder path = > " + folderPath + ", file path => " + filePath);

        try {
            File studioDir = new File(Environment.getExternalStorageDirectory()
                    .toString()
                    + File.separator + "examplestudio");
            File f = new File(folderPath);
            File dataFile = new File(filePath);

            // mkdir creates one level only, so the studio folder must exist before the version
            // folder; its result is ignored, and a folder still missing surfaces as a logged
            // FileNotFoundException when the file is opened.
            if (false == studioDir.exists()) {
                studioDir.mkdir();
            }

            if (false == f.exists()) {
                f.mkdir();
            }

            // FileOutputStream truncates the file, so each write replaces the whole stored object.
            try (FileOutputStream dataOut = new FileOutputStream(dataFile);
                 ObjectOutputStream writer = new ObjectOutputStream(dataOut)) {
                writer.writeObject(data);
            }

        } catch (FileNotFoundException e) {
            UjLog.printStackTrace(e);
        } catch (IOException e) {
            UjLog.printStackTrace(e);
        }
    }

}
