/*
 * Asks the server to resend the verification code by sending action 1, the session and the SDK
 * language as cmd 92, with no phone number. The reply is handled the same way as StartBindRequest.
 * Status 0 stores the new expiry time and sends the verify status, and every parsed status goes to
 * HandleVerifyCodeResult with the platformCode.
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class VerifyCodeResendRequest extends BatchReplyHandler {

    public VerifyCodeResendRequest(int reqType) {
        super(reqType);

        // Shares cmd 92 with PassVerifyCodeRequest, which sends action 2 instead of 1.
        failReply = 92;
        successReply = 93;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(reply.getString("status"));
            int verifyCodeExpiryTime;
            String platformCode = "";
            if (reply.has("platformCode"))
                platformCode = reply.getString("platformCode");

            if (status == 0) {
                // Read only on success. If it is missing, getString throws and
                // HandleVerifyCodeResult is skipped.
                verifyCodeExpiryTime = Integer.parseInt(reply.getString("verifyCodeExpiryTime"));
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);

                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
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
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", failReply);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("action", 1);
            js.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
