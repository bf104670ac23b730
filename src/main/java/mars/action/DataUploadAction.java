/*
 * Sends the caller's arguments as one comma-joined string under a command number chosen by the
 * caller, and passes the whole reply back to MarsMain as message "9". Reply failures and HTTP
 * errors are ignored.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploadAction extends BatchReplyHandler {

    /**
     * cmd comes from the constructor rather than from failReply, which this class never sets.
     */
    private int cmd = 0;

    public DataUploadAction(int inputReplyID, int replyID) {

        super(inputReplyID);
        cmd = replyID;
        handleUnknownReply = true;
    }

  public void sendToMain() {
    MarsMain.Instance().SendMessage("1",
        "9",
        new String[]{ reply.toString() });
  }

    @Override
    public void handleResponse() {

      sendToMain();
    }

    @Override
    public String buildRequest() {

        String dataStr = "";
        // Each argument gets a trailing comma, so ["a","b"] becomes "a,b,", and no arguments give
        // "".
        for (String arg : args) {
            dataStr += arg;
            dataStr += ",";
        }

        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("data", dataStr);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(object);
    }

    @Override
    public void onResponse(String errorMessage) {
    }

    @Override
    public void onHttpError(String message, int responseCode) {
    }
}
