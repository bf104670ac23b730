/*
 * Sets a player's nickname on the server and reports the result in a toast. buildRequest reads the
 * player id and the new nickname from args[0] and args[1], signs the JSON call and returns it as a
 * signedRequest field. handleResponse hands the reply to parseReply. Unlike GetNicknameRequest,
 * success stores the nickname nowhere; it is only logged.
 */
package app.webapi;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.NetTaskHandler;

public class SetNicknameRequest extends NetTaskHandler {
    /**
     * Hold the last parsed response; values already assigned stay set if a later key is missing.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public SetNicknameRequest(int error) {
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

        // args needs at least two elements; fewer throws ArrayIndexOutOfBoundsException.
        String playerIdStr = args[0];
        String nicknameStr = args[1];

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("class", "SharedWebApi\\GameSession");
            jObject.put("method", "setNickname");
            jObject.put("playerId", playerIdStr);
            jObject.put("nickname", nicknameStr);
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
            jObject = jObject.getJSONObject("SVRCB");
            // Only entry "0" under "SVRCB" is read. Missing reply, code, playerId or nickname
            // throws JSONException, which is logged.
            JSONObject entry = jObject.getJSONObject("0");
            this.reply = entry.getString("reply");
            code = entry.getString("code");

            String UserFeedback="";
            if(code.equals("0")){
                this.playerId = entry.getString("playerId");
                // The nickname the server echoes back is logged, not kept.
                String nicknameStr = entry.getString("nickname");
                UjLog.LogInfo(" Set Nickname Success, Player ID : "+this.playerId
                        +", nickname : "+ nicknameStr);
                UserFeedback = UjTools.GetStringResource("SettingNicknameFinish");

            }else{
                UjLog.LogInfo(" Set Nickname Fail, code = "+this.code);
                // Code "4" gives the SettingNicknameFail text followed by ":4".
                UserFeedback= UjTools.GetStringResource("SettingNicknameFail")+":"+code;
            }
            // A toast appears on both branches, but not when parsing throws; that case only
            // reaches the log.
            UjTools.SafeToast(UserFeedback);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
