package app.upload;

import app.net.task.NetTaskHandler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a record upload. The reply body arrives in the inherited responseText field,
 * and the result is reported back through MarsMain message "1"/"18".
 */
public class RecordUploadReply extends NetTaskHandler {
    private static String downloadKeyName = "downloadKey";

    public RecordUploadReply(int actionCode) {
        super(actionCode);
    }

    @Override
    public void handleResponse() {
        // responseText holds the server reply text, so it is parsed as JSON below.
        UjLog.LogInfo("Record Upload Reply => "+responseText);
        handleUploadReply(responseText);
    }

    @Override
    public String buildRequest() {
        // No request is built. The first argument is kept as fileName (the part's file name), and
        // the empty string returned is the request body.
        fileName = args[0];
        return "";
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String url, int statusCode) {

    }

    /**
     * Reply shape: SVRCB -> "0" -> {status, downloadKey}. The first array element of every message
     * sent is "1" on success and "0" on failure.
     */
    public void handleUploadReply(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            jsonObject = jsonObject.getJSONObject("SVRCB").getJSONObject("0");
            // The status is a string field that is parsed as an int, so any non-zero value,
            // including negative ones, counts as a failure.
            int status = Integer.parseInt(jsonObject.getString("status"));

            String key;
            String largeKey;
            String smallKey;

            if (status != 0) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail")+ " : " +jsonObject.getString("status"));
                // On failure the raw status string is forwarded as the second element, and no key
                // is read.
                MarsMain.Instance().SendMessage("1", "18",
                        new String[] {
                                "0",
                                jsonObject.getString("status"),
                        }
                );
                return;
            }

            key = jsonObject.getString(downloadKeyName);
            
            UjLog.LogInfo(key);

            // The last path segment is prefixed with "L" or "S" to address the large and small variants
            String splits[] = key.split("/");
            // Only a key with exactly three segments is accepted. For example, "a/b/c.jpg" becomes
            // large "a/b/Lc.jpg" and small "a/b/Sc.jpg". Any other shape, including an empty key,
            // reports failure code "11".
            if (splits.length == 3) {
                largeKey = splits[0] + "/" + splits[1] + "/L" + splits[2];
                smallKey = splits[0] + "/" + splits[1] + "/S" + splits[2];
                MarsMain.Instance().SendMessage(
                        "1", "18",
                        new String[] {
                                "1",
                                largeKey,
                                smallKey
                        }
                );
            } else {
                MarsMain.Instance().SendMessage(
                        "1", "18",
                        new String[] {
                                "0",
                                "11"
                        }
                );
            }

            // The success toast is shown only when the key shape was accepted.
            if (splits.length == 3) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
            }

        } catch (JSONException e) {
            // Only JSON errors are caught; a missing field is logged and reported as a failure.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("1", "18", new String[] {"0", ""});
        }
    }
}
