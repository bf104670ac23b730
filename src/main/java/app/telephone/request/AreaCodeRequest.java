package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

/**
 * Fetches the server's area code list and stores it with the current SDK language.
 */
public class AreaCodeRequest extends BatchReplyHandler {

    public AreaCodeRequest(int reqType) {
        super(reqType);

        // Command code sent as "cmd"; the reply is expected to carry 1231.
        defaultCode = 123;
        expectedReplyCode = 1231;
    }

    @Override
    public void OnResponse(String response) {

    }

    @Override
    public void HandleResponse() {
        try {
            // A reply without "areaCodeList" throws here, so the language is not set and the
            // callback does not fire.
            TelephoneVerify.Instance().SetServerAreaCodeList(replyData.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());
            // The callback is optional and fires only after both values are stored.
            if (TelephoneVerify.Callback != null)
                TelephoneVerify.Callback.future();
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void OnHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        JSONObject js = new JSONObject();

        try {
            js.put("cmd", defaultCode);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
