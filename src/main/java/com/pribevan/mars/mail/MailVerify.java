/*
 * Singleton that tracks the account's email-binding state. It sends bind, verify-code, password
 * and status requests through NetworkAgentMgr, takes server results through UpdateStatusData and
 * the Send*Result methods, and reports to MarsMain as message "14" with a type code and to the
 * optional static Callback. Timers are kept as absolute end times in seconds from
 * UjTools.GetSystemSeconds, and getters return the remaining seconds clamped at zero. The bind
 * flag is written both to PrefsDictionary and to a field. GetVerifyCodeExpiryTime has a side
 * effect, counting a failed attempt once a pending code expires, so any code that calls it can
 * change the fail counters.
 */
package com.pribevan.mars.mail;

import app.ui.AccountDialogManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import app.data.PrefsDictionary;

import region.RetryLimits;

import org.json.JSONException;
import org.json.JSONObject;

public class MailVerify {
    private static MailVerify instance;
    /**
     * Static and shared by all callers; when it is null, every notification is skipped.
     */
    public static VerifyCallback Callback;

    static public String GetPrefixCache() {
        // A missing key and a stored empty value both come back as "".
        if(PrefsDictionary.getInstance().contains("Verify_Prefix")){
             return PrefsDictionary.getInstance().getString("Verify_Prefix", "");
        }else{
            return "";
        }
    }

    static public void SetPrefixCache(String prefix) {
        PrefsDictionary.getInstance().putString("Verify_Prefix", prefix);
    }

    static public String GetEmailAddressCache()
    {
        if(PrefsDictionary.getInstance().contains("Verify_Email_Address")){
            return PrefsDictionary.getInstance().getString("Verify_Email_Address", "");
        }else{
            return "";
        }
    }

    static public void SetEmailAddressCache(String address) {
        PrefsDictionary.getInstance().putString("Verify_Email_Address", address);
    }

    public static MailVerify Instance() {
        if (instance == null)
            instance = new MailVerify();

        return instance;
    }

    // 是否已綁定
    private boolean bound = false;
    // 輸入錯誤次數(超過限制後鎖定)
    private int bindFailCount = 0;
    // 綁定郵件輸入錯誤次數
    private int bindFailHistory = 0;
    // 綁定錯誤鎖定結束時間(秒)
    private long bindFailTimeEnd = 0;
    // 送出驗證碼的到期時間(秒)
    private long verifyCodeExpiry = 0;
    // 重新傳送驗證碼時間(秒)
    private long verifyCodeResendEnd = 0;
    // 密碼驗證結束時間(秒)
    private long passTimeEnd = 0;
    // 綁定郵件的驗證碼前綴
    private String verifyPrefix;
    // 等待綁定狀態
    private boolean waitingStatus = false;
    // 當送出驗證碼後，等待綁定
    private boolean waitToVerify = false;
    // 當日綁定鎖定狀態
    private boolean dailyLock = false;
    // 帳號綁定錯誤鎖定的狀態
    private boolean accountVerifyLock = false;
    // 已綁定的郵件位址
    private String bindMail;

    /**
     * Reads the persisted flag written by SetBindStatus; ResetStatus leaves that flag alone, while
     * IsBind reads the in-memory field.
     */
    public boolean GetBindStatus() {
        return PrefsDictionary.getInstance().getBoolean("MailVerifyStatus", false);
    }

    public int GetBindCodeRemainingCount() {
        // Remaining attempts are RetryLimits.retryDelay minus bindFailCount, floored at 0; with
        // retryDelay 5, three failures leave 2 and seven failures leave 0.
        return Math.max(RetryLimits.retryDelay - bindFailCount, 0);
    }

    // 是否正在等待狀態回覆
    public boolean IsWaitingStatus() {
        return waitingStatus;
    }
	// 是否等待綁定
    public boolean IsWaitToVerify() {
        return waitToVerify;
    }
    // 是否已完成綁定
    public boolean IsBind() {
        return bound;
    }

    public int GetVerifyCodeResendTime() {
        // The end time comes from SetVerifyCodeResendTime; the remaining seconds are narrowed to
        // int after clamping.
        long temp = verifyCodeResendEnd - UjTools.GetSystemSeconds();
        if (temp <= 0) {
            return 0;
        }

        return (int) temp;
    }

    // 取得驗證碼的剩餘時間
    public long GetVerifyCodeExpiryTime() {
        long temp = verifyCodeExpiry - UjTools.GetSystemSeconds();
        if (temp <= 0) {
            // Once a pending code has expired and binding has not finished, the wait counts as one
            // failed attempt. Example: expiry 1000, now 1005, waitToVerify true, not bound, so
            // both counters go up by 1 and waitToVerify clears; later calls return 0 without
            // counting again.
            if(waitToVerify){
                if(!bound) {
                    bindFailCount++;
                    bindFailHistory++;
                }
                waitToVerify = false;

            }
            return 0;
        }

        return temp;
    }
    // 取得密碼可輸入的剩餘時間
    public long GetPassTime() {
        long temp = passTimeEnd - UjTools.GetSystemSeconds();
        if (temp <= 0) {
            return 0;
        }

        return temp;
    }

    public long GetBindFailTime() {
        long temp = bindFailTimeEnd - UjTools.GetSystemSeconds();
        if (temp <= 0) {
            return 0;
        }

        return temp;
    }

    public int GetBindFailCount() {
        return bindFailCount;
    }

    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    // 取得驗證碼前綴
    public String GetVerifyPrefix() {
        return verifyPrefix;
    }

    public boolean GetDailyLockStatus() {
        return dailyLock;
    }

    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLock;
    }

    public boolean GetLockStatus() {
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    // 取得已綁定的郵件位址
    public String GetBindMail() {
        return bindMail;
    }

    // 用已送出的驗證碼配對郵件位址
    public int RequestVerify(String mail) {
        // Returns 3 when the code has expired. Returns 0 once the request has been handed to
        // NetworkAgentMgr.
        if (GetVerifyCodeExpiryTime() <= 0) {
            // The expiry check above may itself have just recorded a failed attempt.
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        }

        // This only queues the request; 0 means it was sent, not that the bind succeeded.
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REQUEST_DO_MAIL_BIND, new String[] {mail});
        return 0;
    }

    public int RequestSendVerifyCode(String mail) {
        // Returns 2 for a malformed address; lock state and the resend timer are not checked here.
        if (!UjTools.IsEmailAddress(mail)) {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return 2;
        }

        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MAIL_BIND, new String[] {mail});
        return 0;
    }

    public int RequestMailPassVerify(String mail) {
        // Checks run in a fixed order: 7 when not bound, 8 while a password window is open, 3 when
        // no code is valid, and 0 when sent.
        if (!IsBind()) {
            return 7;
        }

        if (GetPassTime() > 0) {
            return 8;
        }

        if (GetVerifyCodeExpiryTime() <= 0) {
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        }

        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_PASS_VERIFY, new String[] {mail});
        return 0;
    }

    public int RequestMailPass() {
        if (!IsBind()) {
            return 7;
        }

        // Returns 7 and 8 as RequestMailPassVerify does, but here a still-valid code blocks the
        // request with 6, so a new code is asked for only after the old one expires.
        if (GetPassTime() > 0) {
            return 8;
        }

        if (GetVerifyCodeExpiryTime() <= 0) { // 驗證碼的時效已到才能重送
            NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_PASS, new String[] {});
        } else {
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_is_sending"));
            return 6;
        }
        return 0;
    }

    // 要求綁定郵件狀態
    public void RequestMailVerifyStatus() {
        // Set before sending; only SendMailVerifyStatus clears it, once a status has been
        // processed.
        waitingStatus = true;
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_VERIFY_STATUS, new String[] {});
    }

    public void TestServerMailContent() {
        // Sends a fixed "1" argument and changes no local state.
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_CONTENT_DATA, new String[] {"1"});
    }

    /**
     * 切換至綁定郵件驗證畫面
     */
    public void SwitchToView() {
        // Precedence is bound, then any lock, then the code-entry frame while a code is valid,
        // else the email-entry frame; the expiry check may count a failure first.
        if (IsBind()) { // 已完成綁定
            ShowBoundToastMsg();
        } else if(GetLockStatus()) {
            ShowLockToastMsg();
        } else {
            if (GetVerifyCodeExpiryTime() > 0) { // 輸入驗證碼時間未逾時

                VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;
                AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_VERIFY_CODE_VIEW);
            } else {
                AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_EMAIL_VERIFY);
            }
        }
    }
    /*
    *	綁定郵件狀態資訊回應
    *   參數 :
    *   {
    *   "bind":1,
    *		"bindFailCount":1,
    *		"bindFailTime":1,
    *		"bindFailHistory":1,
    *		"verifyCodeExpiryTime":1,
    *		"bindMail":"",
    *		"dailyLock":0,
    * 	"lockForever":0,
    * 	"passTime":0
    *   }
    *   */
    public void UpdateStatusData(JSONObject data) {
        try {
            // Every field is read before any setter runs, so a missing key raises JSONException
            // and leaves all state unchanged.
            int bind = Integer.parseInt(data.getString("bind")); // 0:未完成綁定, 1:已綁定郵件
            // 輸入錯誤次數(超過限制後鎖定)
            int bindFailCount = Integer.parseInt(data.getString("bindFailCount"));
            // 綁定錯誤鎖定持續時間(秒)
            int bindFailTime = Integer.parseInt(data.getString("bindFailTime"));
            // 綁定郵件輸入錯誤次數
            int bindFailHistory = Integer.parseInt(data.getString("bindFailHistory"));
            // 驗證碼的剩餘有效時間(秒)
            int verifyCodeExpiryTime = Integer.parseInt(data.getString("verifyCodeExpiryTime"));
            // 當日綁定是否被鎖定
            int dailyLock = Integer.parseInt(data.getString("dailyLock"));
            // 是否帳號綁定錯誤鎖定
            int lockForever = Integer.parseInt(data.getString("lockForever"));
            // 密碼驗證的剩餘時間(秒)
            int passTime = (data.has("passTime")) ? Integer.parseInt(data.getString("passTime")) : 0;

            if (bind == 1) {
                SetBindStatus(true);
                // bindMail is read only when bind is 1; on 0 the previous bindMail stays.
                SetBindMail(data.getString("bindMail"));
            } else {
                SetBindStatus(false);
            }

            SetBindFailCount(bindFailCount);
            // The server sends durations, which the setters turn into end times: at now 1000,
            // bindFailTime 300 gives bindFailTimeEnd 1300, and GetBindFailTime at 1100 returns
            // 200.
            SetBindFailTime(bindFailTime);
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetBindFailHistory(bindFailHistory);

            SetDailyLockStatus(dailyLock);
            SetAccountVerifyLockStatus(lockForever);
            SetPassTime(passTime);

            // Echoes the updated state back out, which also clears waitingStatus.
            SendMailVerifyStatus();
        } catch (JSONException ex) {
            UjLog.LogErr(this.getClass().getSimpleName(), ex);
        }
    }

    /*
    *	設置綁定錯誤次數
    */
    public void SetBindFailCount(int value) {
        bindFailCount = value;
    }

    public void SetBindFailHistory(int value) {
        bindFailHistory = value;
    }

    public void SetAccountVerifyLockStatus(int status) {
        accountVerifyLock = (status == 1);
    }

    public void SetDailyLockStatus(int state) {
        dailyLock = (state == 1);
    }

    public void SetBindFailTime(int seconds) {
        bindFailTimeEnd = UjTools.GetSystemSeconds() + seconds;
    }

    public void SetVerifyCodeExpiryTime(int seconds) {
        verifyCodeExpiry = UjTools.GetSystemSeconds() + seconds;
    }

    public void SetVerifyCodeResendTime() {
        // The resend window uses the MarsDefine constant rather than any server value.
        verifyCodeResendEnd =  UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
    }

    public void SetPassTime(int seconds) {
        passTimeEnd =  UjTools.GetSystemSeconds() + seconds;
    }

    public void SetIsWaitToVerify(boolean isWait) {
        waitToVerify = isWait;
    }

    public void SetBindStatus(boolean bindStatus) {
        // Keeps the persisted flag and the field in step; GetBindStatus and IsBind read these two
        // copies.
        PrefsDictionary.getInstance().putBoolean("MailVerifyStatus", bindStatus);
        bound = bindStatus;
    }

    public void SetBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public void SetVerifyPrefix(String prefix) {
        verifyPrefix = prefix;
    }

    public void SendMailVerifyStatus() {
        waitingStatus = false;

        // The expiry getter on the following lines can increment bindFailCount, so the count is
        // read after it and includes any failure just recorded.
        String bind = bound ? "1" : "0";
        String dailyLock = GetDailyLockStatus()? "1" : "0";
        String lockForever = GetAccountVerifyLockStatus()? "1" : "0";
        String bindFailTime = String.valueOf(GetBindFailTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        String VerifyCodeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String bindFailCount = String.valueOf(this.bindFailCount);
        String passTime = String.valueOf(GetPassTime());

        // The callback fires before the message, and the message arguments follow a fixed order
        // that receivers rely on, which differs from the order the values are computed in.
        if(Callback != null){
            Callback.onStatusChanged();
        }
        sendMessage( "1",  new String[] {
                bind, bindFailTime,
                VerifyCodeExpiryTime, bindFailCount, bindFailHistory,
                dailyLock, lockForever, passTime
        });
    }

    public void SendRequestVerifyCodeResult(int code){
       String err = "";
       // Only code 0 starts the wait; any other code ends a pending wait, so the expiry getter
       // will not count a failure for it.
       waitToVerify = (code == 0);
       switch(code){
           case 0:
               if(Callback!=null){
                   Callback.onVerifyCodeSending();
               }
               err =  "verifyCode_is_sending";
               break;
           case 2:
               if(Callback!=null){
                   Callback.onVerifyCodeRepeat();
               }
               err = "email_verify_number_repeat_prompt";
               break;
           case 3:
               err = "email_verify_success";
               break;
           case 4:
               // Goes back only when frame 127 is on top and there is a frame to return to; codes
               // 4 and 7 differ only in the toast text.
               if(AccountDialogManager.getInstance().hasPreviousFrames()
                       && AccountDialogManager.getInstance().getCurrentFrameId() == 127){
                   AccountDialogManager.getInstance().goBack();
               }

               if(Callback!=null){
                    Callback.onVerifyCodeLocked();
               }
               err = "email_verify_day_locked";
               break;
           case 7:
               if(AccountDialogManager.getInstance().hasPreviousFrames()
                       && AccountDialogManager.getInstance().getCurrentFrameId() == 127){
                   AccountDialogManager.getInstance().goBack();
               }
               if(Callback!=null){
                   Callback.onVerifyCodeLocked();
               }
               err = "verifyCode_locked";
               break;
           default:
                if(Callback != null){
                    Callback.onVerifyCodeLocked();
                }
                // Unknown codes send the same type "3" report but return early, which skips the
                // string-resource toast below and shows the code instead.
                sendMessage("3",  new String[] { code+"" });
                UjTools.SafeToast(UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:"+String.valueOf(code));
                return;
       }
        sendMessage("3",  new String[] { code+"" });
        UjTools.SafeToast(UjTools.GetStringResource(err));
    }

    public void SendRequestPassResult(int code){
        sendMessage( "4",  new String[] { code+"" });
    }

    public void SendVerifyResult(boolean isSuccess) {
        // The toast is shown whether or not a Callback is set.
        if(isSuccess && Callback != null){
            Callback.onVerifySuccess();
        }else if(!isSuccess && Callback != null){
            Callback.onVerifyFailed();
        }
        UjTools.SafeToast(UjTools.GetStringResource((isSuccess)?"email_verify_success":"verifyCode_check_failed_prompt"));
    }

    public void SendRequestBindResult(int resp) {
        // Response 0 means success; 5 and 6 are only logged, and every response ends with a type
        // "2" report.
        SendVerifyResult(resp == 0);
        if (resp == 0) {
            SetBindStatus(true);
            // Setting the expiry to 0 puts the end time at now. The status send that follows then
            // finds the code expired, but bound is already true, so no failure is counted and
            // waitToVerify clears.
            SetVerifyCodeExpiryTime(0);
            SendMailVerifyStatus();
        } else if (resp == 5) {
            UjLog.LogErr("ENTITY CREATE FAIL !");
        } else if (resp == 6) {
            UjLog.LogErr("VERIFY FAIL !");
        }
        sendMessage("2", new String[] { Integer.toString(resp) });

    }

    public void ShowLockToastMsg() {
        // An account lock takes precedence over a daily lock when picking the message.
        UjTools.SafeToast(
                UjTools.GetStringResource(GetAccountVerifyLockStatus() ? "verifyCode_locked" : "email_verify_day_locked")
        );
    }

    public void ShowBoundToastMsg() {
        // The address shown comes from MailVerifyPlatform, not from this class's bindMail field.
        UjTools.SafeToast(
            String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"),
                MailVerifyPlatform.Instance().GetBindMail()));
    }

    public void ResetStatus() {
        // Only in-memory fields are cleared; passTimeEnd, the persisted MailVerifyStatus flag and
        // the prefix and address caches keep their values.
        bound =  false;
        bindFailCount = 0;
        bindFailHistory = 0;
        // 綁定錯誤鎖定結束時間(秒)
        bindFailTimeEnd = 0;
        // 送出驗證碼的到期時間(秒)
        verifyCodeExpiry = 0;
        // 重新傳送驗證碼時間(秒)
        verifyCodeResendEnd = 0;
        // 綁定郵件的驗證碼前綴
        verifyPrefix = "";
        // 等待綁定狀態
        waitingStatus = false;
        waitToVerify = false;
        dailyLock = false;
        accountVerifyLock = false;
        bindMail = "";
    }

    protected void sendMessage(String type, String[] args)
    {
        // Every report from this class goes out on channel "14", with the type naming the kind of
        // result.
        MarsMain.Instance().SendMessage("14", type, args);
    }

    /**
     * Implemented by whoever sets the static Callback; the methods that send reports call these
     * before sending their MarsMain messages.
     */
    public interface VerifyCallback{
        // 發送驗證碼中
        void onVerifyCodeSending();
        // 驗證成功
        void onVerifySuccess();
        // 驗證失敗
        void onVerifyFailed();
        // 重複驗證
        void onVerifyCodeRepeat();
        // 驗證碼鎖定
        void onVerifyCodeLocked();
        // 綁定郵件驗證狀態改變
        void onStatusChanged();
    }
}
