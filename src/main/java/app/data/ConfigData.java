/*
 * Keeps the plug-in's service, image-upload and DSS URLs in the shared PrefsDictionary store under
 * fixed keys, so they survive restarts, and derives a prod or dev environment label from the
 * service URL. The label lives only in memory, so getEnvironment returns an empty string until
 * setServiceUrl or initialize runs in the current process; SystemSettings reads it when it is
 * first built.
 */
package app.data;

import com.pribevan.mars.core.common.utils.UjLog;

public class ConfigData {

    private static ConfigData instance;

    public static ConfigData getInstance() {
        if (instance == null) {
            UjLog.LogDebug("create ConfigData instance");
            instance = new ConfigData();
        }
        return instance;
    }

    private String environment = "";

    public String getImagePersonalUploadUrl() {
        return PrefsDictionary.getInstance().getString("Mars_ImagePersonal_Upload_Url", "");
    }

    public void setImageMessageUploadUrl(String u) {
        PrefsDictionary.getInstance().putString("Mars_ImageMessage_Upload_Url",u);
    }

    public void setImagePersonalUploadUrl(String u) {
        PrefsDictionary.getInstance().putString("Mars_ImagePersonal_Upload_Url",u);
    }

    public String getImageMessageUploadUrl() {
        return PrefsDictionary.getInstance().getString("Mars_ImageMessage_Upload_Url", "");
    }

    /** Keeps the service URL that the plug-in is started with. */
    public void initialize(String serviceUrl) {
        setServiceUrl(serviceUrl);
    }

    public void setServiceUrl(String url) {
        boolean isProd = url.contains("trunk") ? url.contains("examplestudio.example") : !url.contains("test");
        environment = isProd ? "prod" : "dev";
        PrefsDictionary.getInstance().putString("Mars_Service_Url", url);
    }

    public String getServiceUrl() {
        return PrefsDictionary.getInstance().getString("Mars_Service_Url", "");
    }

    public String getDssUploadUrl() {
        return PrefsDictionary.getInstance().getString("Mars_DSS_Upload_Url", "");
    }

    public void setDssUploadUrl(String url) {
        PrefsDictionary.getInstance().putString("Mars_DSS_Upload_Url", url);
    }

    public String getDssDownloadUrl() {
        return PrefsDictionary.getInstance().getString("Mars_DSS_Download_Url", "");
    }

    public void setDssDownloadUrl(String url) {
        PrefsDictionary.getInstance().putString("Mars_DSS_Download_Url", url);
    }

    public String getEnvironment() {
        return environment;
    }
}
