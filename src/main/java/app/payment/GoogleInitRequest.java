/*
 * Sends command 57 with the login session, the app package name and five caller arguments, then
 * turns the reply into two lists and a map for GoogleIapManager.onInitResult. buildRequest reads
 * its arguments in fixed positions and passes the JSON to getTransmitData; handleResponse later
 * reads replyData. On status 0, the list and s_list objects are flattened to their values with
 * keys dropped, while unc_list keeps its key-value pairs. Any other status still reaches
 * onInitResult, with empty collections. onResponse and onHttpError do nothing, so a transport
 * failure produces no init callback.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import billing.google.iap.GoogleIapManager;

import app.net.task.BatchReplyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * #Cmd : 57
 * 
 * 	<Data>
 * 		<uccmd cmd="57" session="" packageName="" googleRSAKey=""
 *             country="" serverID="" characterID="" characterName=""></uccmd>
 * 	</Data>
 * 
 * #rcmd : 58 
 * 	<uccmd status="" list="" s_list="" unc_list=""></uccmd>
 * 
 * 1. status : 呼叫狀態，成功: 0
 * 
 * 2. list : json物件，取其所有value
 *  
 * 3. s_list : json物件，取其所有value
 * 
 * 4. unc_list（非必填） : json物件，保留 key-value pair
 */
public class GoogleInitRequest extends BatchReplyHandler
{	
	/**
	 * Pairs outgoing command code 57 with reply code 58.
	 */
	public GoogleInitRequest(int birthNo) {
		super(birthNo);
		this.defaultCode = 57;
		this.expectedReplyCode = 58;
	}

	@Override
	public void handleResponse()
	{
		try {
			
			int status = Integer.parseInt(replyData.getString("status"));
			
			// The collections are created before the status check, so onInitResult always gets
			// non-null, possibly empty, arguments.
			ArrayList<String> googleItemList = new ArrayList<String>();
			ArrayList<String> googleItemSubsList = new ArrayList<String>();
			HashMap<String, String> uncompletedOrderMap = new HashMap<String, String>();
			
			if(status == 0){
				JSONObject listJson = replyData.getJSONObject("list");
				JSONObject sListJson = replyData.getJSONObject("s_list");
				// unc_list is optional and optJSONObject gives null when it is absent, which the
				// check below relies on. A missing list or s_list throws instead, so the callback
				// is skipped.
				JSONObject uncListJson = replyData.optJSONObject("unc_list");
				
				// Only the values are kept. For example, {"a":"x","b":"y"} adds x and y.
				Iterator<?> keys = listJson.keys();
				String key = null;
				while( keys.hasNext() ){
					key = (String)keys.next();
					googleItemList.add(listJson.getString(key));
				}///end while
				
				keys = sListJson.keys();
				while( keys.hasNext() ){
					key = (String)keys.next();
					googleItemSubsList.add(sListJson.getString(key));
				}///end while
				
				if (null != uncListJson) {
					keys = uncListJson.keys();
					while( keys.hasNext() ){
						key = (String)keys.next();
						// Unlike the two lists above, each key is kept together with its value.
						uncompletedOrderMap.put(key, uncListJson.getString(key));
					}///end while
				}

			}//status == 0
			
			// This runs for every parsed status; only a JSON failure skips it.
			GoogleIapManager.getInstance()
			.onInitResult(status,  googleItemList, googleItemSubsList, uncompletedOrderMap);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{

		// Callers must pass at least five arguments in this order: RSA key, country, server id,
		// character id, character name.
		String googleRSAKey = this.args[0];
		String googleCountry = this.args[1];
		String serverID = this.args[2];
		String characterID = this.args[3];
		String characterName = this.args[4];

		final JSONObject json = new JSONObject();
		try
		{
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("packageName", MarsMain.Instance().GetContext().getPackageName());
			json.put("googleRSAKey", googleRSAKey);
			json.put("country", googleCountry);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);

		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		// The JSON is handed on even if a put threw, so a partly filled object can be sent.
		return this.getTransmitData(json);
	}	

	@Override
	public void onResponse(String strReplyData)
	{
		
	}

	@Override
	public void onHttpError(String url, int code)
	{
		
	}
}
