package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

/**
 * Queries the telephone verification state for the current session.
 */
public class StatusQueryRequest extends BatchReplyHandler {

    public StatusQueryRequest(int reqType) {
        super(reqType);

        defaultCode = 88;
        expectedReplyCode = 89;
    }

    @Override
    public void OnResponse(String response) {

    }

    @Override
    public void HandleResponse() {
        // Passes the whole reply on without checking it; TelephoneVerify parses the fields.
        TelephoneVerify.Instance().UpdateStatusData(replyData);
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
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
