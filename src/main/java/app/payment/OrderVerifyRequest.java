/*
 * Sends a command 113 request with action 22 carrying six caller arguments, including a client
 * status, and ignores the reply. handleResponse is empty and notifyError discards its code.
 * Service errors are therefore only logged, and other failures are silent.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	<Data> #Cmd : 113
 * 
 * 		<uccmd cmd="" session="" action="22" originalJson="" order="" c_status=""
 * 		           pay_source="1" serverId="" characterId="" signature=""></uccmd>
 * 	</Data>
 * 
 * 	<Data> #rcmd : 1131 
 * 	</Data>
 * 
 *  回應不做處理。
 */
public class OrderVerifyRequest extends BatchReplyHandler {

	public OrderVerifyRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 113;
		this.expectedReplyCode = 1131;
	}

	// errors are not reported
	private void notifyError(int errorcode)
	{
	}
	
	/* (non-Javadoc)
	 * @see app.net.task.BatchReplyHandler#handleResponse()
	 */
	@Override
	public void handleResponse()
	{
	}

	@Override
	public void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + cmd);
		notifyError(41008);
	}

	@Override
	public String buildRequest() {

		// The argument order differs from the other order requests here: the original JSON comes
		// first and the signature last, at index 5. Callers must supply six values, read before
		// the try.
		String sOriginalJson = this.args[0];
		String sOrder = this.args[1];
		String sCStatus = this.args[2];
		String sServerId = this.args[3];
		String sCharacterId = this.args[4];
		String sSignature = this.args[5];
		
		final JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 22);
			json.put("originalJson", sOriginalJson);
			json.put("order", sOrder);
			// c_status is forwarded as the caller's string, without parsing.
			json.put("c_status", sCStatus);
			json.put("pay_source", 1);
			json.put("serverId", sServerId);
			json.put("characterId", sCharacterId);
			json.put("signature", sSignature);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return this.getTransmitData(json);
	}

	@Override
	public void onResponse(String data)
	{
		notifyError(41006);
	}

	@Override
	public void onHttpError(String url, int code)
	{
		notifyError(41007);
	}
}
