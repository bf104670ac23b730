/*
 * Packs the caller's arguments into one comma-joined string and sends it with a command id and the
 * login session. The whole server reply is then relayed to MarsMain as message "1","9", and the
 * HTTP callbacks do nothing.
 */
package requests;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploadRequest extends BatchReplyHandler {
    /**
     * Sent as the request's "cmd" value; unlike the sibling requests, it is not taken from
     * failReply.
     */
    private int commandId;
    public DataUploadRequest(int command, int cmdId) {
        super(command);
        this.commandId = cmdId;
        this.handleUnknownReply = true;
    }

    public void sendResult() {
        MarsMain.Instance().SendMessage("1", "9", new String[] {reply.toString()});
    }

    @Override
    public void handleResponse() {
        sendResult();
    }

    @Override
    public String buildRequest() {
        String strDataAry = "";
        // Each argument is followed by a comma, so {"a","b"} becomes "a,b," and no arguments give
        // no data.
        String[] argAry = args;
        for (String arg : argAry) {
            strDataAry = strDataAry + arg + ",";
        }

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", commandId);
            jsonData.put("session", LoginMgr.Instance().GetLoginSession());
            jsonData.put("data", strDataAry);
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
