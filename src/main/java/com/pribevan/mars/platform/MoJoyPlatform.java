/*
 * Connects a second mail-binding service, reached through MoJoyMailVerify.Instance(), to its own
 * static listener. It uses the same pattern as MailVerifyPlatform but registers under base id "16"
 * with three message ids. Incoming messages are parsed into an integer status and forwarded to
 * doMoJoy-prefixed callbacks. Outgoing API calls return the service's results, and two of them
 * turn specific return codes into callbacks. Callback must be assigned before results arrive;
 * otherwise each event only produces an error log.
 */
package com.pribevan.mars.platform;

import app.ui.AccountDialogManager;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses itself as the type argument of MarsMessageProcess, in line with V_Self returning this.
 */
public class MoJoyPlatform extends MarsMessageProcess<MoJoyPlatform> {
    private static MoJoyPlatform instance;
    /**
     * Listener shared across instances and separate from MailVerifyPlatform.Callback. Setting one
     * does not enable the other.
     */
    public static MessageProcess Callback;
    /**
     * Ids paired with handlers in the constructor. There is no pass-result id, so this class never
     * receives a pass-result message.
     */
    public static final String MOJOY_PLATFORM_SEND_STATUS_MSG = "1";
    public static final String MOJOY_PLATFORM_BIND_RESULT_MSG = "2";
    public static final String MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";

    private Map requestMap = Collections.synchronizedMap(new HashMap());

    /**
     * Only 0 and STATUS_MAIL_REPEAT (2) are compared by the handlers. All other bind failures
     * reach doMoJoyEventBindFailed with their raw value.
     */
    public static final int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;        //请求发送验证码失败
    public static final int STATUS_MAIL_REPEAT = 2;                               //邮箱重复
    public static final int STATUS_REQUEST_BOUND = 3;                            //已绑定
    public static final int STATUS_REQUEST_LOCK = 4;                                //锁定
    public static final int STATUS_REQUEST_ENTITY_CREATE_FAIL = 5;     // 创建实体失败
    public static final int STATUS_REQUEST_VERIFY_FAIL = 6;                    //验证验证码失败
    public static final int STATUS_REQUEST_LOCK_FOREVER = 7;

    public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;        //请求验证码成功
    public static long _tmpTime = 0;

    /**
     * Registers handlers reflectively by method name after passing "16" to the base constructor. A
     * lookup failure logs the trace and skips every registration after it in this block.
     */
    public MoJoyPlatform() {
        super("16");
        try {
            AddMessageProcess(MOJOY_PLATFORM_SEND_STATUS_MSG, getClass().getDeclaredMethod("MsgProcessSendMailVerifyStatus", new Class[]{String[].class}));
            AddMessageProcess(MOJOY_PLATFORM_BIND_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessBindResult", new Class[]{String[].class}));
            AddMessageProcess(MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessSendVerifyCodeResult", new Class[]{String[].class}));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    @MarsMessageProcessTag(MOJOY_PLATFORM_SEND_STATUS_MSG)
    private void MsgProcessSendMailVerifyStatus(String[] parm) {
    }

    @MarsMessageProcessTag(MOJOY_PLATFORM_BIND_RESULT_MSG)
    private void MsgProcessBindResult(String[] parm) {
        // Requires parm[0] to be a decimal integer, otherwise the parse throws. Example: "0"
        // reports bind success, and "3" calls doMoJoyEventBindFailed(3).
        int code = Integer.valueOf(parm[0]).intValue();
        if (code == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            if (Callback != null)
                Callback.doMoJoyEventBindSucceeded();
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
        } else {
            if (Callback != null)
                Callback.doMoJoyEventBindFailed(code);
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindFailed");
        }
    }

    @MarsMessageProcessTag(MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG)
    private void MsgProcessSendVerifyCodeResult(String[] parm) {
        final int i = Integer.valueOf(parm[0]).intValue();
        // Statuses other than 0 and 2 produce neither a callback nor a log line.
        switch (i) {
            case STATUS_REQUEST_VERIFY_CODE_SUCCESS:
                if (Callback != null)
                    Callback.doMoJoyEventVerifyCodeReady();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");

                break;
            case STATUS_MAIL_REPEAT:
                if (Callback != null)
                    Callback.doMoJoyEventMailAddressRepeat();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventTelephoneNumberRepeat");
                break;
        }
    }

    /**
     * Lazily builds the single shared instance the first time it is requested.
     */
    public static MoJoyPlatform Instance() {
        if (instance == null)
            instance = new MoJoyPlatform();
        return instance;
    }

    @Override
    protected MoJoyPlatform V_Self() {
        return this;
    }

    /*
    * 以下書寫API接口
    * */

    /*
    *
    * 获取锁定状态
    * */
    public boolean GetAccountVerifyLockStatus() {
        // The getters from here on return MoJoyMailVerify values unchanged.
        return MoJoyMailVerify.Instance().GetAccountVerifyLockStatus();
    }

    /*
    *
    * 获取剩余可操作次数
    * */
    public int GetBindCodeRemainingCount()
    {
        return MoJoyMailVerify.Instance().GetBindCodeRemainingCount();
    }

    /*
    *
    * 获取绑定过程失败历史次数
    * */
    public int GetBindFailCount() {
        return MoJoyMailVerify.Instance().GetBindFailCount();
    }

    /*
    *
    * 获取绑定失败总历史次数
    * */
    public int GetBindFailHistory() {
        return MoJoyMailVerify.Instance().GetBindFailHistory();
    }

    /*
    *
    * 取得绑定失败时的时间
    * */
    public long GetBindFailTime() {
        return MoJoyMailVerify.Instance().GetBindFailTime();
    }

    /*
    * 获取绑定的邮箱
    * */
    public String GetBindMail() {
        return MoJoyMailVerify.Instance().GetBindMail();
    }

    /*
    *
    * 当天是否锁定状态
    * */
    public boolean GetDailyLockStatus() {
        return MoJoyMailVerify.Instance().GetDailyLockStatus();
    }

    /*
    *
    * 获取锁定状态
    * */
    public boolean GetLockStatus()
    {
        return MoJoyMailVerify.Instance().GetLockStatus();
    }

    /*
    *
    *通过的时间
    *
    * */
    public long GetPassTime() {
        return MoJoyMailVerify.Instance().GetPassTime();
    }

    /*
    * 验证码有效时间
    * */
    public long GetVerifyCodeExpiryTime()
    {
        return MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime();
    }

    /*
    * 重发验证码间隔时间
    * */
    public int GetVerifyCodeResendTime() {
        return MoJoyMailVerify.Instance().GetVerifyCodeResendTime();
    }

    /*
    * 获取前缀
    * */
    public String GetVerifyPrefix() {
        return MoJoyMailVerify.Instance().GetVerifyPrefix();
    }

    /*
    * 当前是否已经绑定
    * */
    public boolean IsBind() {
        return MoJoyMailVerify.Instance().IsBind();
    }

    /*
    * 是否等待验证
    * */
    public boolean IsWaitToVerify() {
        return MoJoyMailVerify.Instance().IsWaitToVerify();
    }

    /*
    *
    * 当前是否等待中
    *
    * */
    public boolean IsWaitingStatus() {
        return MoJoyMailVerify.Instance().IsWaitingStatus();
    }

    /*
    *
    *请求邮箱通过
    *
    * */
    public int RequestMailPass() {
        return MoJoyMailVerify.Instance().RequestMailPass();
    }

    /*
    *
    * 请求邮箱通过验证
    * */
    public int RequestMailPassVerify(String verify) {
        return MoJoyMailVerify.Instance().RequestMailPassVerify(verify);
    }

    /*
    * 请求绑定状态
    * */
    public void RequestMailVerifyStatus() {
        MoJoyMailVerify.Instance().RequestMailVerifyStatus();
    }

    /*
    * 请求发送验证码
    * */
    public int RequestSendVerifyCode(String c) {
        // Return code 5 may close frame 127 and then signals doMoJoyEventBindFailLock; code 4
        // signals doMoJoyEventHasBinded. The value is returned to the caller whatever it is.
        int ret = MoJoyMailVerify.Instance().RequestSendVerifyCode(c);
        switch (ret) {
            case 5:
                // 关闭代码为 127 的当前消息
                if (AccountDialogManager.getInstance().hasPreviousFrames() && AccountDialogManager.getInstance().getCurrentFrameId() == 127) {
                    AccountDialogManager.getInstance().goBack();
                }

                if (Callback != null)
                    Callback.doMoJoyEventBindFailLock();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
                break;
            case 4:
                if (Callback != null)
                    Callback.doMoJoyEventHasBinded();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventHasBinded");
                break;
        }
        return ret;
    }

    /*
    * 请求验证
    * */
    public int RequestVerify(String code) {
        // Only return code 3 triggers doMoJoyEventVerifyCodeTimeout; callers still receive every
        // code.
        int ret = MoJoyMailVerify.Instance().RequestVerify(code);
        switch (ret) {
            case 3:
                if (Callback == null)
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
                else
                    Callback.doMoJoyEventVerifyCodeTimeout();
                break;
        }
        return ret;
    }

    /*
    *
    * 显示已绑定过的toast提示
    *
    * */
    public void ShowBoundToastMsg() {
        MoJoyMailVerify.Instance().ShowBoundToastMsg();
    }

    /*
    *
    * 显示锁定toast提示
    *
    * */
    public void ShowLockToastMsg() {
        MoJoyMailVerify.Instance().ShowLockToastMsg();
    }

    /*
    *
    * 发送一封测试邮件
    *
    * */
    public void TestServerMailContent() {
        MoJoyMailVerify.Instance().TestServerMailContent();
    }

    /**
     * Listener for this service. Unlike MailVerifyPlatform.MessageProcess, it has no pass-result
     * methods, because no pass-result message is handled here.
     */
    public interface MessageProcess {
        void doMoJoyEventBindSucceeded();

        void doMoJoyEventBindFailed(int statusCode);

        void doMoJoyEventVerifyCodeReady();

        void doMoJoyEventVerifyCodeTimeout();

        void doMoJoyEventMailAddressRepeat();

        void doMoJoyEventHasBinded();

        void doMoJoyEventBindFailLock();
    }
}
