/*
 * Asks the server for a test mail under command 131 and shows the returned mode, subject and body
 * in an alert dialog. buildRequest sends the session, the SDK language under "language_code" and
 * the caller's first argument under "type". handleResponse moves to the activity's UI thread
 * because the dialog is built and shown there.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:131
public class MailServerTestRequest extends BatchReplyHandler {
	public MailServerTestRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 131;
		successReply = 1311;
	}

	@Override
	public void handleResponse()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String strMode = null;
				String strTitle = null;
				String strContent = null;
				String strMsg = null;
		        // The three fields are read in order. If "mode" is missing, neither "subtitle" nor
		        // "msg" is read, and all three appear as "null" in the dialog text.
		        try
		        {
		        	strMode = reply.getString("mode");
		        	
		        	strTitle = reply.getString("subtitle");
		        	strMsg = reply.getString("msg");
		        }
		        catch(JSONException e)
		        {
		        	UjLog.LogErr(this.getClass().getSimpleName(), e);
		        }

		        MaterialAlertDialogBuilder dialog = UjTools.CreateMarsAlertDialogBuilder();
		        dialog.setTitle("MSDK Server Mail TEST");

		        // The three values are joined with labels, with a blank line before the message
		        // body.
		        strContent = "伺服器模式："+strMode+"\n信件主旨："+strTitle+"\n\n信件內容："+strMsg;
		        dialog.setMessage(strContent);

		        // With a null listener the button only closes the dialog.
		        dialog.setPositiveButton("確認", null);

		        dialog.show();
			}
		});
	}

	@Override
	public String buildRequest()
	{
		String language = this.args[0];

		JSONObject data = new JSONObject();

		try
		{
			data.put("cmd", failReply);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("language_code", UjTools.GetSDKLanguage());
			data.put("type", language);
		}
		catch(JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return this.getTransmitData(data);
	}

	@Override
	public void onResponse(String msg) {
	}
	
	@Override
	public void onHttpError(String msg, int status) {
	}
}
