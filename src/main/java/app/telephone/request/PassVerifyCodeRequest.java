/*
 * Submits a verification code from args[0] with action 2 and cmd 92, then applies the reply to
 * TelephoneVerify. On status 0 it stores the pass time, resets the code expiry to 0 and sends the
 * verify status. On any other status it either cancels the code, when the server forbids another
 * try, or falls through. Both success and retryable failure end in SendRequestPassResult(status).
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class PassVerifyCodeRequest extends BatchReplyHandler {

    public PassVerifyCodeRequest(int reqType) {
        super(reqType);

        failReply = 92;
        successReply = 93;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        try {
            // status arrives as a string and is parsed. A NumberFormatException is not caught by
            // the JSONException handler below.
            int status = Integer.parseInt(reply.getString("status"));
            boolean canTryAgain;
            int canTryData;
            int passTime;
            if (status == 0) {
                passTime = Integer.parseInt(reply.getString("passTime"));
                TelephoneVerify.Instance().SetPassTime(passTime);
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
            else {
                // A missing "canTryAgain" counts as 1. For example, {"status":"3"} gives
                // canTryData 1 and reaches SendRequestPassResult(3).
                // {"status":"3","canTryAgain":"0"} instead calls CancelVerifyCode and returns
                // without sending a result.
                if (reply.has("canTryAgain"))
                    canTryData = Integer.parseInt(reply.getString("canTryAgain"));
                else
                    canTryData = 1;

                canTryAgain = canTryData != 0;

                if (!canTryAgain) {
                    TelephoneVerify.Instance().CancelVerifyCode();
                    return;
                }
            }
            TelephoneVerify.Instance().SendRequestPassResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        // args[0] must be present, because it is read without a bounds check.
        String verifyCode = args[0];

        JSONObject js = new JSONObject();

        try {
            js.put("cmd", failReply);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("action", 2);
            js.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }


        return getTransmitData(js);
    }
}
