/*
 * Tracks the client-side state of binding an email address to the account: the bind flag, failure
 * counters, daily and account lock flags, and the verify-code expiry and resend deadlines.
 * Outgoing calls (send code, submit code, query status) go through NetworkAgentMgr to the
 * MarsAgent. Server replies come back through UpdateStatusData, SendRequestVerifyCodeResult and
 * SendRequestBindResult, which update the fields, notify the static Callback, show a toast and
 * report through sendToServer. Deadlines are kept as absolute seconds (now plus an offset) and
 * read back as remaining seconds clamped at zero. Callers reach the state through the singleton
 * returned by Instance().
 */
package com.pribevan.mars.mail;

import app.ui.AccountDialogManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import app.data.PrefsDictionary;

import region.RetryLimits;

import org.json.JSONException;
import org.json.JSONObject;

public class MoJoyMailVerify
{
   /**
    * Instance() creates this on its first call, with no locking.
    */
   private static MoJoyMailVerify instance = null;
   private boolean bindStatus = false;
   private int bindFailCount = 0;
   private int bindFailHistory = 0;
   /**
    * Absolute deadline in seconds, written by SetBindFailTime and read as a remaining count by
    * GetBindFailTime.
    */
   private long bindFailTime = 0;
   /**
    * Absolute expiry in seconds. SetVerifyCodeExpiryTime(0) makes the remaining time zero at once.
    */
   private long verifyCodeExpireTime = 0;

   private long verifyCodeResendTime = 0;
   private String verifyPrefix;
   private boolean waitingStatus = false;
   /**
    * Becomes true when the server accepts a send-code request (result 0). GetVerifyCodeExpiryTime
    * clears it once the code expires and counts that expiry as one failure.
    */
   private boolean waitToVerify = false;
   private boolean dailyLocked = false;
   private boolean accountLocked = false;
   private String bindMail;
   /**
    * Static and shared by every caller. Each notification checks it for null, so it may stay
    * unset.
    */
   public static VerifyCallback Callback;

   public interface VerifyCallback {
      void onStatusChanged();

      void onLocked();

      void onSendingCode();

      void onCodeRepeated();

      void onVerifySuccess();

      void onVerifyFailed();
   }



   public static MoJoyMailVerify Instance() {
      if (null == instance) {
         instance = new MoJoyMailVerify();
      }
      return instance;
   }

   public int RequestMailPass(){
      return  0;
   }
   public int RequestMailPassVerify(String mail)
   {
      return 0;
   }
   /**
    * Returns 2 for a malformed address without contacting the server. A return of 0 only means the
    * request was queued; the server's answer arrives later in SendRequestVerifyCodeResult.
    */
   public int RequestSendVerifyCode(String mail)
   {
      if (!UjTools.IsEmailAddress(mail)) {
         UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
         UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
         return 2;
      } else {
         NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND, new String[]{mail});
         return 0;
      }
   }

   /**
    * Returns 3 when the code has expired. The expiry check can also raise the failure counters as
    * a side effect; see GetVerifyCodeExpiryTime.
    */
   public int RequestVerify(String code) {
      if (GetVerifyCodeExpiryTime() <= 0L) {
         UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
         return 3;
      } else {
         NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND, new String[]{code});
         return 0;
      }
   }

   /**
    * The checks run in a fixed order: already bound, then locked, then whether a code is still
    * valid. Only the last branch opens a frame.
    */
   public void SwitchToView() {
      if (this.IsBind()) {
         this.ShowBoundToastMsg();
      } else if (this.GetLockStatus()) {
         this.ShowLockToastMsg();
      } else {
         // 999: verify code input frame, 128: mail verify frame
         int viewId;
         if (GetVerifyCodeExpiryTime() > 0L) {

            // This is set before the frame opens, so the shared verify-code frame knows that it
            // serves this flow.
            VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
            viewId = 999;
         } else {
            viewId = 128;
         }

         AccountDialogManager.getInstance().showFrameAsync(viewId);
      }

   }

   public void ShowBoundToastMsg() {
      UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"), MoJoyPlatform.Instance().GetBindMail()));
}


   public void ShowLockToastMsg() {
      // When both locks are set, the account lock message wins over the daily one.
      UjTools.SafeToast(UjTools.GetStringResource(this.GetAccountVerifyLockStatus() ? "verifyCode_locked" : "email_verify_day_locked"));
   }

   public boolean IsBind() {
      return bindStatus;
   }

   public int GetBindFailCount() {
      return this.bindFailCount;
   }

   public int GetBindFailHistory() {
      return this.bindFailHistory;
   }

   public long GetBindFailTime() {
      // For example, with bindFailTime 1000 the result is 60 at 940 seconds and 0 at 1010 seconds.
      long tick = this.bindFailTime - UjTools.GetSystemSeconds();
      return tick <= 0L ? 0L : tick;
   }

   public boolean GetLockStatus() {
      return this.GetDailyLockStatus() || this.GetAccountVerifyLockStatus();
   }

   public boolean GetDailyLockStatus() {
      return this.dailyLocked;
   }

   public boolean GetAccountVerifyLockStatus() {
      return this.accountLocked;
   }

   public long GetPassTime() {
      return 0L;
   }

   /**
    * Reads the persisted flag, while IsBind reads the in-memory field. SetBindStatus writes both.
    */
   public boolean GetBindStatus() {
      return PrefsDictionary.getInstance().getBoolean("MoJoyMailVerifyStatus",false);
   }

   public int GetBindCodeRemainingCount() {
      // For example, with a limit of 5 and bindFailCount 7, the difference is -2 and the method
      // returns 0.
      int remainCount = RetryLimits.retryDelay - this.bindFailCount;
      return Math.max(remainCount, 0);
   }

   public String GetBindMail(){
      return this.bindMail;
   }

   /**
    * This is not a pure getter. When the code has expired while a verification was pending and the
    * account is unbound, it raises both failure counters.
    */
   public long GetVerifyCodeExpiryTime() {
      long verifyCodeRemainTime = this.verifyCodeExpireTime - UjTools.GetSystemSeconds();
      if (verifyCodeRemainTime <= 0L) {
         if (this.waitToVerify) {
            if (!this.bindStatus) {
               ++this.bindFailCount;
               ++this.bindFailHistory;
            }

            // Clearing the flag makes later calls after the same expiry return 0 without counting
            // the failure again.
            this.waitToVerify = false;
         }

         verifyCodeRemainTime = 0L;
      }

      return verifyCodeRemainTime;
   }

   public int GetVerifyCodeResendTime() {
      long remainTime = this.verifyCodeResendTime - UjTools.GetSystemSeconds();
      // The value is clamped before the cast to int, so a past deadline yields 0.
      return remainTime <= 0L ? 0 : (int) remainTime;
   }

   public String GetVerifyPrefix() {
      return this.verifyPrefix;
   }

   public boolean IsWaitingStatus() {
      return this.waitingStatus;
   }

   public boolean IsWaitToVerify() {
      return this.waitToVerify;
   }


   public void SetBindStatus(boolean status) {
      PrefsDictionary.getInstance().putBoolean("MoJoyMailVerifyStatus",status);
      this.bindStatus = status;
   }

   public void SetBindFailCount(int count){
      this.bindFailCount = count;
   }

   public void SetBindFailHistory(int history) {
      this.bindFailHistory = history;
   }


   /**
    * addTime is an offset in seconds from now, such as the server's bindFailTime in
    * UpdateStatusData.
    */
   public void SetBindFailTime(int addTime) {
      this.bindFailTime = UjTools.GetSystemSeconds() + addTime;
   }


   public void SetBindMail(String mail){
      this.bindMail = mail;
   }

   public void SetDailyLockStatus(int status) {
      // Only 1 means locked; any other value unlocks.
      this.dailyLocked = status == 1;
   }

   public void SetAccountVerifyLockStatus(int status) {
      this.accountLocked = status == 1;
   }

   public void SetVerifyCodeExpiryTime(int addTime) {
      this.verifyCodeExpireTime = UjTools.GetSystemSeconds() + addTime;
   }

   public void SetVerifyPrefix(String verifyPrefix) {
      this.verifyPrefix = verifyPrefix;
   }

   public void SetIsWaitToVerify(boolean wait)
   {
      this.waitToVerify = wait;
   }

    /**
     * Every report uses channel "16". The id tells the reports apart: "1" for status, "2" for the
     * bind result and "3" for the send-code result.
     */
    protected void sendToServer(String id,String[] infos){
        MarsMain.Instance().SendMessage("16",id,infos);
    }



   public void SendMailVerifyStatus() {
      // This ends the wait that RequestMailVerifyStatus started.
      this.waitingStatus = false;
      String isBindVal = this.bindStatus ? "1" : "0";
      String dailyLockVal = this.GetDailyLockStatus() ? "1" : "0";
      String verifyLockVal = this.GetAccountVerifyLockStatus() ? "1" : "0";
      String bindFailTime =  String.valueOf(GetBindFailTime());
      String bindFailHistory = String.valueOf(GetBindFailHistory());
      // The expiry check runs before bindFailCount is read on the next line, so the count that is
      // sent includes any failure this check just added.
      String verifyTime = String.valueOf(GetVerifyCodeExpiryTime());
      String bindFailCount = String.valueOf(this.bindFailCount);
      if(Callback!=null){
         Callback.onStatusChanged();
      }
      // The server reads these values by position: bound, fail time, verify time, fail count, fail
      // history, daily lock, account lock.
      this.sendToServer("1", new String[]{isBindVal, bindFailTime, verifyTime, bindFailCount,bindFailHistory,dailyLockVal,verifyLockVal});
   }

   public void SendVerifyResult(boolean bVerifySuccess) {
      if(bVerifySuccess&&Callback!=null){
         Callback.onVerifySuccess();
      }else if(!bVerifySuccess&&Callback!=null){
         Callback.onVerifyFailed();
      }

      String notice = UjTools.GetStringResource(bVerifySuccess ? "email_verify_success" : "verifyCode_check_failed_prompt");
      UjTools.SafeToast(notice);
   }

   public void SendRequestBindResult(int result) {
      // A result of 0 is success. Codes 5 and 6 are also logged; any other code only shows the
      // failure toast.
      this.SendVerifyResult(result == 0);
      if(result != 0 ){
         String errorInfo = "";
         switch (result){
            case 5:
               errorInfo = "ENTITY CREATE FAIL !";
               UjLog.LogErr(errorInfo);
               break;
            case 6:
               errorInfo = "VERIFY FAIL !";
               UjLog.LogErr(errorInfo);
               break;
         }
      }else {
         this.SetBindStatus(true);
         // On success the expiry is set to now. Because bindStatus is already true, the
         // GetVerifyCodeExpiryTime call inside SendMailVerifyStatus only clears waitToVerify and
         // counts no failure.
         this.SetVerifyCodeExpiryTime(0);
         this.SendMailVerifyStatus();
      }
      // The raw result is reported for success and failure alike.
      this.sendToServer("2", new String[]{ Integer.toString(result)});
   }

   public void SendRequestVerifyCodeResult(int result) {
      // Only result 0 arms waitToVerify, so only a code the server accepted can later count as an
      // expiry failure.
      this.SetIsWaitToVerify(result == 0);
      String resourceKey="";
      switch (result) {
         case 0:
            if(Callback!=null){
               Callback.onSendingCode();
            }
            resourceKey = "verifyCode_is_sending";
            break;
         case 2:
            if(Callback!=null){
               Callback.onCodeRepeated();
            }
            resourceKey = "email_verify_number_repeat_prompt";
            break;
         case 3:
            resourceKey = "email_verify_success";
            break;
         case 4:
            // When a lock arrives while the mail input frame (128) is on top, that frame is popped
            // so the user is not left on an unusable form.
            if (AccountDialogManager.getInstance().hasPreviousFrames() && AccountDialogManager.getInstance().getCurrentFrameId() == 128) {
               AccountDialogManager.getInstance().goBack();
            }

            if(Callback!=null){
               Callback.onLocked();
            }
            resourceKey = "email_verify_day_locked";
            break;
         case 7:
            if (AccountDialogManager.getInstance().hasPreviousFrames() && AccountDialogManager.getInstance().getCurrentFrameId() == 128) {
               AccountDialogManager.getInstance().goBack();
            }

            if(Callback!=null){
               Callback.onLocked();
            }
            resourceKey = "verifyCode_locked";
            break;
         default:
            // An unknown code reports itself, shows the numeric code and returns early, so the
            // shared report and toast below do not run a second time.
            if(Callback!=null){
               Callback.onLocked();
            }
            this.sendToServer("3", new String[]{"" + result});
            String notice = UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:" + String.valueOf(result);
            UjTools.SafeToast(notice);
            return;
      }

      this.sendToServer("3", new String[]{"" + result});
      String notice = UjTools.GetStringResource(resourceKey);
      UjTools.SafeToast(notice);

   }


   /**
    * Clears only the in-memory fields. The persisted bind flag, the caches and Callback stay as
    * they are.
    */
   public void ResetStatus() {
         this.bindStatus = false;
         this.bindFailCount = 0;
         this.bindFailHistory = 0;
         this.bindFailTime = 0L;
         this.verifyCodeExpireTime = 0L;
         this.verifyCodeResendTime = 0L;
         this.verifyPrefix = "";
         this.waitingStatus = false;
         this.waitToVerify = false;
         this.dailyLocked = false;
         this.accountLocked = false;
         this.bindMail = "";
   }

   public void SetVerifyCodeResendTime() {
      this.verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
   }


   public static String GetEmailAddressCache() {
      // When the key is absent, both branches yield an empty string.
      return  PrefsDictionary.getInstance().contains("MoJoy_Verify_Email_Address")
              ? PrefsDictionary.getInstance().getString("MoJoy_Verify_Email_Address", "")
              : "";
   }

   public static String GetPrefixCache() {
      return  PrefsDictionary.getInstance().contains("MoJoy_Verify_Prefix")
              ? PrefsDictionary.getInstance().getString("MoJoy_Verify_Prefix", "")
              : "";
   }

   public static void SetEmailAddressCache(String address) {
      PrefsDictionary.getInstance().putString("MoJoy_Verify_Email_Address", address);
   }

   public static void SetPrefixCache(String prefix) {
      PrefsDictionary.getInstance().putString("MoJoy_Verify_Prefix", prefix);
   }

   /**
    * Every field arrives as a string and is parsed before any setter runs, so a missing key throws
    * JSONException before any state changes. bindMail is read only when the account is bound.
    */
   public void UpdateStatusData(JSONObject recvMsg)
   {
      try {
         int isBound = Integer.parseInt(recvMsg.getString("bind"));
         int bindFailCount = Integer.parseInt(recvMsg.getString("bindFailCount"));
         int bindFailTime = Integer.parseInt(recvMsg.getString("bindFailTime"));
         int bindFailHistory = Integer.parseInt(recvMsg.getString("bindFailHistory"));
         int verifyCodeExpiryTime = Integer.parseInt(recvMsg.getString("verifyCodeExpiryTime"));
         int dailyLock = Integer.parseInt(recvMsg.getString("dailyLock"));
         int accountVerifyLock = Integer.parseInt(recvMsg.getString("lockForever"));

         if (isBound==1) {
            SetBindStatus(true);
            SetBindMail(recvMsg.getString("bindMail")); //使用者mail
         } else {
            SetBindStatus(false);
         }

         // The time values are offsets in seconds. Their setters turn them into absolute deadlines
         // from the current clock.
         SetBindFailCount(bindFailCount);
         SetBindFailTime(bindFailTime);
         SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
         SetBindFailHistory(bindFailHistory);
         SetDailyLockStatus(dailyLock);
         SetAccountVerifyLockStatus(accountVerifyLock);
         // Pushes the refreshed state straight to Callback and the server.
         SendMailVerifyStatus();

      }catch (JSONException e){
         UjLog.LogErr(getClass().getSimpleName(), e);
      }
   }

   public void TestServerMailContent(){
      NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_CONTENT_DATA, new String[]{"2"});
   }

   public void RequestMailVerifyStatus() {
      // Stays true until SendMailVerifyStatus runs on the reply.
      this.waitingStatus = true;
      NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS, new String[0]);
   }


}
