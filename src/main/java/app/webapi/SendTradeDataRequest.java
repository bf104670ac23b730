/*
 * Sends one test trade record to the billing API for the player and game held by LoginMgr, and
 * logs both the request and the raw response. buildRequest fills fixed item values, signs the JSON
 * with sign and returns a signedRequest field. The response is never parsed.
 */
package app.webapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.NetTaskHandler;

public class SendTradeDataRequest extends NetTaskHandler {

	public SendTradeDataRequest(int error) {
		super(error);
	}

	@Override
	public void handleResponse() {
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : "
				+ this.responseText);
	}

	/**
	 * Signs the same way as the other requests here, and also logs the encoded payload and the
	 * signature.
	 */
	public static String sign(byte[] appsecretBytes, String param) {
		String paramStr64 = Base64Kit.Urlsafe_Encode(appsecretBytes);
		UjLog.LogInfo("!!!!! EncodeData : " + paramStr64);
		String sig = null;
		try {
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256",
					paramStr64, param).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			UjLog.printStackTrace(e);
		}
		UjLog.LogInfo("!!!!! sig : " + sig);
		String signStr = sig + "." + paramStr64;
		return signStr;
	}

	@Override
	public String buildRequest() {		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("class", "SharedWebApi\\WebBilling");
			jObject.put("method", "SendTradeData");
			jObject.put("operator", "MarsSDK");
			jObject.put("gid", LoginMgr.Instance().GetPlayerID());
			// Each buildRequest call makes a new tid from a random UUID, so every build carries a
			// fresh transaction id.
			jObject.put("tid", "testtid" + UUID.randomUUID());
			// The item fields are sent as JSON strings, not numbers.
			jObject.put("itemID", "-1");
			jObject.put("itemNum", "100");
			jObject.put("gameid", LoginMgr.Instance().GetGameID());
			jObject.put("itemType", "1");
		} catch (JSONException e) {
			UjLog.printStackTrace(e);
		}
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : "
				+ jObject.toString());
		byte[] appsecretBytes = null;
		try {
			appsecretBytes = jObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			UjLog.printStackTrace(e);
		}
		String sign = "";
		try {
			sign = sign(appsecretBytes, "YOUR_WEB_API_KEY");
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
		String result = "";
		result += "signedRequest=" + sign;
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + result);
		return result;
	}

	@Override
	public void onResponse(String response) {
	}

	@Override
	public void onHttpError(String response, int expt) {
	}
}
