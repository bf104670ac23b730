package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

/**
 * Starts a telephone bind by asking the server to send a verification code.
 */
public class StartBindRequest extends BatchReplyHandler {

    public StartBindRequest(int reqType) {
        super(reqType);

        // Shares codes 90/91 with VerifyCodeCheckRequest; "action" 1 marks the start step.
        defaultCode = 90;
        expectedReplyCode = 91;
    }

    @Override
    public void OnResponse(String response) {

    }

    @Override
    public void HandleResponse() {
        try {
            UjLog.LogDebug("RequestStartTelephoneBind");

            int status = Integer.parseInt(replyData.getString("status"));
            int verifyCodeExpiryTime;
            // An empty string stands in when the reply has no "platformCode".
            String platformCode = "";
            if (replyData.has("platformCode"))
                platformCode = replyData.getString("platformCode");

            // Only a success status carries "verifyCodeExpiryTime"; it is stored before the status
            // is broadcast.
            if (status == 0) {
                verifyCodeExpiryTime = Integer.parseInt(replyData.getString("verifyCodeExpiryTime"));
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);

                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
            // Runs for every status so failures also reach TelephoneVerify.
            TelephoneVerify.Instance().HandleVerifyCodeResult(status, platformCode);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void OnHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        // args[0] must hold the telephone number.
        String telephoneNumber = args[0];

        JSONObject js = new JSONObject();

        try {
            js.put("cmd", defaultCode);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("action", 1);
            js.put("telephoneNumber", telephoneNumber);
            js.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
