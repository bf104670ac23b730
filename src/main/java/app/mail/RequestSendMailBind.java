/*
 * Asks the server to mail a verification code to the address in args[0], using command 121 and
 * action 1 plus the session and SDK language. handleResponse branches on the parsed status. Status
 * 0 stores the prefix, expiry and resend time, and status 4 stores the daily and permanent lock
 * flags. Every parsed status is then reported through SendRequestVerifyCodeResult.
 */
package app.mail;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSendMailBind  extends BatchReplyHandler {
    public RequestSendMailBind(int dwTaskID) {
        super(dwTaskID);

        failReply = 121;
        successReply = 1211;
    }

    @Override
    public String buildRequest(){
        String email = args[0];

        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("cmd", failReply);
            jsonObjSend.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObjSend.put("action", 1);
            jsonObjSend.put("mail", email);
            jsonObjSend.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonObjSend);
    }

    @Override
    public void onHttpError(String szName, int dwStatus){}
    @Override
    public void onResponse(String szMsg){}

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(reply.getString("status"));
            // Stays 0 unless status is 0, so for example status 4 calls SetVerifyCodeExpiryTime(0)
            // below.
            int expiryTimeSeconds = 0;
            if (status == 0) {
                expiryTimeSeconds = Integer.parseInt(reply.getString("verifyCodeExpiryTime"));
                String prefix = reply.getString("prefix");
                // The prefix goes to the MailVerify instance here and, through the static
                // SetPrefixCache, to the cache as well.
                MailVerify.Instance().SetVerifyPrefix(prefix);
                // 寫入當下看到的 prefix 到快取
                MailVerify.SetPrefixCache(prefix);
                // 寄送前端傳回成功代表已寄出信件，設置下次可重新發送信件時間
                MailVerify.Instance().SetVerifyCodeResendTime();
            }else if (status == 4) { // 日次數限制或永久限制中
                int dailyLock = Integer.parseInt(reply.getString("dailyLock"));
                int lockForever = Integer.parseInt(reply.getString("lockForever"));
                MailVerify.Instance().SetDailyLockStatus(dailyLock);
                MailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
            }

            // Runs for every status after the branch, so the prefix or lock flags are already
            // stored when the result is reported.
            MailVerify.Instance().SetVerifyCodeExpiryTime(expiryTimeSeconds);
            MailVerify.Instance().SendRequestVerifyCodeResult(status);
        } catch (JSONException e) {
            // A missing key lands here before the expiry and result calls, so neither runs and no
            // result is reported.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
