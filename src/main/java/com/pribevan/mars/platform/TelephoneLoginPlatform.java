/*
 * Bridges phone-number login between the app and the TelephoneLogin singleton, turning numeric
 * result codes into named events on one listener. Request methods call TelephoneLogin and route
 * its int result through dispatchResult. Asynchronous results arrive by string key at handlers
 * registered in the constructor, which parse the first parameter as a code. Every event goes to
 * the static Callback, which must be set before any request or message because the handlers call
 * it directly. The getter and setter pairs forward straight to TelephoneLogin.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Passes the key "11" to the base class; Instance() builds the object on first use and reuses it
 * afterwards.
 */
public class TelephoneLoginPlatform extends MarsMessageProcess<TelephoneLoginPlatform>
{
    public static MessageProcess Callback = null;

    /**
     * Message keys bound to the three handlers both in the constructor and in their annotations.
     */
    public static final String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT = "1";
    public static final String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "2";
    public static final String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT = "3";

    private static TelephoneLoginPlatform instance = null;
    public static TelephoneLoginPlatform Instance()
    {
        if (instance == null)
            instance = new TelephoneLoginPlatform();

        return instance;
    }

    public interface MessageProcess
    {
        void doTLEventCheckIsRobot();
        void doTLEventVerifyRobotCodeNotMatch();
        void doTLEventTelephoneNumberFormatIncorrect();
        void doTLEventDailyMessageLimit();
        void doTLEventVerifyCodeReady();
        void doTLEventSendMessageFailed(String[] parms);
        void doTLEventVerifyCodeTimeout();
        void doTLEventVerifyMessageFailed();
        void doTLEventAccountIsLocked();
        void doTLEventAccountIsReset();
    }

    public TelephoneLoginPlatform()
    {
        super("11");
        try
        {
            // Each lookup needs the exact private method name with one String[] parameter; the
            // first failure logs its stack trace and skips the registrations after it.
            AddMessageProcess(TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT,this.getClass().getDeclaredMethod("MsgProcessCheckIsRobot",new Class[]{ String[].class }));
            AddMessageProcess(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,this.getClass().getDeclaredMethod("MsgProcessSendMessageResult",new Class[]{ String[].class }));
            AddMessageProcess(TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT,this.getClass().getDeclaredMethod("MsgProcessVerifyMessageResult",new Class[]{ String[].class }));
        }
        catch (NoSuchMethodException e)
        {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Maps synchronous codes: 1 fires robot-code mismatch, 2 bad number format, 3 timeout and 4
     * daily limit, while 0 or any other value fires nothing; for example, RequestSendMessage
     * returning 2 calls doTLEventTelephoneNumberFormatIncorrect.
     */
    private void dispatchResult(int result)
    {
        switch (result)
        {
            case 1:
                Callback.doTLEventVerifyRobotCodeNotMatch();
                break;
            case 2:
                Callback.doTLEventTelephoneNumberFormatIncorrect();
                break;
            case 3:
                Callback.doTLEventVerifyCodeTimeout();
                break;
            case 4:
                Callback.doTLEventDailyMessageLimit();
                break;
            default:
                break;
        }
    }

    @Override
    protected TelephoneLoginPlatform V_Self(){ return this; }

    @MarsMessageProcessTag(value = TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT)
    private void MsgProcessCheckIsRobot(String[] parms)
    {
        Callback.doTLEventCheckIsRobot();
    }

    @MarsMessageProcessTag(value = TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT)
    private void MsgProcessSendMessageResult(String[] parms)
    {
        // parms[0] must be a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException, and an empty array throws ArrayIndexOutOfBoundsException.
        switch (Integer.parseInt(parms[0]))
        {
            // Code 0 fires doTLEventVerifyCodeReady, 8 fires account locked, 9 fires account reset
            // and 4 fires the daily limit; this switch shares only code 4 with dispatchResult.
            case 0:
                Callback.doTLEventVerifyCodeReady();
                break;
            case 8:
                Callback.doTLEventAccountIsLocked();
                break;
            case 9:
                Callback.doTLEventAccountIsReset();
                break;
            case 4:
                Callback.doTLEventDailyMessageLimit();
                break;
            // Any other code, for example {"5"}, hands the whole parameter array to
            // doTLEventSendMessageFailed.
            default:
                Callback.doTLEventSendMessageFailed(parms);
                break;
        }
    }

    @MarsMessageProcessTag(value = TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT)
    private void MsgProcessVerifyMessageResult(String[] parms)
    {
        // Only a code of 0 raises doTLEventVerifyMessageFailed; any other value produces no event
        // here.
        if (Integer.parseInt(parms[0]) == 0)
            Callback.doTLEventVerifyMessageFailed();
    }

    /**
     * These accessors delegate to the TelephoneLogin singleton and keep no state of their own.
     */
    public String GetIAmNotARobot(){ return TelephoneLogin.Instance().GetIAmNotARobot(); }
    public void SetIAmNotARobot(String value){ TelephoneLogin.Instance().SetIAmNotARobot(value); }
    public int GetMessageCount(){ return TelephoneLogin.Instance().GetMessageCount(); }
    public void SetMessageCount(int count){ TelephoneLogin.Instance().SetMessageCount(count); }
    public int GetVerifyMessageFailedCount() { return TelephoneLogin.Instance().GetVerifyMessageFailedCount(); }
    public void SetVerifyMessageFailedCount(int count){ TelephoneLogin.Instance().SetVerifyMessageFailedCount(count); }
    public long GetVerifyCodeExpiry(){ return TelephoneLogin.Instance().GetVerifyCodeExpiry(); }
    public void SetVerifyCodeExpiry(long expiry){ TelephoneLogin.Instance().SetVerifyCodeExpiry(expiry); }
    public String GetVerifyCodeExpiryCountDownString(){ return TelephoneLogin.Instance().GetVerifyCodeExpiryCountDownString(); }

    /**
     * Starts the login and routes the returned code through dispatchResult.
     */
    public void StartTelephoneLogin(){ dispatchResult(TelephoneLogin.Instance().StartTelephoneLogin()); }

    public void RequestSendMessage(String countryCode, String telephoneNumber)
    {
        // TelephoneVerify normalizes the number before it is sent, while countryCode passes
        // through unchanged.
        telephoneNumber = TelephoneVerify.Instance().TelephoneNumberFixedFormat(telephoneNumber);
        dispatchResult(TelephoneLogin.Instance().RequestSendMessage(countryCode,telephoneNumber));
    }

    public void VerifyMessage(String code)
    {
        dispatchResult(TelephoneLogin.Instance().VerifyMessage(code));
    }
}
