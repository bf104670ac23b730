/*
 * Sends a nickname change as command 101 and applies it locally through LoginMgr when the reply's
 * status is 0. buildRequest remembers the requested name so the reply handler can store it. For
 * that reason buildRequest must run on the same instance before handleResponse.
 */
package requests;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameRequest extends BatchReplyHandler {
    String nickname;

    public SetNicknameRequest(int command) {
        super(command);
        failReply = 101;
        successReply = 102;
        nickname = null;
    }

    public void handleNicknameResult() {
        try {
            // A non-zero status only logs the localized failure text, and the local nickname is
            // left as it was.
            if (Integer.parseInt(reply.getString("status")) != 0) {
                UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
            } else {
                // The name stored is the one this request sent, not a value echoed back by the
                // server.
                LoginMgr.Nickname = nickname;
                UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
                LoginMgr.Instance().RequestSetNickname(false);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleNicknameResult();
    }

    @Override
    public String buildRequest() {
        this.nickname = args[0];

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", failReply);
            jsonData.put("session", LoginMgr.Instance().GetLoginSession());
            jsonData.put("nickname", this.nickname);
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
