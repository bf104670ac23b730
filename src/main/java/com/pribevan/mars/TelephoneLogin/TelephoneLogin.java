/*
 * Holds the client-side state of a phone-number login and sends its requests through the Mars
 * network agent. StartTelephoneLogin sends the robot-check request, and the token, message count,
 * code expiry and failure count are stored through the setters. RequestSendMessage needs a token
 * equal to the stored one, normalizes the number and remembers it. VerifyMessage later sends the
 * entered code with that remembered number. Return codes are 0 for sent, 1 for a bad token, 2 for
 * a bad number, 3 for an expired code and 4 for too many failures.
 */
package com.pribevan.mars.TelephoneLogin;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

public class TelephoneLogin {
    /**
     * Created on the first Instance() call; all callers share this one object's state.
     */
    private static TelephoneLogin instance;
    private String notRobotToken = "";
    private int messageCount = 0;
    /**
     * Expiry in seconds, compared with UjTools.GetSystemSeconds(); while it is 0, every check
     * treats the code as expired.
     */
    private long verifyCodeExpiry = 0;
    private int verifyMessageFailedCount = 0;
    /**
     * Set only after the format check passes, and stays empty until a send request succeeds.
     */
    private String sentPhoneNumber = "";

    public static TelephoneLogin Instance()
    {
        if(instance == null)
            instance = new TelephoneLogin();
        return  instance;
    }

    public String GetIAmNotARobot()
    {
        return notRobotToken;
    }

    public int GetMessageCount()
    {
        return messageCount;
    }

    public long GetVerifyCodeExpiry()
    {
        return verifyCodeExpiry;
    }

    public String GetVerifyCodeExpiryCountDownString() {
        long currentTime = UjTools.GetSystemSeconds();
        // With expiry 1000 and now 1000 this returns "00:00"; with now 940, a remaining 60 goes to
        // the formatter.
        if (currentTime >= verifyCodeExpiry)
            return "00:00";
        long remainTime = verifyCodeExpiry - currentTime;
        return TelephoneVerify.Instance().ConvertRemainTimeToString(remainTime);
    }

    public int GetVerifyMessageFailedCount()
    {
        return verifyMessageFailedCount;
    }

    public int RequestSendMessage(String token, String phoneNumber)
    {
        if(token.equals(""))
        {
            return 1;
        }
        // An empty token and a mismatched token both give code 1.
        if(!notRobotToken.equals(token))
        {
            return 1;
        }
        // The format check runs on the normalized number, which is the form stored and sent.
        String fixedPn = TelephoneVerify.Instance().TelephoneNumberFixedFormat(phoneNumber);
        if(TelephoneVerify.Instance().PhoneNumberFormatIsError(fixedPn))
        {
            return 2;
        }
        sentPhoneNumber = fixedPn;
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE, new String[] {LoginMgr.Instance().GetDeviceID(), token, fixedPn});
        return 0;
    }

    public void SetIAmNotARobot(String value)
    {
        notRobotToken = value;
    }

    public void SetMessageCount(int value)
    {
        messageCount = value;
    }

    public void SetVerifyCodeExpiry(long value)
    {
        verifyCodeExpiry = value;
    }

    public void SetVerifyMessageFailedCount(int value)
    {
        verifyMessageFailedCount = value;
    }

    public int StartTelephoneLogin()
    {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TL_CHECK_IS_ROBOT, new String[] {LoginMgr.Instance().GetDeviceID()});
        return 0;
    }

    public int VerifyMessage(String verifyCode)
    {
        long currentTime = UjTools.GetSystemSeconds();
        if(currentTime >= verifyCodeExpiry)
        {
            return 3;
        }
        // Expiry is checked first, so an expired code returns 3 even after five failures.
        if(verifyMessageFailedCount >= 5)
        {
            return 4;
        }
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN, new String[] {LoginMgr.Instance().GetDeviceID(), verifyCode, sentPhoneNumber});
        return 0;
    }
}
