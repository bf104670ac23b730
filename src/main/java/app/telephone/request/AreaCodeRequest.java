/*
 * Requests the server's area code list for phone verification. The request sends the session and
 * SDK language. On reply, the list and the language are stored in TelephoneVerify, and then
 * TelephoneVerify.Callback is notified if one is set.
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class AreaCodeRequest extends BatchReplyHandler {

    public AreaCodeRequest(int reqType) {
        super(reqType);

        // failReply is also the cmd value that buildRequest sends.
        failReply = 123;
        successReply = 1231;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        try {
            // If "areaCodeList" is missing or not an object, getJSONObject throws. The catch below
            // then logs the error, leaving nothing stored and the callback not run.
            TelephoneVerify.Instance().SetServerAreaCodeList(reply.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());
            if (TelephoneVerify.Callback != null)
                TelephoneVerify.Callback.onBindTimeout();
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
            js.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        // If a put fails, the error is logged and the partly filled object is still sent.
        return getTransmitData(js);
    }
}
