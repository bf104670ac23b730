/*
 * Fetches a player's nickname and reports the outcome in a toast. buildRequest signs a JSON call
 * holding args[0] as playerId and returns it as a signedRequest field. handleResponse hands the
 * reply to parseReply, which on success stores the nickname in the static LoginMgr.Nickname. The
 * toast text comes from string resources looked up through UjTools.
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

public class GetNicknameRequest extends NetTaskHandler {
    /**
     * Hold the last parsed response; values already assigned stay set if a later key is missing.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public GetNicknameRequest(int error) {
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
            jObject.put("method", "getNickname");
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
            // Only entry "0" under "SVRCB" is read. Missing reply, code, playerId or nickname
            // throws JSONException, which is logged.
            jObject = jObject.getJSONObject("SVRCB");
            JSONObject entry = jObject.getJSONObject("0");
            this.reply = entry.getString("reply");
            code = entry.getString("code");

            String UserFeedback="";
            if(code.equals("0")){
                this.playerId = entry.getString("playerId");
                // Nickname is set through the class, not through Instance(), so every reader sees
                // the last successful fetch.
                LoginMgr.Nickname = entry.getString("nickname");
                UjLog.LogInfo(" Get Nickname Success, Player ID : "+this.playerId
                        +", nickname : "+ LoginMgr.Nickname);
                UserFeedback = UjTools.GetStringResource("LoadingNicknameFinish");

            }else{
                UjLog.LogInfo(" Get Nickname Fail, code = "+this.code);
                // The failure text is the resource string, a colon and the server code; code "2"
                // gives the LoadingNicknameFail text followed by ":2".
                UserFeedback= UjTools.GetStringResource("LoadingNicknameFail")+":"+code;
            }
            // A toast appears on both branches, but not when parsing throws; that case only
            // reaches the log.
            UjTools.SafeToast(UserFeedback);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
