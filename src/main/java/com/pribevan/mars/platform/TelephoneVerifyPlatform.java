/*
 * Exposes a lazily created singleton that forwards the app's phone-verification queries and
 * requests to the TelephoneVerify singleton. It also turns incoming messages with keys "1" to "5"
 * into calls on the static Callback listener. The constructor registers one private handler per
 * key by reflection. Each result handler parses values[0] as one of the STATUS_ codes and picks
 * the matching listener event. Callback must be assigned before requests are made or messages
 * arrive; while it is null, every event is replaced by an error log and nothing else happens.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.callback.ITelephoneVerifyPlatformEvent;

public class TelephoneVerifyPlatform extends MarsMessageProcess<TelephoneVerifyPlatform>{
    /**
     * Created on the first Instance() call and reused after that, so every caller shares one
     * registration of the message handlers.
     */
    private static TelephoneVerifyPlatform instance;
    /**
     * Shared listener for all events raised here, from both request return values and incoming
     * messages; it is static, so assigning it once covers the singleton.
     */
    public static MessageProcess Callback;

    /**
     * Message keys, each bound both by the registration calls in the constructor and by the
     * MarsMessageProcessTag annotation on its handler; the two must stay in step.
     */
    public static final String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static final String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static final String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
    public static final String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";
    public static final String TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG = "5";

    /**
     * Status codes carried in values[0] of the bind, pass and send-code result messages; only 0
     * counts as success in every handler.
     */
    public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;             //  請求發送驗證碼成功
    public static final int STATUS_VERIFY_FAIL_REACH_LIMITED = 1;               //  驗證失敗次數過多
    public static final int STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT = 2;       //  該電話號碼綁定次數已達上限
    public static final int STATUS_ACCOUNT_HAS_PHONE_VERIFIED = 3;              //  這個帳號已經通過電話驗證了
    public static final int STATUS_ENTITY_CREATE_FAIL = 4;                      //  實體創建失敗
    public static final int STATUS_VERIFY_CODE_SEND_FAIL = 5;                   //  驗證碼發送失敗
    public static final int STATUS_VERIFY_FAIL = 6;                             //  驗證失敗
    public static final int STATUS_TELEPHONE_NUMBER_ALREADY_BIND_THIS_ACC = 7;  //  電話號碼已經綁定這個帳號
    public static final int STATUS_VERIFY_CODE_EXIST = 8;                       //  驗證碼已經存在

    public TelephoneVerifyPlatform(){
        super("7");
        try{
            // Handlers are found by method name with a single String[] parameter. Renaming one or
            // changing its signature throws NoSuchMethodException. All five calls share one try,
            // so a failure here skips every registration after it, and the stack trace is only
            // logged.
            AddMessageProcess(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, this.getClass().getDeclaredMethod("MsgProcessSendTelephoneVerifyStatus", String[].class));
            AddMessageProcess(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, this.getClass().getDeclaredMethod("MsgProcessBindResult", String[].class));
            AddMessageProcess(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, this.getClass().getDeclaredMethod("MsgProcessRequestPassResult", String[].class));
            AddMessageProcess(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, this.getClass().getDeclaredMethod("MsgProcessSendVerifyCodeResult", String[].class));
            AddMessageProcess(TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG, this.getClass().getDeclaredMethod("MsgProcessVerifyCodeCanceled", String[].class));
        }catch (NoSuchMethodException e){
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Creates the instance on first use; the constructor is what registers the handlers, so
     * messages are dispatched only after this has run once.
     */
    public static TelephoneVerifyPlatform Instance(){
        if(instance == null)
            instance = new TelephoneVerifyPlatform();
        return instance;
    }

    /**
     * This and the following query methods add no logic: each returns the matching value straight
     * from TelephoneVerify.Instance().
     */
    public boolean IsWaitingStatus(){
        return TelephoneVerify.Instance().IsWaitingStatus();
    }

    public boolean IsBind(){
        return TelephoneVerify.Instance().IsBind();
    }

    public boolean CheckPass(){
        return TelephoneVerify.Instance().CheckPass();
    }

    public String GetBoundPhoneNumber(){
        return TelephoneVerify.Instance().GetBoundPhoneNumber();
    }

    /**
     * Area codes come from UjTools rather than the verification state, so they are available
     * before any request has been made.
     */
    public String[] GetAreaCodeList(){
        return UjTools.GetAreaCodeList();
    }

    public long GetVerifyCodeExpiryTime(){
        return TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
    }

    public long GetPassTime(){
        return TelephoneVerify.Instance().GetPassTime();
    }

    public boolean GetLockStatus(){
        return TelephoneVerify.Instance().GetLockStatus();
    }

    public boolean GetDailyLockStatus() {
        return TelephoneVerify.Instance().GetDailyLockStatus();
    }

    public boolean GetAccountVerifyLockStatus(){ return TelephoneVerify.Instance().GetAccountVerifyLockStatus(); }

    public long GetBindFailTime(){
        return TelephoneVerify.Instance().GetBindFailTime();
    }

    public int GetBindCodeRemainingCount(){
        return TelephoneVerify.Instance().GetBindCodeRemainingCount();
    }

    public int GetBindFailCount(){
        return TelephoneVerify.Instance().GetBindFailCount();
    }

    public int GetBindFailHistory(){
        return TelephoneVerify.Instance().GetBindFailHistory();
    }

    public void ShowLockToastMsg(){

        TelephoneVerify.Instance().ShowLockToastMsg();
    }

    public void ShowBoundToastMsg(){
        TelephoneVerify.Instance().ShowBoundToastMsg();
    }

    public boolean IsWaitToVerify(){
        return TelephoneVerify.Instance().IsWaitToVerify();
    }

    public void RequestTelephoneVerifyStatus(){
        TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
    }

    public int RequestTelephoneVerifyPass(){
        return TelephoneVerify.Instance().RequestTelephoneVerifyPass();
    }

    /**
     * Returns TelephoneVerify's state unchanged but also raises the timeout event when it is 3.
     * For example, a state of 3 calls doEventVerifyCodeTimeout and then returns 3; every other
     * state is only returned.
     */
    public int RequestVerify(String verifyCode){
        int state = TelephoneVerify.Instance().RequestVerify(verifyCode);
        if(state == 3){
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
            else
            Callback.doEventVerifyCodeTimeout();
        }
        return state;
    }

    /**
     * Same pattern as RequestVerify, for the pass check: state 3 also fires
     * doEventVerifyCodeTimeout before returning.
     */
    public int RequestPassVerify(String verifyCode){
        int state = TelephoneVerify.Instance().RequestPassVerify(verifyCode);
        if(state == 3){
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
            else
            Callback.doEventVerifyCodeTimeout();
        }
        return state;
    }

    public int RequestSendVerifyCode(String phoneNumber){
        int state = TelephoneVerify.Instance().RequestSendVerifyCode(phoneNumber);
        // The null check comes before the state is looked at, so a missing Callback logs an error
        // on every call, even when no event would have been raised.
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback StartTelephoneBind");
        else {
            // State 4 raises doEventHasBinded and state 5 raises doEventBindFailLock. All other
            // states raise nothing and are only returned to the caller.
            switch (state) {
                case 4:
                    Callback.doEventHasBinded();
                    break;
                case 5:
                    Callback.doEventBindFailLock();
                    break;
            }
        }

        return state;
    }

    public void TestServerSMSContent(String phoneNum){
        TelephoneVerify.Instance().TestServerSMSContent(phoneNum);
    }

    /**
     * Status messages are accepted but ignored; the handler exists so the key still has a
     * registered method.
     */
    @MarsMessageProcessTag(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG)
    private void MsgProcessSendTelephoneVerifyStatus(String[] values){

    }

    @MarsMessageProcessTag(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG)
    private void MsgProcessBindResult(String[] values){
        // A non-numeric first field throws NumberFormatException, and an empty array throws
        // ArrayIndexOutOfBoundsException; neither is caught here.
        int status = Integer.parseInt(values[0]);

        // Any non-zero status is passed through unchanged. For example, a message of ["6"] calls
        // doEventBindFailed(6).
        if(status == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            if (Callback != null)
                Callback.doEventBindSucceeded();
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
        } else {
            if (Callback != null)
                Callback.doEventBindFailed(status);
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
        }
    }

    @MarsMessageProcessTag(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG)
    private void MsgProcessRequestPassResult(String[] values){
        int status = Integer.parseInt(values[0]);

        // Success is 0, as for bind results; any other status goes to doEventRequestPassFailed
        // with its raw value.
        if(status == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            if (Callback != null)
                Callback.doEventRequestPassSucceeded();
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
        } else {
            if (Callback != null)
                Callback.doEventRequestPassFailed(status);
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
        }
    }

    @MarsMessageProcessTag(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG)
    private void MsgProcessSendVerifyCodeResult(String[] values){
        int status = Integer.parseInt(values[0]);
        // The reason defaults to 0 when the second field is missing or empty. For example, ["5"]
        // calls doEventVerifyCodeSendFailed(0), while ["5","12"] calls it with 12.
        int reason = 0;

        if(values.length>1 && !values[1].isEmpty()) {
            reason = Integer.parseInt(values[1]);
        }

        // Statuses 4, 6 and 7, and any value not listed, match no case, so they raise no event and
        // log nothing.
        switch(status){
            case STATUS_REQUEST_VERIFY_CODE_SUCCESS:
                if(Callback != null)
                    Callback.doEventVerifyCodeReady();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
                break;
            // Too many failures is reported through doEventBindFailLock, the same event
            // RequestSendVerifyCode raises for state 5.
            case STATUS_VERIFY_FAIL_REACH_LIMITED:
                if(Callback != null)
                    Callback.doEventBindFailLock();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyFailReachLimited");
                break;
            case STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT:
                if(Callback != null)
                    Callback.doEventTelephoneNumberReachBindLimit();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberReachBindLimit");
                break;
            // An account that is already verified raises doEventHasBinded, the same event as state
            // 4 from RequestSendVerifyCode.
            case STATUS_ACCOUNT_HAS_PHONE_VERIFIED:
                if(Callback != null)
                    Callback.doEventHasBinded();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
                break;
            case STATUS_VERIFY_CODE_SEND_FAIL:
                if(Callback != null)
                    Callback.doEventVerifyCodeSendFailed(reason);
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeSendFailed");
                break;
            // Reported when a code was already issued, so the listener can tell this apart from a
            // send failure.
            case STATUS_VERIFY_CODE_EXIST:
                if(Callback != null)
                    Callback.doEventVerifyCodeExist();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeExist");
                break;
        }
    }

    @MarsMessageProcessTag(TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG)
    private void MsgProcessVerifyCodeCanceled(String[] value){
        // The message payload is not read; only its arrival matters.
        if(Callback != null)
            Callback.doEventVerifyCodeCanceled();
        else
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeCanceled");
    }

    /**
     * Gives the generic base class a reference typed as this subclass.
     */
    @Override
    protected TelephoneVerifyPlatform V_Self() {
        return this;
    }

    /**
     * Supplies no-op defaults for three listener events that this class never raises, so an
     * implementer only has to override the events that can actually fire.
     */
    public interface MessageProcess extends ITelephoneVerifyPlatformEvent {
        @Override
        default void doEventVerifyFailed() {}
        @Override
        default void doEventVerifyFailReachLimited() {}
        @Override
        default void doEventAccountHasTelephoneVerified() {}
    }
}
