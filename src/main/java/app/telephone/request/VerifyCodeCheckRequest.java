/*
 * Checks a verification code from args[0] with action 2 and cmd 90, then applies the reply to
 * TelephoneVerify. On status 0 it stores the pass time, marks the phone as bound, resets the code
 * expiry to 0 and sends the verify status. A nonzero status cancels the code when the server
 * forbids another try, and otherwise falls through. Success and retryable failure both end in
 * SendBindResult(status).
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class VerifyCodeCheckRequest extends BatchReplyHandler {

    public VerifyCodeCheckRequest(int reqType) {
        super(reqType);

        // Shares cmd 90 with StartBindRequest and is told apart by action 2 in buildRequest.
        failReply = 90;
        successReply = 91;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(reply.getString("status"));
            boolean canTryAgain;
            int canTryData;
            int passTime;
            if (status == 0) {
                passTime = Integer.parseInt(reply.getString("passTime"));
                TelephoneVerify.Instance().SetPassTime(passTime);
                // Unlike PassVerifyCodeRequest, success here also sets the bind status to true.
                TelephoneVerify.Instance().SetBindStatus(true);
                TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

                TelephoneVerify.Instance().SendTelephoneVerifyStatus();
            }
            else {
                // A missing key counts as 1. For example, {"status":"5"} reaches
                // SendBindResult(5), while adding "canTryAgain":"0" cancels the code and returns
                // with no result sent.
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
            TelephoneVerify.Instance().SendBindResult(status);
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
