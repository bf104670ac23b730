/*
 * Sends a set-character request and reports every reply path to PlayerCharactor. buildRequest
 * reads the three call arguments into fields, and each reply path passes those fields on along
 * with a status code, so the fields stay null until buildRequest has run.
 */
package app.protocol;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import character.PlayerCharactor;
import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends command 136 and expects reply 1361. Every outcome, success or failure, is reported to
 * PlayerCharactor with the server id, character id and name cached by buildRequest.
 */
public class SetCharacter extends BatchReplyHandler {
    private String serverId;
    private String characterId;
    private String characterName;

    public SetCharacter(int taskid) {
        super(taskid);
        // failReply is also written as the cmd field of the request in buildRequest.
        this.failReply = 136;
        this.successReply = 1361;
    }

    @Override
    public void handleResponse() {
        try {
            // The status field is read as a string, parsed to an int and passed on unchanged,
            // whatever its value.
            int status = Integer.parseInt(this.reply.getString("status"));
            PlayerCharactor.getInstance().onSetCharacterReply(status, serverId, characterId, characterName);
        } catch (JSONException e) {
            // When the reply lacks a status, it is reported to PlayerCharactor as a response error.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
            this.onResponse(e.getMessage());
        }
    }

    @Override
    protected void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + this.cmd);
        // A service error is reported with fixed status 41008; response errors use 41006 and HTTP
        // errors 41007.
        PlayerCharactor.getInstance().onSetCharacterReply(41008, serverId, characterId, characterName);
    }

    @Override
    public String buildRequest() {
        // Arguments are positional: args[0] is the server id, args[1] the character id and args[2]
        // the name. Fewer than three arguments throws ArrayIndexOutOfBoundsException.
        serverId = this.args[0];
        characterId = this.args[1];
        characterName = this.args[2];
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("cmd", this.failReply);
            // The session comes from the current login state in LoginMgr at the time the request
            // is built.
            jsobj.put("session", LoginMgr.Instance().GetLoginSession());
            jsobj.put("serverID", serverId);
            jsobj.put("characterID", characterId);
            jsobj.put("characterName", characterName);
        } catch (JSONException e) {
            // A failed put is only logged, and whatever the object holds so far is still
            // transmitted.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return this.getTransmitData(jsobj);
    }

    @Override
    public void onResponse(String errorMessage) {
        // errorMessage is ignored, so every response error maps to the same status, 41006.
        PlayerCharactor.getInstance().onSetCharacterReply(41006, serverId, characterId, characterName);
    }

    @Override
    public void onHttpError(String errorCode, int taskId) {
        PlayerCharactor.getInstance().onSetCharacterReply(41007, serverId, characterId, characterName);
    }
}
