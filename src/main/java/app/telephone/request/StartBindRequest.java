/*
 * Starts phone binding by sending action 1 with the phone number from args[0], the session and the
 * SDK language as cmd 90. On a reply with status 0, it stores the code's expiry time and sends the
 * verify status. Any parsed status, along with the platformCode, is then passed to
 * HandleVerifyCodeResult.
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class StartBindRequest extends BatchReplyHandler {

    public StartBindRequest(int reqType) {
        super(reqType);

        // VerifyCodeCheckRequest uses the same 90/91 pair. The "action" field tells them apart: 1
        // here, 2 there.
        failReply = 90;
        successReply = 91;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        try {
            UjLog.LogDebug("RequestStartTelephoneBind");

            int status = Integer.parseInt(reply.getString("status"));
            int verifyCodeExpiryTime;
            // Without a "platformCode" key, the result handler receives "".
            String platformCode = "";
            if (reply.has("platformCode"))
                platformCode = reply.getString("platformCode");

            if (status == 0) {
                // "verifyCodeExpiryTime" is read only on success. If it is missing there,
                // getString throws and HandleVerifyCodeResult is skipped.
                verifyCodeExpiryTime = Integer.parseInt(reply.getString("verifyCodeExpiryTime"));
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);

                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
            // Called for failure statuses too, so the handler decides what a nonzero status means.
            TelephoneVerify.Instance().HandleVerifyCodeResult(status, platformCode);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        String telephoneNumber = args[0];

        JSONObject js = new JSONObject();

        try {
            js.put("cmd", failReply);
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
