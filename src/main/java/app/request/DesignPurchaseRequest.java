/*
 * Sends an action-1 purchase request for a design and reports the result through
 * sendPurchaseResponse. buildRequest stores args[0] in designId before building the JSON body, and
 * handleResponse reads that field back, so buildRequest must run first or the report carries the
 * default "0". The report is sent for every status that parses, not only for success.
 */
package app.request;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import platform.messages.MarsMessenger;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignPurchaseRequest extends BatchReplyHandler {

    public DesignPurchaseRequest(int instructionId) {
        super(instructionId);
    }

    {
        failReply = 302;
        successReply = 303;
    }

    private String designId = "0";

    @Override
    public void handleResponse() {
        try
        {
            int status = Integer.parseInt(reply.getString("status"));

            // Defaults kept for a non-zero status: an empty result code and a count of 0. For
            // example, status 5 goes to handleStatus and is then reported as (5, "", designId, 0).
            String erolabsResultCode = "";
            int count = 0;
            if (status == 0)
            {
                erolabsResultCode = reply.getString("erolabsResultCode");
                count = Integer.parseInt(reply.getString("count"));
            }
            else
            {
                ReplyHandler.handleStatus(reply);
            }

            MarsMessenger.getInstance().sendPurchaseResponse(status, erolabsResultCode, designId, count);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String json) {

    }

    @Override
    public void onHttpError(String strErrorPlatform, int e) {

    }

    @Override
    public String buildRequest() {

        // Six positional args are required; the first is also kept in designId after this call
        // returns.
        designId = args[0];
        String token = args[1];
        String serverId = args[2];
        String characterId	= args[3];
        String characterName = args[4];
        String userId = args[5];

        JSONObject request = new JSONObject();
        try {
            // cmd carries the failReply value, 302, set in the instance initializer.
            request.put("cmd", failReply);
            request.put("session", LoginMgr.Instance().GetLoginSession());
            int action = 1;
            request.put("action", action);
            request.put("designId", designId);
            request.put("token", token);
            request.put("serverId", serverId);
            request.put("characterId", characterId);
            request.put("characterName", characterName);
            request.put("userId", userId);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        String data = getTransmitData(request);
        return data;
    }
}
