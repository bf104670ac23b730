/*
 * Asks command 113, action 20, to create an order for an item and reports the result to
 * GoogleIapManager.onCreateOrderResult. buildRequest stores the item id in a field. handleResponse
 * reads that id back when status is 67041 to send an extra message, so both must run on the same
 * instance in that order. The service-error, raw-response and HTTP-error paths each report a fixed
 * code through notifyError, together with five empty strings.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import billing.google.iap.GoogleIapManager;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * #Cmd : 113 
 * 
 * 	<Data>
 * 		<uccmd cmd="" session="" action="20" itemId="" serverID="" characterID="" characterName="" extraInformation="" country="" platform="1"></uccmd>
 * 	</Data>
 * 
 * #rcmd : 1131 
 * 	<uccmd status="" ujOrderId="" designId="" productId="" ObfuscatedProfileId="" ObfuscatedAccountId=""></uccmd>
 * 
 * 1.status : 呼叫狀態，成功: 0；67041 時另外送出帶 itemId 的事件
 */
public class ItemPurchaseRequest extends BatchReplyHandler
{	
	/**
	 * Starts as "0" and is replaced by args[0] in buildRequest. It is kept as a string because it
	 * is both sent as an integer and echoed in a message.
	 */
	private String itemId;
	
	public ItemPurchaseRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 113;
		this.expectedReplyCode = 1131;
		this.itemId = "0";
	}

	// reports the error code with empty order data
	private void notifyError(int errorcode)
	{
		// Uses the same callback as a parsed reply, so listeners receive these error codes as
		// ordinary statuses.
		GoogleIapManager.getInstance().onCreateOrderResult(errorcode, 
				"", "", "", "", "");
	}
	
	@Override
	public void handleResponse()
	{
		try {
			
			int status = Integer.parseInt(replyData.getString("status"));
			String ujOrderId = "";
			String designId = "";
			String productId = "";
			String ObfuscatedProfileId = "";
			String ObfuscatedAccountId = "";
			// On success, four fields are required and designId is optional. A missing required
			// field throws, and no callback is made.
			if(status == 0){
				ujOrderId = replyData.getString("ujOrderId");
				productId = replyData.getString("productId");
				ObfuscatedProfileId = replyData.getString("ObfuscatedProfileId");
				ObfuscatedAccountId = replyData.getString("ObfuscatedAccountId");
				designId = replyData.optString("designId", "");
			}
			else if (status == 67041) {
				MarsMain.Instance().SendMessage(
						"2",
						"18",
						new String[] { itemId });
			}
			
			// Called for every parsed status, with empty strings unless status was 0.
			GoogleIapManager.getInstance().onCreateOrderResult(status, 
					ujOrderId, designId, productId, ObfuscatedProfileId, ObfuscatedAccountId);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + cmd);
		notifyError(41008);
	}
		
	@Override
	public String buildRequest()
	{
		final JSONObject json = new JSONObject();
		try
		{
			// Assigned first, so the field is set even if a later argument read fails. Index 5 is
			// optional and falls back to an empty string.
			itemId = this.args[0];
			String serverID = this.args[1];  
			String characterID = this.args[2];
			String characterName = this.args[3];
			String extraInformation = this.args[4];
			String country = this.getArgumentOrDefault(5, "");
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 20);
			// Sent as a number, so args[0] must parse as an integer.
			json.put("itemId", Integer.valueOf(itemId));
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
			json.put("extraInformation", extraInformation);
			json.put("country", country);
			json.put("platform", 1);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}catch(ArrayIndexOutOfBoundsException e){
			// With fewer than five arguments, the error is only printed and the JSON built so far
			// is still sent.
			UjLog.printStackTrace(e);
		}
		return this.getTransmitData(json);
	}	

	@Override
	public void onResponse(String data)
	{
		// Any raw response is reported as code 41006, with no order data.
		notifyError(41006);
	}

	@Override
	public void onHttpError(String url, int code)
	{
		notifyError(41007);
	}
}
