/*
 * Starts web billing for a character through command 86, action 1, and reports the reply status to
 * onInitWebBilling. handleResponse reports a status for every reply, falling back to 67001 when
 * the field is not numeric. onResponse and onHttpError are empty, so transport failures produce no
 * callback.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PribevanPlatform;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * #Cmd : 86
 * 
 * 	<Data>
 * 		<uccmd cmd="" session="" action="1" serverID="" characterID="" characterName="" ></uccmd>
 * 	</Data>
 * 
 * #rcmd : 87 
 * 	<uccmd status=""></uccmd>
 * 
 * status 非數字時以 67001 通知。
 */
public class WebBillingInitRequest extends BatchReplyHandler
{	
	public WebBillingInitRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 86;
		this.expectedReplyCode = 87;
	}

	@Override
	public void handleResponse()
	{
		try {
			// This fallback means a missing or non-numeric status is still reported. For example,
			// "abc" logs a warning and sends 67001, while "0" sends 0.
			int status = 67001;
			try {
				// optString returns an empty string when status is absent, which then fails
				// parsing and keeps the fallback.
				String strStatus = replyData.optString("status");
				status = Integer.parseInt(strStatus);
			} catch (NumberFormatException e) {
				UjLog.LogWarn("status is not a number, status = " + replyData.optString("status"));
			}

			PribevanPlatform.Instance().onInitWebBilling(status);
		} catch (Exception e) {
			// The broad catch also covers exceptions thrown by the callback, which are logged
			// here.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		final JSONObject json = new JSONObject();
		try
		{
			// Three arguments are expected: server id, character id, character name.
			String serverID = this.args[0];
			String characterID = this.args[1];
			String characterName = this.args[2];
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 1);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}catch(ArrayIndexOutOfBoundsException e){
			UjLog.printStackTrace(e);
		}
		return this.getTransmitData(json);
	}	

	@Override
	public void onResponse(String strReplyData) {}

	@Override
	public void onHttpError(String url, int code) {}
}
