/*
 * Holds the account's phone-binding verification state in a singleton: bind status, failure
 * counters, two lock flags, and three deadlines. Each deadline is stored as absolute seconds,
 * computed as UjTools.GetSystemSeconds plus a server-given offset. UpdateStatusData overwrites
 * every state field from a server JSON reply and then calls SendTelephoneVerifyStatus, which
 * reports them to MarsMain under message group "7" and notifies the static VerifyCallback. The
 * request methods check local state, show toasts, and return a numeric code, which is 0 when a
 * request was sent through NetworkAgentMgr. Server replies come back through
 * HandleVerifyCodeResult, SendBindResult and SendRequestPassResult. Phone numbers are rewritten by
 * TelephoneNumberFixedFormat, then checked by PhoneNumberFormatIsError against server rule JSON
 * when it is present, or against PhonePrefixTable otherwise.
 */
package com.pribevan.mars.TelephoneVerify;

import app.ui.AccountDialogManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import app.data.PrefsDictionary;

import region.PhonePrefixTable;
import region.RetryLimits;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerify {
    private static TelephoneVerify instance;                                      // 實例
    /**
     * In-memory bind flag read by every bound check; SetBindStatus also writes it to
     * PrefsDictionary.
     */
    private boolean bound                = false;                                 // 是否已經綁定?
    /**
     * Failures counted by this class only while unbound. GetBindCodeRemainingCount and
     * CancelVerifyCode compare it with RetryLimits.retryDelay.
     */
    private int bindFailCount            = 0;                                     // 錯誤次數
    /**
     * Compared with RetryLimits.maxRetries in CancelVerifyCode to raise the account lock.
     */
    private int bindFailHistory          = 0;                                     // 歷史錯誤次數
    /**
     * Absolute deadline in seconds; GetBindFailTime converts it to remaining seconds.
     */
    private long bindFailTime            = 0;                                     // 錯誤鎖倒數時間
    /**
     * Absolute deadline in seconds; while it lies in the future, a code counts as pending, which
     * blocks new sends and pass requests.
     */
    private long verifyCodeExpiryTime    = 0;                                     // 認證碼失效時間
    private String boundPhoneNumber;                                        // 綁定的手機號碼
    /**
     * Set true only by a result of 0 in HandleVerifyCodeResult. Cleared on expiry, on cancel and
     * by clearIsWaitToVerify.
     */
    private boolean waitToVerify         = false;                                 // 等待驗證
    /**
     * Absolute end of the pass period in seconds, read by GetPassTime and CheckPass.
     */
    private long passTime                = 0;                                     // 略過驗證時間
    private boolean dailyLock            = false;                                  // 當天錯誤過多，禁止當天操作
    private boolean accountVerifyLock    = false;                                 // 後台鎖死帳號
    /**
     * Gates whether TelephoneNumberFixedFormat uses reviseFormatList, and whether SwitchToView
     * re-requests the area codes when the language differs.
     */
    private boolean serverVerifyData;                                             // 後台提供的資料進來設定
    /**
     * Keyed by phone length as a string plus a shared "99" group. Each group maps arbitrary keys
     * to allowed prefixes.
     */
    private JSONObject verifyPhoneNumberRule;                                    // 驗證器查找規則
    /**
     * Keys are prefixes to match at the start of a number; values are their replacements.
     */
    private JSONObject reviseFormatList;                                         // 修改手機號碼規則
    /**
     * Values are "name(code)" strings that are passed through UjTools.unicodeToString before
     * splitting.
     */
    private JSONObject serverAreaCodeList;                                      // 後台區碼名單
    private int languageCode             = 0;                                     // 語系代號
    /**
     * Set true by RequestTelephoneVerifyStatus and reset by SendTelephoneVerifyStatus, so it stays
     * true until a status report goes out.
     */
    private boolean waitingStatus        = false;                                 // 是否先等待狀態？

    // 驗證訊號回報
    public static VerifyCallback Callback;

    /**
     * 單例
     *
     * @return TelephoneVerify
     */
    public static TelephoneVerify Instance() {
        // Created on the first call; later calls return the same object.
        if (null == instance) {
            instance = new TelephoneVerify();
        }
        return instance;
    }

    /**
     * 是否已經綁定?
     *
     * @return boolean
     */
    public boolean IsBind() {
        return bound;
    }

    /**
     * 是否等待中？
     *
     * @return boolean
     */
    public boolean IsWaitingStatus() {
        return waitingStatus;
    }

    /**
     * 錯誤次數
     *
     * @return int
     */
    public int GetBindFailCount() {
        return bindFailCount;
    }

    /**
     * 剩餘可發送認證碼次數
     *
     * @return int
     */
    public int GetBindCodeRemainingCount() {
        // Retry limit minus failures, floored at zero. For example, a limit of 5 with 3 failures
        // gives 2, and 7 failures gives 0, not -2.
        return Math.max(RetryLimits.retryDelay - bindFailCount, 0);
    }

    /**
     * 歷史錯誤次數
     *
     * @return int
     */
    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    /**
     * 綁定的手機號碼
     *
     * @return String
     */
    public String GetBoundPhoneNumber() {
        return boundPhoneNumber;
    }

    /**
     * 語系代號
     *
     * @return int
     */
    public int GetLanguageCode() {
        return languageCode;
    }

    /**
     * 等待驗證
     *
     * @return boolean
     */
    public boolean IsWaitToVerify() {
        return waitToVerify;
    }

    /**
     * 當天錯誤過多，禁止當天操作
     *
     * @return boolean
     */
    public boolean GetDailyLockStatus() {
        return dailyLock;
    }

    /**
     * 後台鎖死帳號
     *
     * @return boolean
     */
    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLock;
    }

    /**
     * 後台資料訊號
     *
     * @return boolean
     */
    public boolean GetServerVerifyDataStatus() {
        return serverVerifyData;
    }

    /**
     * 設定後台資料訊號
     *
     * @param status boolean
     */
    public void SetServerVerifyDataStatus(boolean status) {
        serverVerifyData = status;
    }

    /**
     * 後台區碼清單
     *
     * @return JSONObject
     */
    public JSONObject GetServerAreaCodeList() {
        return serverAreaCodeList;
    }

    /**
     * 區碼清單，名稱對應區碼
     *
     * @return Map
     */
    public Map<String, String> GetAreaCodeList() {
        // LinkedHashMap keeps entries in the order the source list yields them.
        Map<String, String> areaCodes = new LinkedHashMap<>();

        if(serverAreaCodeList != null) {
            Iterator<String> keys = serverAreaCodeList.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // Empty values are skipped.
                String entry = UjTools.unicodeToString(serverAreaCodeList.optString(key));

                if(entry.isEmpty()) {
                    continue;
                }

                // 格式為 名稱(區碼)
                String[] parts = entry.split("[()]");

                // Splitting on either parenthesis turns "Name(+1)" into ["Name", "+1"]. Entries
                // without parentheses give one part and are dropped, and a repeated name
                // overwrites the earlier code.
                if(parts.length >= 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                    areaCodes.put(parts[0], parts[1]);
                }
            }
        } else {
            // Falls back to the built-in list only when no server list has been set.
            String[] localList = UjTools.GetAreaCodeList();

            if(localList != null) {
                for (String entry : localList) {
                    String[] parts = entry.split("[()]");

                    if(parts.length >= 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                        areaCodes.put(parts[0], parts[1]);
                    }
                }
            }
        }

        return areaCodes;
    }

    /**
     * 區碼清單的JSON字串
     *
     * @return String
     */
    public String GetAreaCodeListJsonString() {
        // The server list comes back as a JSON object and the local list as a JSON array of raw
        // strings, so callers receive two different shapes; the result is "" when neither exists.
        if(serverAreaCodeList != null) {
            return serverAreaCodeList.toString();
        }

        String[] localList = UjTools.GetAreaCodeList();

        if(localList != null) {
            JSONArray array = new JSONArray();

            for (String entry : localList) {
                array.put(entry);
            }

            return array.toString();
        }

        return "";
    }

    /**
     * 是否鎖定中
     *
     * @return boolean trur|false
     */
    public boolean GetLockStatus() {
        // Either the daily lock or the account lock blocks sending a code and opening the view.
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    /**
     * 無限大的失敗鎖
     */
    public void SetAccountVerifyLockStatus(int lockValue) {
        // Only the value 1 locks; any other value unlocks.
        accountVerifyLock = lockValue == 1;
    }

    /**
     * 顯示鎖定Toast訊息
     */
    public void ShowLockToastMsg() {
        // The account-lock message wins when both locks are set.
        UjTools.SafeToast(UjTools.GetStringResource(GetAccountVerifyLockStatus() ? "verifyCode_locked" : "phone_verify_day_locked"));
    }

    /**
     * 設定當日鎖
     *
     * @param dailyLockValue 0：解鎖 | 1：鎖定
     */
    public void SetDailyLockStatus(int dailyLockValue) {
        dailyLock = dailyLockValue == 1;
    }

    /**
     * 略過時間剩餘時間
     *
     * @return long
     */
    public long GetPassTime() {
        // 略過時間 - 系統時間(秒)
        long passTimeSec = passTime - UjTools.GetSystemSeconds();
        // Clamped so an elapsed pass period reads as 0 seconds.
        return  passTimeSec < 0 ? 0 : passTimeSec;
    }

    /**
     * 略過時間
     * @param passTimeSec 秒數
     */
    public void SetPassTime(int passTimeSec) {
        // Stores an absolute deadline: now plus the given seconds.
        passTime = UjTools.GetSystemSeconds() + passTimeSec;
    }

    /**
     * 綁定失敗時間
     * @return long
     */
    public long GetBindFailTime() {
        // 錯誤計數器時間 - 系統時間(秒)
        long lockSec = bindFailTime - UjTools.GetSystemSeconds();
        // A deadline that has passed or is exactly now reads as 0.
        return lockSec <= 0 ? 0 : lockSec;
    }

    /**
     * 計數器時間
     * @param bindFailTimeSec 秒數
     */
    public void SetBindFailTime(int bindFailTimeSec) {
        bindFailTime = UjTools.GetSystemSeconds() + bindFailTimeSec;
    }

    /**
     * 設定錯誤次數
     */
    public void SetBindFailCount(int bindFailCountIndex) {
        bindFailCount = bindFailCountIndex;
    }

    /**
     * 歷史錯誤次數
     */
    public void SetBindFailHistory(int bindFailHistoryIndex) {
        bindFailHistory = bindFailHistoryIndex;
    }

    /**
     * 認證碼剩餘時間
     *
     * @return long
     */
    public long GetVerifyCodeExpiryTime() {
        // 策測失效時間 - 系統時間(秒)
        long verifyCodeExpiryTimeSec = verifyCodeExpiryTime - UjTools.GetSystemSeconds();
        // This getter has a side effect. The first time it sees an expired code that was still
        // awaited, it counts one failure (only while unbound) and clears waitToVerify, so later
        // calls do not count the same code again. Every caller can trigger this, including the
        // status report.
        if(verifyCodeExpiryTimeSec <= 0) {
            // 等待中的認證碼過期，算一次錯誤
            if(IsWaitToVerify()) {
                if(!IsBind()) {
                    SetBindFailCount(bindFailCount + 1);
                    SetBindFailHistory(bindFailHistory + 1);
                }
                waitToVerify = false;
            }
            verifyCodeExpiryTimeSec = 0;
        }
        return verifyCodeExpiryTimeSec;
    }

    /**
     * 策測失效時間
     * @param verifyCodeExpiryTimeSec 秒數
     */
    public void SetVerifyCodeExpiryTime(int verifyCodeExpiryTimeSec) {
        // Stores the code deadline as now plus the given seconds.
        verifyCodeExpiryTime = UjTools.GetSystemSeconds() + verifyCodeExpiryTimeSec;
    }

    /**
     * 剩餘秒數轉換為 分:秒
     * @param remainSec 秒數
     * @return String
     */
    public String ConvertRemainTimeToString(long remainSec) {
        // Whole minutes and leftover seconds; for example, 125 gives "02:05". Minutes are not
        // capped, so 3700 gives "61:40".
        int minutes = (int) (remainSec / 60);
        int seconds = (int) (remainSec % 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * 綁定狀態
     * @param bindValue true|false
     */
    public void SetBindStatus(boolean bindValue) {
        // Persisted under a fixed PrefsDictionary key as well as kept in the field.
        PrefsDictionary.getInstance().putBoolean("TelephoneVerifyStoreBindStatus", bindValue);
        bound = bindValue;
    }

    /**
     * 綁定手機號碼
     * @param phoneNumber String
     */
    public void SetBoundPhoneNumber(String phoneNumber) {
        // Only set from UpdateStatusData when bound; an unbind leaves the previous number in
        // place.
        boundPhoneNumber = phoneNumber;
    }

    /**
     * 檢查手機號碼的規則名單
     * @param rule JSONObject
     */
    public void SetVerifyPhoneNumberRule(JSONObject rule) {
        verifyPhoneNumberRule = rule;
    }

    /**
     * 修改手機號碼的規則名單
     * @param rule JSONObject
     */
    public void SetReviseFormatList(JSONObject rule) {
        reviseFormatList = rule;
    }

    /**
     * 後台區碼名單
     * @param list JSONObject
     */
    public void SetServerAreaCodeList(JSONObject list) {
        serverAreaCodeList = list;
    }

    /**
     * 設定語系代號
     * @param code int
     */
    public void SetLanguageCode(int code) {
        languageCode = code;
    }

    /**
     * 接收伺服器傳回狀態
     * @param props JSONObject
     */
    public void UpdateStatusData(@NotNull JSONObject props) {
        // All values, and the bound number when bind is 1, are read before any setter runs, so a
        // missing key throws JSONException and leaves every field unchanged. A non-numeric value
        // throws NumberFormatException, which this catch does not handle.
        try {
            int bindValue           = Integer.parseInt(props.getString("bind"));
            int bindFailCountValue  = Integer.parseInt(props.getString("bindFailCount"));
            int bindFailTimeValue   = Integer.parseInt(props.getString("bindFailTime"));
            int bindFailHistoryValue= Integer.parseInt(props.getString("bindFailHistory"));

            int verifyTimeValue     = Integer.parseInt(props.getString("verifyCodeExpiryTime"));
            int passTimeValue       = Integer.parseInt(props.getString("passTime"));

            int dailyLockValue      = Integer.parseInt(props.getString("dailyLock"));
            int lockForeverValue    = Integer.parseInt(props.getString("lockForever"));

            // 綁定狀態
            if(bindValue == 1) {
                // 保存綁定號碼
                SetBoundPhoneNumber(props.getString("boundPhoneNumber"));
                // The remaining setters treat the times as seconds from now, then
                // SendTelephoneVerifyStatus reports the new state.
                SetBindStatus(true);
            } else {
                SetBindStatus(false);
            }
            // 錯誤次數
            SetBindFailCount(bindFailCountValue);
            // 錯誤次數計數器時間
            SetBindFailTime(bindFailTimeValue);
            // 策測失效時間
            SetVerifyCodeExpiryTime(verifyTimeValue);
            // 略過時間
            SetPassTime(passTimeValue);
            // 歷史錯誤次數
            SetBindFailHistory(bindFailHistoryValue);
            // 當日鎖
            SetDailyLockStatus(dailyLockValue);
            // 永久鎖
            SetAccountVerifyLockStatus(lockForeverValue);
            // 狀態回傳執行UI流程
            SendTelephoneVerifyStatus();
        } catch (JSONException e){
            // Only JSON lookup failures reach this log; state is untouched when it runs.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * 啟動等待狀態<br>
     * 向伺服器要求驗證狀態
     */
    public void RequestTelephoneVerifyStatus() {
        // 等待狀態
        waitingStatus = true;
        // 送出指令
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS, new String[0]);
    }

    /**
     * 請求略過驗證
     */
    public int RequestTelephoneVerifyPass() {
        // The checks run in order, giving 7 when unbound, 8 during an active pass and 6 while a
        // code is still pending. The request is sent only when all three pass.
        if(!IsBind()) {
            return 7;
        }

        if(GetPassTime() > 0) {
            return 8;
        }
        // 策測失效
        if(GetVerifyCodeExpiryTime() > 0) {
            return 6;
        }

        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS, new String[0]);
        return 0;
    }

    /**
     * 以認證碼請求略過驗證
     */
    public int RequestPassVerify(String code) {
        if(!IsBind()) {
            return 7;
        }

        if(GetPassTime() > 0) {
            return 8;
        }

        // Unlike RequestTelephoneVerifyPass, this path needs a live code, and returns 3 when none
        // is pending.
        if(GetVerifyCodeExpiryTime() <= 0) {
            return 3;
        }

        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS, new String[] {code});
        return 0;
    }

    /**
     * 是否在略過驗證期間
     */
    public boolean CheckPass() {
        // The comparison is inclusive, so at the exact deadline second this reports a pass while
        // GetPassTime already returns 0.
        return passTime >= UjTools.GetSystemSeconds();
    }

    /**
     * 取消輸入認證碼
     */
    public void CancelVerifyCode() {
        // Cancelling counts as a failure only while unbound.
        if(!IsBind()) {
            SetBindFailCount(bindFailCount + 1);
            SetBindFailHistory(bindFailHistory + 1);
        }

        String msg = UjTools.GetStringResource("verify_code_invalid_prompt");

        // Reaching the retry limit sets the daily lock and switches the toast text.
        if(bindFailCount >= RetryLimits.retryDelay) {
            SetDailyLockStatus(1);
            msg = UjTools.GetStringResource("phone_verify_day_locked");
        }

        // Checked after the daily lock so the account-lock message overrides it when both limits
        // are hit.
        if(GetBindFailHistory() >= RetryLimits.maxRetries) {
            SetAccountVerifyLockStatus(1);
            msg = UjTools.GetStringResource("verifyCode_locked");
        }

        // Zeroing the deadline and waiting flag ends the pending code, so a later
        // GetVerifyCodeExpiryTime call cannot count it again.
        verifyCodeExpiryTime = 0;
        waitToVerify = false;
        UjTools.SafeToast(msg);
        if(Callback != null) {
            Callback.onVerifyCodeCancelled();
        }
        // Reported to MarsMain as subtype "5" with no values.
        sendMessage("5", new String[0]);
    }

    /**
     * 清除等待驗證狀態
     */
    public void clearIsWaitToVerify() {
        waitToVerify = false;
    }

    /**
     * 送出輸入的認證碼
     */
    public int RequestVerify(String code) {
        // An expired code yields 3, and the expiry getter may record a failure on the way.
        if(GetVerifyCodeExpiryTime() <= 0) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_timeout"));
            return 3;
        }

        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_BIND, new String[] {code});
        return 0;
    }

    /**
     * 要求發送簡訊代碼
     * @param phone String 輸入
     */
    public int RequestSendVerifyCode(String phone) {
        // Return codes: 4 bound, 5 locked, 6 code still pending, 2 empty or badly formatted
        // number, 0 sent. The number is normalised before the format check, and the normalised
        // form is what gets cached and sent.
        if(IsBind()) {
            ShowBoundToastMsg();
            return 4;
        }

        // 錯誤驗證上限判斷
        if(GetLockStatus()) {
            ShowLockToastMsg();
            return 5;
        }

        // An empty number swaps this for the hint text; both lead to the toast and return 2 at the
        // end.
        String formatFlag  = "phone_verify_format_prompt";

        // 填寫空白提示用
        if(phone.isEmpty())
            formatFlag = "phone_number_hint";
        else {
            // 統一格式化字串
            phone = TelephoneNumberFixedFormat(phone);

            // 手機號碼格式正確
            if(!PhoneNumberFormatIsError(phone)) {
                // 已送出，尚未失效
                if(GetVerifyCodeExpiryTime() > 0) {
                    UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
                    return 6;
                }
                // 儲存最近一次的號碼
                SetPhoneNumberCache(phone);
                // The request carries the normalised number, not the raw input.
                NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_START_TELEPHONE_BIND, new String[] {phone});
                return 0;
            }
        }

        UjTools.SafeToast(UjTools.GetStringResource(formatFlag));
        return 2;
    }

    /**
     * 發送認證碼的結果處理
     * @param result int
     * @param message String
     */
    public void HandleVerifyCodeResult(int result, String message) {
        // Only a result of 0 marks a code as awaited; every other result clears the flag.
        waitToVerify = result == 0;

        if(result == 0) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
            if(Callback != null) {
                Callback.onVerifyCodeSending();
            }
        } else if(result == 1) {
            // Result 1 acts only when a lock is set. It then closes frame 123, the number-entry
            // frame that SwitchToView opens, if that frame is showing.
            if(GetLockStatus()) {
                ShowLockToastMsg();
                // 關閉顯示中的驗證畫面
                if(AccountDialogManager.getInstance().getDialog().isShowing() && AccountDialogManager.getInstance().getCurrentFrameId() == 123) {
                    AccountDialogManager.getInstance().goBack();
                }
                if(Callback != null) {
                    Callback.onVerifyCodeFailed();
                }
            }
        } else if(result == 2) {
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
            if(Callback != null) {
                Callback.onNumberRepeated();
            }
        } else if(result == 3) {
            ShowBoundToastMsg();
        } else {
            // Results not listed above show the generic failure text with the code appended, for
            // example "... ( 9 )".
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + " ( " + result + " )");
            if(Callback != null) {
                Callback.onVerifyCodeFailed();
            }
        }

        // Every result, whatever branch ran, is forwarded as subtype "4" with the code and server
        // message.
        sendMessage("4", new String[] {Integer.toString(result), message});
    }

    /**
     * 解析手機號碼是否上後台設定的違法/法法的清單
     * @param phone String
     */
    public boolean PhoneNumberFormatIsError(@NotNull String phone) {

        UjLog.LogInfo("傳進來修改過後的手機 : " + phone);

        // The number's length selects the rule group.
        int linkSize = phone.length();

        if(this.verifyPhoneNumberRule != null) {
            // 長度為單位的陣列
            try {
                // Rules apply only when a group exists for this exact length. That group is tried
                // first, then group "99"; a missing "99" group throws JSONException, which ends in
                // true.
                if(!this.verifyPhoneNumberRule.isNull(String.valueOf(linkSize))) {
                    //////////////////// 開始跑迴圈，驗證後續規則
                    String[] arr = new String[] {String.valueOf(linkSize), "99"};

                    for (String key : arr) {
                        JSONObject jobLinkSize = this.verifyPhoneNumberRule.getJSONObject(key);
                        Iterator<String> jobLinkSizeKeys = jobLinkSize.keys();

                        while (jobLinkSizeKeys.hasNext()) {
                            String jobSizeKey = jobLinkSizeKeys.next();
                            String newPhoneNumber = jobLinkSize.getString(jobSizeKey);
                            int findIndex = phone.indexOf(newPhoneNumber);

                            // A match means the number starts with the listed prefix. A match in
                            // the length group is valid outright, while a match in "99" is valid
                            // only for lengths 9 to 18; for example, length 8 still returns true.
                            if(findIndex == 0) {
                                // 進一步檢查當作驗證碼接收長度
                                if(key.equals("99")) {
                                    // 長度檢查
                                    return phone.length() < 9 || phone.length() > 18;
                                }

                                return false;
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        } else {
            // 沒有資料，使用內部的前綴清單檢查
            List<String> list = (List<String>) PhonePrefixTable.regionPrefixes.get(linkSize);

            // Local rules: a prefix list keyed by integer length, where any prefix at the start of
            // the number is accepted.
            if(null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    int findIndex = phone.indexOf(list.get(i));

                    if(findIndex == 0) {
                        return false;
                    }
                }
            }
        }

        // True means the number failed. This is reached when no prefix matched or no rules exist
        // for its length.
        return true;
     }

    static public void SetPhoneNumberCache(String phone) {
        PrefsDictionary.getInstance().putString("Verify_Phone_Number", phone);
    }

    static public String GetPhoneNumberCache() {
        // Returns "" when nothing has been cached yet.
        if(PrefsDictionary.getInstance().contains("Verify_Phone_Number")) {
            return PrefsDictionary.getInstance().getString("Verify_Phone_Number", "Phone number load error");
        }

        return "";
    }

    /**
     * 要求變更號碼結果傳送
     * @param type int
     */
    public void SendBindResult(int type) {
        // 0 is success. 6 shows the check-failed text alone, and any other code appends the
        // number, for example " : 4". Both failure cases call onBindFailed.
        if(type == 0) {
            // 訊息顯示
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_success"));
            if(Callback != null) {
                Callback.onBindSucceeded();
            }
        } else {
            if(type == 6) {
                UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt"));
                if(Callback != null) {
                    Callback.onBindFailed();
                }
            } else {
                UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt") + " : " + type);
                if(Callback != null) {
                    Callback.onBindFailed();
                }
            }
        }

        // Forwarded as subtype "2" with the result code.
        sendMessage("2", new String[] {Integer.toString(type)});
    }

    /**
     * 略過驗證結果
     * @param type int
     */
    public void SendRequestPassResult(int type) {
        // Forwarded as subtype "3" with no toast or callback.
        sendMessage("3", new String[] {Integer.toString(type)});
    }

    /**
     * 傳送系統資訊
     */
    public void SendTelephoneVerifyStatus() {
        // 重置等待狀態
        waitingStatus = false;

        // Snapshot of every field. GetVerifyCodeExpiryTime is read before the failure counts, so a
        // failure it records is already included in the reported counts.
        String bind = IsBind() ? "1" : "0";
        String daily = GetDailyLockStatus() ? "1" : "0";
        String accountVerify = GetAccountVerifyLockStatus() ? "1" : "0";
        String bindFailTime = String.valueOf(GetBindFailTime());
        String verifyTime = String.valueOf(GetVerifyCodeExpiryTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        String passTime = String.valueOf(GetPassTime());
        String bindfailcount = String.valueOf(bindFailCount);

        // 訊息顯示
        if(Callback != null) {
            Callback.onStatusUpdated();
        }
        // Array order, which MarsMain receivers depend on: bind, fail time, code time, pass time,
        // fail count, fail history, daily lock, account lock.
        sendMessage("1", new String[] {
                bind,
                bindFailTime,
                verifyTime,
                passTime,
                bindfailcount,
                bindFailHistory,
                daily,
                accountVerify
        });
    }

    /**
     * 傳送系統資訊
     * @param context String
     * @param values String[]
     */
    protected void sendMessage(String context, String[] values) {
        // All messages share group "7"; the subtype is "1" status, "2" bind result, "3" pass
        // result, "4" send-code result or "5" cancel.
        MarsMain.Instance().SendMessage("7", context, values);
    }

    /**
     * 手機號碼修正
     * @param phoneNumber String
     * @return String
     */
    public String TelephoneNumberFixedFormat(String phoneNumber) {
        Iterator<String> prefixList = null;
        String newPhoneNumber;
        String allPrefix;

        // Server rewrite rules apply only when the server-data flag is set and the list exists;
        // otherwise the local aliases are used.
        if(serverVerifyData && this.reviseFormatList != null) {
            // 有伺服器資料
            prefixList = this.reviseFormatList.keys();
        } else {
            prefixList = PhonePrefixTable.prefixAliases.keySet().iterator();
        }

        while (prefixList.hasNext()) {
            // 國碼
            allPrefix = prefixList.next();

            // The first prefix found at index 0 wins, so key iteration order decides between
            // overlapping prefixes. For example, with "+886" mapped to "0", "+886912345678" loses
            // its plus signs to give "886912345678", then becomes "0912345678".
            if (phoneNumber.indexOf(allPrefix) == 0) {
                newPhoneNumber = "";
                // 去除加號
                String withOutPlus = phoneNumber.replace("+", "");
                // 純國碼
                String originPrefix = allPrefix.replace("+", "");
                // 後台修正
                if(serverVerifyData && this.reviseFormatList != null) {
                    try {
                        newPhoneNumber = withOutPlus.replaceFirst(originPrefix, this.reviseFormatList.getString(allPrefix));
                    } catch (JSONException e) {
                        // On a failed lookup newPhoneNumber stays "", so an empty string is
                        // returned.
                        UjLog.LogErr(getClass().getSimpleName(), e);
                    }
                } else {
                    // 本地端
                    newPhoneNumber = withOutPlus.replaceFirst(originPrefix, (String) PhonePrefixTable.prefixAliases.get(allPrefix));
                }

                // Returns after the first matching prefix. If none matches, the input comes back
                // untouched, plus signs included.
                return newPhoneNumber;
            }
        }

        // 沒有符合的國碼，回傳原始號碼
        return phoneNumber;
    }

    /**
     * 顯示已綁定的號碼
     */
    public void ShowBoundToastMsg() {
        // The bound number is appended directly after the localized prefix text.
        UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("phone_account_is_bound"), GetBoundPhoneNumber()));
    }

    /**
     * 檢查伺服器簡訊内容
     * @param content String
     */
    public void TestServerSMSContent(String content) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_SMS_DATA, new String[] {content});
    }

    /**
     * 驗證流程入口
     */
    public void SwitchToView() {
        // Bound accounts and locked accounts only get a toast, with the bound check first.
        if(this.IsBind()) {
            this.ShowBoundToastMsg();
            return;
        }

        // 錯誤驗證上限判斷
        if(this.GetLockStatus()) {
            this.ShowLockToastMsg();
            return;
        }

        // 驗證流程
        FrameManager frameManager;
        int frameId;
        // A pending code opens frame 999 in phone verify-code mode. Otherwise frame 123 opens,
        // after re-requesting server area codes when they were loaded for a different SDK
        // language.
        if (this.GetVerifyCodeExpiryTime() > 0) {
            VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
            frameManager = AccountDialogManager.getInstance();
            frameId = 999;
        } else {
            // 語系修正
            if(Instance().GetServerVerifyDataStatus() && Instance().GetLanguageCode() != UjTools.GetSDKLanguage()) {
                // The request is sent with null arguments, unlike the other requests, which pass
                // arrays.
                NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE, null);
            }

            frameManager = AccountDialogManager.getInstance();
            frameId = 123;
        }

        // Both branches use AccountDialogManager and differ only in frame id.
        frameManager.showFrameAsync(frameId);
    }

    /**
     * 事件回呼
     */
    public interface VerifyCallback {
        /**
         * 驗證碼發送中
         */
        void onVerifyCodeSending();

        /**
         * 驗證碼發送失敗
         */
        void onVerifyCodeFailed();

        /**
         * 取消輸入驗證碼
         */
        void onVerifyCodeCancelled();

        /**
         * 綁定成功
         */
        void onBindSucceeded();

        /**
         * 綁定失敗
         */
        void onBindFailed();

        /**
         * 綁定倒數結束
         */
        void onBindTimeout();

        /**
         * 重複號碼
         */
        void onNumberRepeated();

        /**
         * 狀態更新
         */
        void onStatusUpdated();
    }
}
