package app.upload;

import app.net.task.NetTaskHandler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a recorded voice file (request type 1003). The args are {directory, file name}, as
 * DSSManager.UploadFile sends them. The reply shape is SVRCB -> "0" -> {status, downloadKey}. The
 * result goes to message "1"/"24" for a personal voice (file name starting with mode 1) and to
 * "1"/"11" for a chat voice (mode 2).
 */
public class VoiceUploadTask extends NetTaskHandler {
    private static String downloadKeyName = "downloadKey";

    public VoiceUploadTask(int actionCode) {
        super(actionCode);
    }

    @Override
    public String buildRequest() {
        // HttpAgentBase.uploadFile reads the directory from requestBody and the name from fileName.
        requestBody = args[0];
        fileName = args[1];
        return "";
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String url, int statusCode) {

    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("Voice Upload Reply => " + responseText);
        // The recorder names the file "<mode>_...", so the name tells personal from chat voice.
        String msgId = fileName != null && fileName.startsWith(VoiceRecorder.PERSONAL_VOICE_MODE + "_") ? "24" : "11";
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            jsonObject = jsonObject.getJSONObject("SVRCB").getJSONObject("0");
            String status = jsonObject.getString("status");

            if (Integer.parseInt(status) != 0) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + status);
                MarsMain.Instance().SendMessage("1", msgId, new String[] {"0", status});
                return;
            }

            String key = jsonObject.getString(downloadKeyName);
            UjLog.LogInfo(key);

            // Keeps the recorded file under its download key, so playing it later needs no download.
            try {
                String[] split = key.split("/");
                File directory = MarsMain.Instance().GetContext().getExternalFilesDir(DSSManager.FolderName);
                DSSManager.Instance().CopyFile(new File(requestBody, fileName), new File(directory, split[split.length - 1]));
                DSSManager.Instance().WriteDownloadKeyToKeyMap(key);
            } catch (IOException e) {
                UjLog.printStackTrace(e);
            }

            MarsMain.Instance().SendMessage("1", msgId, new String[] {"1", key});
            UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("1", msgId, new String[] {"0", ""});
        }
    }
}
