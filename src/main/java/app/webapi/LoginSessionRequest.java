/*
 * Logs in with a session token and records the player id, os and login time the server returns.
 * buildRequest places args[0] in a signed login call and returns it as a signedRequest field.
 * handleResponse passes the reply to parseReply, which branches on the entry's reply number. The
 * parsed values stay in this object's package-visible fields; nothing here copies them elsewhere.
 */
package app.webapi;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.NetTaskHandler;
import app.reply.ReplyHandler;

public class LoginSessionRequest extends NetTaskHandler {
    String reply = null;
    String code = null;
    String playerId = null;
    /**
     * os stays 0 until a successful login reply is parsed.
     */
    int os = 0;
    String extraUser=null;
    String extraToken=null;
    String loginTime;
    public LoginSessionRequest(int error) {
        super(error);
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("ResData : " + this.responseText);
        this.parseReply(this.responseText);
    }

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
        String session = args[0];

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("class", "SharedWebApi\\GameSession");
            jObject.put("method", "login");
            // 0x30 is 48 in decimal.
            jObject.put("cmd", 0x30);
            jObject.put("session", session);//session for Login
            jObject.put("operator", "MarsSDK");
        }catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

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
        } catch (Exception e)
        {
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
            JSONObject entry = jObject.getJSONObject("0");
            this.reply = entry.getString("reply");
            // reply is read as a string and then parsed as an int. A non-numeric value throws
            // NumberFormatException, which the JSONException handler below does not catch.
            if(Integer.parseInt(this.reply) == 56){

                // Reply 56 hands the whole entry to ReplyHandler; no code or player fields are set
                // on this path.
                ReplyHandler.handleReply(entry);
            }else if(Integer.parseInt(this.reply) == 49){

                // Reply 49 carries the login result, and code "0" marks success.
                code = entry.getString("code");

                String UseFeedback="";
                if(code.equals("0")){
                    // This response uses the lowercase key "playerid", unlike the "playerId" key
                    // read by the other requests.
                    this.playerId = entry.getString("playerid");
                    loginTime = entry.getString("time");
                    os = entry.getInt("os");
                    UseFeedback = " Login by Session Success, Player ID : "+this.playerId
                            +", os = "+this.os
                            +", login time : "+loginTime;
                }else{
                    UseFeedback = " Login by Session Fail";
                }
                UjLog.LogInfo(UseFeedback);
            }

            else{
                UjLog.LogErr("Unexpected Cmd:"+Integer.toString(47));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }
}
