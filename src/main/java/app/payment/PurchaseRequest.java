/*
 * Creates an order through command 124, action 30, for a design id on a caller-chosen platform,
 * and reports the outcome to PlatformMgr.OnCreateUjOrder. buildRequest reads eight arguments and
 * records the platform number in a field. handleResponse and each error path read it back, so the
 * callback is tagged with that platform. On status 0, the order id and three product fields are
 * passed; otherwise empty strings are.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PlatformMgr;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * #Cmd : 124
 * 
 * 	<Data>
 * 		<uccmd cmd="124" session="" action="30" designId="" serverID="" characterID="" characterName="" extraInformation="" paySource="" platform="" customObj=""></uccmd>
 * 	</Data>
 * 
 * #rcmd : 1241 
 * 	<uccmd status="" ujOrderId="" productId="" ObfuscatedProfileId="" ObfuscatedAccountId=""></uccmd>
 * 
 * 1.status : 呼叫狀態，成功: 0
 */

public class PurchaseRequest extends BatchReplyHandler
{	
	/**
	 * Stays 0 until buildRequest parses args[6], so a callback made before then uses 0.
	 */
	private int platform;
	
	public PurchaseRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 124;
		this.expectedReplyCode = 1241;
	}

	// reports the error code for the platform of the last request
	private void notifyError(int errorcode)
	{
		// Errors carry an empty order id and an empty extra array, whereas a reply with a failed
		// status passes three empty strings.
		PlatformMgr.Instance().OnCreateUjOrder(platform, errorcode, "", new String[0]);
	}
	
	@Override
	public void handleResponse()
	{
		try {
			
			int status = Integer.parseInt(replyData.getString("status"));
			String ujOrderId = "";
			String productId = "";
			String ObfuscatedProfileId = "";
			String ObfuscatedAccountId = "";
			// All four fields are required on success; a missing one throws, and no callback is
			// made.
			if(status == 0){
				ujOrderId = replyData.getString("ujOrderId");
				productId = replyData.getString("productId");
				ObfuscatedProfileId = replyData.getString("ObfuscatedProfileId");
				ObfuscatedAccountId = replyData.getString("ObfuscatedAccountId");
			}
			
			// Extra data is packed in a fixed order: product id first, then the profile id and the
			// account id.
			PlatformMgr.Instance().OnCreateUjOrder(
					platform, 
					status, 
					ujOrderId,
					new String[] {productId, ObfuscatedProfileId, ObfuscatedAccountId});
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
			String designId = this.args[0];
			String serverID = this.args[1];  
			String characterID = this.args[2];
			String characterName = this.args[3];
			String extraInformation = this.args[4];
			String paySource = this.args[5];
			String platform = this.args[6];
			String customObj = this.args[7];
			
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 30);
			// designId must parse as an integer and is sent as a number, while platform is sent as
			// the original string.
			json.put("designId", Integer.valueOf(designId));
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
			json.put("extraInformation", extraInformation);
			json.put("paySource", paySource);
			json.put("platform", platform);
			json.put("customObj", customObj);
			
			// Set after every put, so if an argument is missing or a put throws, the field keeps
			// its earlier value.
			this.platform = Integer.valueOf(platform);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}catch(ArrayIndexOutOfBoundsException e){
			// With fewer than eight arguments, the error is only printed and the partial JSON is
			// still sent.
			UjLog.printStackTrace(e);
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
