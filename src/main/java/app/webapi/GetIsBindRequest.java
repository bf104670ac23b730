/*
 * Asks the server whether a player is bound and to which platform. buildRequest puts args[0] into
 * a JSON call, signs it and returns it as a signedRequest field. handleResponse passes the reply
 * text to parseReply. On success, parseReply copies isBind and platform into the LoginMgr
 * singleton for other code to read. Failures are only logged.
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

public class GetIsBindRequest extends NetTaskHandler {
    /**
     * reply, code and playerId hold the last parsed response. A value set before a parse error
     * stays set.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public GetIsBindRequest(int error) {
        super(error);
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("ResData : " + this.responseText);
        this.parseReply(this.responseText);
    }

    /**
     * Joins the url-safe Base64 payload to its encoded HMAC-SHA256 signature with a dot, signature
     * first.
     */
    public static String sign(byte[] appsecretBytes, String param) {
        String paramStr64 = Base64Kit.Urlsafe_Encode(appsecretBytes);

        String sig = null;
        try
        {
            sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", paramStr64, param).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }
        String signStr = sig + "." + paramStr64;
        return signStr;
    }

    @Override
    public String buildRequest() {

        // args must hold at least one element, or this throws ArrayIndexOutOfBoundsException.
        String platformId = args[0];

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("class", "SharedWebApi\\GameSession");
            jObject.put("method", "getIsBind");
            jObject.put("playerId", platformId);
            jObject.put("operator", "MarsSDK");
        }catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("ReqData : "+jObject.toString());

        byte[] appsecretBytes = null;
        try
        {
            appsecretBytes = jObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }
        String sign= "";
        try 
        {
            sign = sign(appsecretBytes, "YOUR_WEB_API_KEY");
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
        String result = "";
        result += "signedRequest=" + sign;
        return result;
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onHttpError(String response, int expt) {
    }


    public void parseReply(String reply) {
        try {
            JSONObject jObject = new JSONObject(reply);
            // Expected shape: {"SVRCB":{"0":{reply, code, playerId, isBind, platform}}}. Only
            // entry "0" is read. A missing key throws JSONException, which is logged, and fields
            // assigned before it keep their new values.
            jObject = jObject.getJSONObject("SVRCB");
            JSONObject entry = jObject.getJSONObject("0");
            this.reply = entry.getString("reply");
            code = entry.getString("code");

            String UserFeedback="";
            // Only code "0" counts as success; on any other code both LoginMgr fields keep their
            // previous values.
            if(code.equals("0")){
                this.playerId = entry.getString("playerId");
                LoginMgr.Instance().GetIsBindResult = entry.getString("isBind");
                LoginMgr.Instance().GetIsBindPlatform = entry.getString("platform");
                UserFeedback = " Get Isbind Success, Player ID : "+this.playerId
                        +", isBind : "+ LoginMgr.Instance().GetIsBindResult
                        +", Binded Platform : "+ LoginMgr.Instance().GetIsBindPlatform;
            }else{
                UserFeedback = " Get Isbind Fail, code = "+this.code;
            }
            UjLog.LogInfo(UserFeedback);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
