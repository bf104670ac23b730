/*
 * Submits a PGS token with the given session as command 125. Once a reply is handled it tells
 * MarsMain "27" with "0"; the reply contents are never inspected.
 */
package requests;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PgsTokenRequest  extends BatchReplyHandler {
    public PgsTokenRequest(int command) {
        super(command);
        failReply = 125;
        successReply = 1251;
    }

    @Override public void handleResponse() {
        MarsMain.Instance().SendMessage("1", "27", new String[] {"0"});
    }

    @Override
    public String buildRequest() {
        // Expects args[0] as the session and args[1] as the token; fewer than two args throw
        // ArrayIndexOutOfBoundsException before any JSON is built.
        String strSession = args[0];
        String strPgsToken = args[1];


        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", failReply);
            jsonData.put("session",strSession);
            jsonData.put("PGSToken", strPgsToken);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        String strData = getTransmitData(jsonData);
        return strData;
    }

    @Override
    public void onResponse(String strBack) {

    }

    @Override
    public void onHttpError(String strError, int iCode) {

    }
}
