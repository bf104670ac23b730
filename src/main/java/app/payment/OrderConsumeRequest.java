/*
 * Sends a signed purchase (signature, original JSON and order) with action 23 under command 113,
 * and reports the server's consume result to GoogleIapManager.onConsumeOrderResult. On status 0,
 * the reply's productId, ujOrderId, purchaseToken and orderListCount are forwarded. Any other
 * status goes out with empty strings and a count of zero. Transport failures, service errors and
 * JSON errors in a reply are reported through notifyError with fixed codes and a count of -1.
 */
package app.payment;

import billing.google.iap.GoogleIapManager;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	<Data> #Cmd : 113
 * 
 * 		<uccmd cmd="" session="" action="23" signature="" originalJson=""
 *                 order="" pay_source="1" serverId="" characterId=""></uccmd>
 * 	</Data>
 * 
 * 	<Data> #rcmd : 1131 
 * 		<uccmd status="" ujPlatformCode="" productId="" ujOrderId="" purchaseToken="" orderListCount=""></uccmd>
 * 	</Data>
 * 
 *  1. status : 呼叫狀態，成功: 0
 */
public class OrderConsumeRequest extends BatchReplyHandler{

	public OrderConsumeRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 113;
		this.expectedReplyCode = 1131;
	}

	// reports the error code with empty order data
	private void notifyError(int errorcode)
	{
		// The -1 count marks these error reports, while a reply with a failed status passes 0.
		GoogleIapManager.getInstance().onConsumeOrderResult(
				errorcode,  "", "",  "", -1);
	}
	
	/* (non-Javadoc)
	 * @see app.net.task.BatchReplyHandler#handleResponse()
	 */
	@Override
	public void handleResponse()
	{
		try {
			int status = Integer.parseInt(replyData.getString("status"));
			int ujPlatformCode = Integer.parseInt(replyData.optString("ujPlatformCode", "-1"));

			String ujOrderId = "";
			String marsCode = "";
			String purchaseToken = "";			
			int orderListCount = 0;
			
			if (status == 0) {
				// The reply's productId is held as marsCode and passed in the second string slot
				// of the callback.
				marsCode = replyData.getString("productId");
				ujOrderId = replyData.getString("ujOrderId");
				// purchaseToken may be missing and is then sent as an empty string; orderListCount
				// is required.
				purchaseToken = replyData.optString("purchaseToken","");
				orderListCount = replyData.getInt("orderListCount");
			}

			GoogleIapManager.getInstance().onConsumeOrderResult(
					status,  ujOrderId, marsCode,  purchaseToken, orderListCount);
		} catch (JSONException e) {
			// A malformed reply still produces a callback, with code 41005, before the error is
			// logged.
			notifyError(41005);
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + cmd);
		notifyError(41008);
	}

	@Override
	public String buildRequest() {

		// Expects five arguments in this order: signature, original JSON, order, server id,
		// character id.
		String sSignature = this.args[0];
		String sOriginalJson = this.args[1];
		String sOrder = this.args[2];
		String sServerId = this.args[3];
		String sCharacterId = this.args[4];
		
		final JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 23);
			json.put("signature", sSignature);
			json.put("originalJson", sOriginalJson);
			json.put("order", sOrder);
			// pay_source is always 1 for this request.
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
