/*
 * Sends one check of a fixed event id for the player held by LoginMgr. buildRequest builds a JSON
 * call, signs it with sign and returns it as a signedRequest field. handleResponse only logs the
 * server text, and the response is never parsed.
 */
package app.webapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.NetTaskHandler;

public class CheckEventDataRequest extends NetTaskHandler
{

    public CheckEventDataRequest(int error)
    {
        super(error);
    }

    @Override
    public void handleResponse()
    {
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + this.responseText);
    }

    /**
     * Returns "signature.payload": the payload is the url-safe Base64 of the bytes, and the
     * signature is Hash_Hmac with HmacSHA256 over that encoded text and param, re-encoded as
     * url-safe Base64. Every step is also logged.
     */
    public static String sign(byte[] appsecretBytes, String param) {
        String paramStr64 = Base64Kit.Urlsafe_Encode(appsecretBytes);
        UjLog.LogInfo("!!!!! EncodeData : " + paramStr64);
        String sig = null;
        try
        {
            sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", paramStr64, param).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        // sig stays null only if UTF-8 were unsupported, which every Java platform rules out; the
        // prefix would then be the text "null".
        String signStr = sig + "." + paramStr64;
        return signStr;
    }

    @Override
    public String buildRequest()
    {
        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put("class","SharedWebApi\\InquireEvent");
            jObject.put("method","CheckEventData");
            jObject.put("operator","MarsSDK");
            // uid is read from LoginMgr when the request is built, so it reflects whichever player
            // it holds at that moment.
            jObject.put("uid",LoginMgr.Instance().GetPlayerID());
            jObject.put("eventid","FUN1609MJM");
        }
        catch (JSONException e)
        {
            UjLog.printStackTrace(e);
        }

        byte[] appsecretBytes = null;
        try {
            appsecretBytes = jObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UjLog.printStackTrace(e);
        }
        String sign= "";
        try {
            sign = sign(appsecretBytes, "YOUR_WEB_API_KEY");
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
        String result = "";
        result += "signedRequest=" + sign;
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + result);
        return result;
    }

    @Override
    public void onResponse(String response)
    {
    }

    @Override
    public void onHttpError(String response, int expt)
    {
    }

}
