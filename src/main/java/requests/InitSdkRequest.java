/*
 * Sends the SDK initialisation request with a session and the language code. Every handled reply
 * then sends "22" to MarsMain, and "31" follows when initialisation is confirmed. Only requests
 * whose second argument is "InitSDK" send "32": -100 from onResponse, or the HTTP code from
 * onHttpError.
 */
package requests;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Objects;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSdkRequest extends BatchReplyHandler {
    /**
     * Null unless buildRequest received a second argument; it is compared with Objects.equals, so
     * a null value simply doesn't match.
     */
    String nAction;
    public InitSdkRequest(int command) {
        super(command);
        failReply = 11;
        successReply = 12;
    }

    @Override public void handleResponse() {
        MarsMain.Instance().SendMessage("1", "22", new String[0]);
        try {
            // Short-circuit: for "InitSDK" the reply's "isInit" is never read. Otherwise a missing
            // key throws JSONException, which is logged and suppresses "31".
            if (Objects.equals(this.nAction, "InitSDK") || reply.getString("isInit").equals("1")) {
                MarsMain.Instance().SendMessage("1", "31", new String[0]);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String buildRequest() {
        // Global status is set as soon as the request is built, before any reply arrives.
        MarsDefine.CLIENT_SETTING_STATUS = 1;
        String strSession = args[0];
        if(args.length >= 2)
            this.nAction = args[1];

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", failReply);
            jsonData.put("session",strSession);
            jsonData.put("language_code",UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        String strData = getTransmitData(jsonData);
        return strData;
    }

    @Override
    public void onResponse(String strBack) {
        if (Objects.equals(this.nAction, "InitSDK")) {
            MarsMain.Instance().SendMessage("1", "32", new String[]{"-100"});
        }
    }

    @Override
    public void onHttpError(String strError, int iCode) {
        if (Objects.equals(this.nAction, "InitSDK")) {
            MarsMain.Instance().SendMessage("1", "32", new String[]{
                    Integer.toString(iCode)});
        }
    }
}
