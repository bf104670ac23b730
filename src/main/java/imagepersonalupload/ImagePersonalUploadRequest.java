package imagepersonalupload;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.net.task.NetTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the buffer held by DSSManager (type 1005) as one personal image and reports the result on
 * "17". The args are {album, appOwnerId, fileName}; album and owner form the URL path.
 */
public class ImagePersonalUploadRequest extends NetTaskHandler {

    public ImagePersonalUploadRequest(int typeIndex) {
        super(typeIndex);
    }

    @Override
    public String buildRequest() {
        message = args[0] + "/" + args[1];
        fileName = args[2];
        return "";
    }

    @Override
    public void onResponse(String results) {
    }

    @Override
    public void onHttpError(String protocolString, int reason) {
    }

    /**
     * Expects a reply shaped as SVRCB, then "0", then a numeric status string and the download key.
     */
    @Override
    public void handleResponse() {
        UjLog.LogInfo("Personal Image Upload Reply => " + responseText);
        try {
            JSONObject data = new JSONObject(responseText).getJSONObject("SVRCB").getJSONObject("0");
            if (Integer.parseInt(data.getString("status")) != 0) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + data.getString("status"));
                MarsMain.Instance().SendMessage("1", "17", new String[]{ "0", data.getString("status") });
                return;
            }
            MarsMain.Instance().SendMessage("1", "17", new String[]{ "1", data.getString("downloadKey") });
            UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("1", "17", new String[]{ "0", "" });
        }
    }
}
