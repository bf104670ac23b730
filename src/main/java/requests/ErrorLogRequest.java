/*
 * Reports a log entry to the server and ignores the reply. Four positional arguments become typed
 * fields of a request sent as command 30 together with the current login session.
 */
package requests;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogRequest extends BatchReplyHandler {
    public ErrorLogRequest(int command) {
        super(command);
        failReply = 30;
    }

    @Override
    public void handleResponse() {

    }

    @Override
    public String buildRequest() {
        // Needs at least four args. args[2] must be an integer string, because Integer.valueOf
        // throws NumberFormatException otherwise, and the JSONException handler does not catch
        // that.
        String strLog = args[0];
        String strStackTrace = args[1];
        String strType = args[2];
        String strSaveLog = args[3];

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", failReply);
            jsonData.put("session", LoginMgr.Instance().GetLoginSession());
            jsonData.put("l2s_type", Integer.valueOf(strType));
            jsonData.put("l2s_log", strLog);
            jsonData.put("l2s_stackTrace", strStackTrace);
            jsonData.put("l2s_saveLog", strSaveLog);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonData);
    }

    @Override
    public void onResponse(String strBack) {

    }

    @Override
    public void onHttpError(String strError, int iCode) {

    }
}
