/*
 * Submits a signed order with action 21 under command 113 and discards the reply. handleResponse
 * is empty and notifyError ignores its code. Service errors are therefore only logged, and raw
 * responses or HTTP errors have no effect.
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
 * 		<uccmd cmd="" session="" action="21" signature="" originalJson="" order=""
 *                 pay_source="1" serverId="" characterId=""></uccmd>
 * 	</Data>
 * 
 * 	<Data> #rcmd : 1131 
 * 	</Data>
 * 
 *  回應不做處理。
 */
public class SignedOrderRequest extends BatchReplyHandler{
	
	public SignedOrderRequest(int birthNo) {
		// Shares command and reply codes with the other action-based order requests.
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

		// Five arguments in fixed positions are read before the try: signature, original JSON,
		// order, server id, character id.
		String sSignature = this.args[0];
		String sOriginalJson = this.args[1];
		String sOrder = this.args[2];
		String sServerId = this.args[3];
		String sCharacterId = this.args[4];
		
		final JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			// Action 21 is the only value that distinguishes this body from the action 23 and
			// action 27 requests.
			json.put("action", 21);
			json.put("signature", sSignature);
			json.put("originalJson", sOriginalJson);
			json.put("order", sOrder);
			json.put("pay_source", 1);
			json.put("serverId", sServerId);
			json.put("characterId", sCharacterId);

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
