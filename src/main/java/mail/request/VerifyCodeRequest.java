/*
 * Requests a verification code for a mail address and records the outcome in the mail verification
 * singleton. buildRequest sends action 1 with the address and the SDK language. handleResponse
 * reads status and stores the prefix and resend timing on status 0, or the lock flags on status 4.
 * It then sets the expiry time and reports the status.
 */
package mail.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest extends BatchReplyHandler
{
    public VerifyCodeRequest(int i)
    {
        super(i);

        failReply = 129;
        successReply = 1291;
    }

    @Override
    public void onHttpError(String url, int code)
    {

    }

    @Override
    public void onResponse(String body)
    {

    }

    @Override
    public String buildRequest()
    {
        // args[0] must be the mail address, so the array needs at least one element.
        String mail = args[0];

        JSONObject requestObj = new JSONObject();

        try {
            // 設定命令碼和帳號session
            requestObj.put("cmd", failReply);
            requestObj.put("session", LoginMgr.Instance().GetLoginSession());

            requestObj.put("action", 1);
            requestObj.put("mail", mail);
            requestObj.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(requestObj);
    }

    @Override
    public void handleResponse()
    {
        // This stays 0 unless status is 0, so any other status resets the stored expiry. For
        // example, status 4 stores an expiry of 0.
        int verifyCodeExpiryTime = 0;

        try {
            int status = Integer.parseInt(reply.getString("status"));

            switch (status) {
                case 0:
                    verifyCodeExpiryTime = Integer.parseInt(reply.getString("verifyCodeExpiryTime"));
                    String prefix = reply.getString("prefix");

                    MoJoyMailVerify.Instance().SetVerifyPrefix(prefix);
                    // The same prefix is stored both on the instance and through the static cache.
                    MoJoyMailVerify.SetPrefixCache(prefix);

                    MoJoyMailVerify.Instance().SetVerifyCodeResendTime();

                    break;
                case 4:
                    // Both lock flags arrive as numeric strings and are stored as ints.
                    int dailyLockStatus = Integer.parseInt(reply.getString("dailyLock"));
                    int accountVerifyLockStatus = Integer.parseInt(reply.getString("lockForever"));

                    MoJoyMailVerify.Instance().SetDailyLockStatus(dailyLockStatus);
                    MoJoyMailVerify.Instance().SetAccountVerifyLockStatus(accountVerifyLockStatus);

                    break;
                default:
                    break;
            }

            // If any read above throws JSONException, this line and the result callback are
            // skipped, so no result is reported.
            MoJoyMailVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);

            MoJoyMailVerify.Instance().SendRequestVerifyCodeResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
