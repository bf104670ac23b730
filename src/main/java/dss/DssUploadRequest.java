/*
 * Handles the reply to a record upload. handleResponse logs the raw text and passes it to
 * handleUploadReply, which reads the object at SVRCB then "0" and reports the outcome through
 * MarsMain.SendMessage("1", "18", ...). The first element of that array is "1" for success and "0"
 * for failure. buildRequest only records args[0] as fileName and returns an empty body.
 */
package dss;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.net.task.NetTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DssUploadRequest extends NetTaskHandler
{

    private static String downloadKeyField = "downloadKey";

    public DssUploadRequest(int typeIndex)
    {
        super(typeIndex);
    }
    

    @Override
    public void handleResponse()
    {
        UjLog.LogInfo((new StringBuilder()).append("Record Upload Reply => ").append(responseText).toString());
        handleUploadReply(responseText);
    }

    @Override
    public void onResponse(String results)
    {
    }

    @Override
    public void onHttpError(String protocolString, int reason)
    {
    }

    @Override
    public String buildRequest()
    {
        // Only the first entry of args is used; an empty array throws here.
        fileName = args[0];
        return "";
    }

    public void handleUploadReply(String status)
    {
        try
        {
            JSONObject json = new JSONObject(status);
            JSONObject svrcb = json.getJSONObject("SVRCB");
            JSONObject data = svrcb.getJSONObject("0");
            // A nonzero status shows a failure toast and sends "0" together with the status text.
            if (Integer.parseInt(data.getString("status")) != 0)
            {
                UjTools.SafeToast((new StringBuilder()).append(UjTools.GetStringResource("DSSUploadFail")).append(" : ").append(data.getString("status")).toString());
                String returnStatus[] = new String[2];
                returnStatus[0] = "0";
                returnStatus[1] = data.getString("status");
                MarsMain.Instance().SendMessage("1", "18", returnStatus);
                return;
            }
            String key = data.getString(downloadKeyField);
            UjLog.LogInfo(key);
            String keys[] = key.split("/");
            // A key "a/b/c" yields "a/b/Lc" and "a/b/Sc"; a key with any other number of parts is
            // reported as failure code "11".
            if (keys.length == 3)
            {
                String returnKey = (new StringBuilder()).append(keys[0]).append("/").append(keys[1]).append("/L").append(keys[2]).toString();
                String returnKey1 = (new StringBuilder()).append(keys[0]).append("/").append(keys[1]).append("/S").append(keys[2]).toString();
                String returnKeys[] = new String[3];
                returnKeys[0] = "1";
                returnKeys[1] = returnKey;
                returnKeys[2] = returnKey1;
                MarsMain.Instance().SendMessage("1", "18", returnKeys);
            } else
            {
                String failureArgs[] = new String[2];
                failureArgs[0] = "0";
                failureArgs[1] = "11";
                MarsMain.Instance().SendMessage("1", "18", failureArgs);
                return;
            }
            // Reached only when the status is 0 and the key has three parts.
            UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
            // Malformed JSON or a missing field reports failure with an empty status string.
            MarsMain.Instance().SendMessage("1", "18", new String[]{ "0", "" });
        }
    }

    
}
