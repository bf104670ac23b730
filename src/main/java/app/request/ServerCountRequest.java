/*
 * Asks the server, with action 2, for an item count tied to a server, character id and character
 * name, and forwards the count on success. buildRequest takes three positional args and wraps them
 * with the login session through getTransmitData. handleResponse reads the status and, only when
 * it is 0, a count field.
 */
package app.request;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import platform.messages.MarsMessenger;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCountRequest extends BatchReplyHandler {

    public ServerCountRequest(int instructionId) {
        super(instructionId);
    }

    {
        // Set after the superclass constructor runs; failReply also serves as the cmd sent in the
        // body.
        failReply = 302;
        successReply = 303;
    }

    @Override
    public void handleResponse() {
        try
        {
            int status = Integer.parseInt(reply.getString("status"));
            if (status == 0)
            {
                // Both status and count come back as strings and are parsed; a non-numeric value
                // throws NumberFormatException, which is not caught here.
                int count = Integer.parseInt(reply.getString("count"));
                MarsMessenger.getInstance().sendItemCount(count);
            }
            else
            {
                ReplyHandler.handleStatus(reply);
            }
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
        String serverId = args[0];
        String characterId	= args[1];
        String characterName = args[2];

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", failReply);
            request.put("session", LoginMgr.Instance().GetLoginSession());
            int action = 2;
            request.put("action", action);
            request.put("serverId", serverId);
            request.put("characterId", characterId);
            request.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        String data = getTransmitData(request);
        return data;
    }
}
