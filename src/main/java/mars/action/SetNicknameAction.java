/*
 * Asks the server to set the player's nickname. On status 0 it copies that nickname into the
 * static LoginMgr.Nickname and calls RequestSetNickname(false). buildRequest must run first,
 * because it stores the nickname that a success applies.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameAction extends BatchReplyHandler
{
	/**
	 * Stays null until buildRequest reads args[0].
	 */
	String nickname = null;
	
	public SetNicknameAction(int inputReplyID)
	{
		super(inputReplyID);
		failReply = 101;
		successReply = 102;
	}
	
    public void applyNickname()
    {
        try
        {
            // A missing "status" ends in the catch below without changing the nickname, just like
            // a failed status.
            int status = Integer.parseInt(reply.getString("status"));
            if (status != 0)
            {
            	UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
            }
            else
            {
                // The value applied is the one that was sent, not one echoed back by the server.
                LoginMgr.Nickname = nickname;
                UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
                LoginMgr.Instance().RequestSetNickname(false);
            }
        }
        catch (JSONException e)
        {
        	UjLog.LogErr(this.getClass().getSimpleName(),e);
        }
    }

	@Override
	public void handleResponse()
	{
		applyNickname();
	}

	@Override
	public String buildRequest()
	{
		nickname = args[0];
		JSONObject object = new JSONObject();
    try
    {
		  object.put("cmd", failReply);
		  object.put("session", LoginMgr.Instance().GetLoginSession());
		  object.put("nickname", nickname);
		}
    catch (JSONException e)
    {
    	UjLog.LogErr(this.getClass().getSimpleName(),e);
    }
    return getTransmitData(object);
	}

	@Override
	public void onResponse(String errorMessage) {}

	@Override
	public void onHttpError(String message, int responseCode) {}
}
