/*
 * Builds the action-4 request that carries a character name for a given token, server and
 * character, and turns the server's reply into a success notice or a status report. buildRequest
 * reads four positional args into a JSON body that it passes through getTransmitData. Later,
 * handleResponse reads the status field from reply.
 */
package app.request;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import platform.messages.MarsMessenger;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterNameRequest extends BatchReplyHandler {

    public CharacterNameRequest(int instructionId) {
        super(instructionId);
    }

    {
        // This instance initializer runs after the superclass constructor returns, so these codes
        // replace any values it set; failReply is also sent as the cmd value.
        failReply = 302;
        successReply = 303;
    }

    @Override
    public void handleResponse() {
        try
        {
            // Status arrives as a string; a non-numeric value throws NumberFormatException, which
            // the JSONException catch does not cover.
            int status = Integer.parseInt(reply.getString("status"));
            if (status == 0)
            {
                MarsMessenger.getInstance().sendSuccess();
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
        // args must hold at least four entries in this order, or indexing throws.
        String token = args[0];
        String serverId	= args[1];
        String characterId	= args[2];
        String characterName = args[3];

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", failReply);
            request.put("session", LoginMgr.Instance().GetLoginSession());
            int action = 4;
            request.put("action", action);
            request.put("token", token);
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
