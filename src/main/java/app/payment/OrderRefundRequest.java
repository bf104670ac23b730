/*
 * Builds a command 113 request with action 27 from a signed order and does nothing with whatever
 * comes back. handleResponse is empty and notifyError ignores its code. Service errors are
 * therefore only logged, and raw responses or HTTP errors leave no trace.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	<h1>#Cmd : 113</h1> 
 * 
 * 	<Data>
 * 		<uccmd cmd="" session="" action="27" signature="" originalJson=""
 *                 order="" pay_source="1" serverId="" characterId=""></uccmd>
 * 	</Data>
 * 
 * 	<h1>#rcmd : 1131</h1>
 * 
 *  回應不做處理。
 */
public class OrderRefundRequest extends BatchReplyHandler{
	
	public OrderRefundRequest(int birthNo) {
		// Uses the same command and reply codes as the other order requests with an action field.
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

		// The five arguments are read before the try, so the caller must supply all of them in
		// this order.
		String sSignature = this.args[0];
		String sOriginalJson = this.args[1];
		String sOrder = this.args[2];
		String sServerId = this.args[3];
		String sCharacterId = this.args[4];
		
		final JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			// Action 27 is the only value that distinguishes this body from the action 21 and
			// action 23 requests, which send the same fields.
			json.put("action", 27);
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
