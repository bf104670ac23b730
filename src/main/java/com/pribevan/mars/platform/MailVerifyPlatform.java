/*
 * Connects an external mail-binding service to a UI listener in two directions. The constructor
 * registers four string message ids with reflected handler methods. Each handler parses an integer
 * status from the first parameter and turns it into a success or failure call on the static
 * Callback. The public API methods forward to MailVerify.Instance(). RequestSendVerifyCode and
 * RequestVerify also turn selected return codes into Callback events. Callback is state shared by
 * every instance: when it is unset, each event is replaced by an error log, so it should be
 * assigned before any request is sent.
 */
package com.pribevan.mars.platform;

import app.ui.AccountDialogManager;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

/**
 * Uses itself as the type argument of MarsMessageProcess, matching the V_Self override that
 * returns this.
 */
public class MailVerifyPlatform extends MarsMessageProcess<MailVerifyPlatform> {
    private static MailVerifyPlatform instance;
    /**
     * Single listener shared by every instance. Each dispatch point checks it for null and logs an
     * error instead of calling it.
     */
    public static MessageProcess Callback;
    /**
     * Message ids that the constructor pairs with handlers; each one also appears in its handler's
     * MarsMessageProcessTag annotation.
     */
    public static final String MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static final String MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static final String MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";
    public static final String MAIL_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "4";

    /**
     * Of these constants, the handlers compare only against 0 and STATUS_MAIL_REPEAT (2). Bind and
     * pass results pass any nonzero code to the failure callback unchanged.
     */
    public static final int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;        //请求发送验证码失败
    public static final int STATUS_MAIL_REPEAT = 2;                               //邮箱重复
    public static final int STATUS_REQUEST_BOUND = 3;                            //已绑定
    public static final int STATUS_REQUEST_LOCK = 4;                                //锁定
    public static final int STATUS_REQUEST_ENTITY_CREATE_FAIL = 5;     //实体创建失败
    public static final int STATUS_REQUEST_VERIFY_FAIL = 6;                    //验证验证码失败
    public static final int STATUS_REQUEST_LOCK_FOREVER = 7;

    public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;        //请求验证码成功
    public static long _tmpTime = 0;

    /**
     * Passes "14" to the base constructor, then looks up each handler by name and String[]
     * signature. If a handler is renamed or its parameters change, getDeclaredMethod throws, the
     * stack trace is logged, and every registration after that one is skipped.
     */
    public MailVerifyPlatform() {
        super("14");
        try {
            AddMessageProcess(MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getDeclaredMethod("MsgProcessSendMailVerifyStatus", new Class[]{String[].class}));
            AddMessageProcess(MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessBindResult", new Class[]{String[].class}));
            AddMessageProcess(MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessSendVerifyCodeResult", new Class[]{String[].class}));
            AddMessageProcess(MAIL_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getDeclaredMethod("MsgProcessRequestPassResult", new Class[]{String[].class}));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    @MarsMessageProcessTag(MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG)
    private void MsgProcessSendMailVerifyStatus(String[] parm) {
    }

    @MarsMessageProcessTag(MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG)
    private void MsgProcessBindResult(String[] parm) {
        // parm[0] must hold a decimal integer; an empty array or non-numeric text throws out of
        // the handler. Example: "0" calls doEventBindSucceeded, while "6" calls
        // doEventBindFailed(6).
        int code = Integer.valueOf(parm[0]).intValue();
        if (code == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            if (MailVerifyPlatform.Callback != null)
                MailVerifyPlatform.Callback.doEventBindSucceeded();
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
        } else {
            if (MailVerifyPlatform.Callback != null)
                MailVerifyPlatform.Callback.doEventBindFailed(code);
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindFailed");
        }
    }

    @MarsMessageProcessTag(MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG)
    private void MsgProcessSendVerifyCodeResult(String[] parm) {
        final int i = Integer.valueOf(parm[0]).intValue();
        // Only 0 and 2 lead to a callback; any other status, for example 1, is dropped without a
        // log entry.
        switch (i) {
            case STATUS_REQUEST_VERIFY_CODE_SUCCESS:
                if (MailVerifyPlatform.Callback != null)
                    MailVerifyPlatform.Callback.doEventVerifyCodeReady();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");

                break;
            case STATUS_MAIL_REPEAT:
                if (MailVerifyPlatform.Callback != null)
                    MailVerifyPlatform.Callback.doEventMailAddressRepeat();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventTelephoneNumberRepeat");
                break;
        }
    }

    @MarsMessageProcessTag(MAIL_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG)
    private void MsgProcessRequestPassResult(String[] parm) {
        // Parsed the same way as the bind result: "0" reports success, and any other value, such
        // as "4", becomes doEventRequestPassFailed(4).
        int code = Integer.parseInt(parm[0]);
        if (code == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            if (MailVerifyPlatform.Callback != null)
                MailVerifyPlatform.Callback.doEventRequestPassSucceeded();
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventRequestPassSucceeded");
        } else {
            if (MailVerifyPlatform.Callback != null)
                MailVerifyPlatform.Callback.doEventRequestPassFailed(code);
            else
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventRequestPassFailed");
        }
    }

    /**
     * Creates the shared instance on the first call, so the handler registration in the
     * constructor runs at that moment.
     */
    public static MailVerifyPlatform Instance() {
        if (MailVerifyPlatform.instance == null)
            MailVerifyPlatform.instance = new MailVerifyPlatform();
        return MailVerifyPlatform.instance;
    }

    @Override
    protected MailVerifyPlatform V_Self() {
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
        // This and the following query methods return the MailVerify singleton's values directly,
        // with no caching or conversion here.
        return MailVerify.Instance().GetAccountVerifyLockStatus();
    }

    /*
    *
    * 获取剩余可操作次数
    * */
    public int GetBindCodeRemainingCount()
    {
        return MailVerify.Instance().GetBindCodeRemainingCount();
    }

    /*
    *
    * 获取绑定过程失败历史次数
    * */
    public int GetBindFailCount() {
        return MailVerify.Instance().GetBindFailCount();
    }

    /*
    *
    * 获取绑定失败总历史次数
    * */
    public int GetBindFailHistory() {
        return MailVerify.Instance().GetBindFailHistory();
    }

    /*
    *
    * 取得绑定失败时的时间
    * */
    public long GetBindFailTime() {
        return MailVerify.Instance().GetBindFailTime();
    }

    /*
    * 获取绑定的邮箱
    * */
    public String GetBindMail() {
        return MailVerify.Instance().GetBindMail();
    }

    /*
    *
    * 当天是否锁定状态
    * */
    public boolean GetDailyLockStatus() {
        return MailVerify.Instance().GetDailyLockStatus();
    }

    /*
    *
    * 获取锁定状态
    * */
    public boolean GetLockStatus()
    {
        return MailVerify.Instance().GetLockStatus();
    }

    /*
    *
    *通过的时间
    *
    * */
    public long GetPassTime() {
        return MailVerify.Instance().GetPassTime();
    }

    /*
    * 验证码有效时间
    * */
    public long GetVerifyCodeExpiryTime()
    {
        return MailVerify.Instance().GetVerifyCodeExpiryTime();
    }

    /*
    * 重发验证码间隔时间
    * */
    public int GetVerifyCodeResendTime() {
        return MailVerify.Instance().GetVerifyCodeResendTime();
    }

    /*
    * 获取前缀
    * */
    public String GetVerifyPrefix() {
        return MailVerify.Instance().GetVerifyPrefix();
    }

    /*
    * 当前是否已经绑定
    * */
    public boolean IsBind() {
        return MailVerify.Instance().IsBind();
    }

    /*
    * 是否等待验证
    * */
    public boolean IsWaitToVerify() {
        return MailVerify.Instance().IsWaitToVerify();
    }

    /*
    *
    * 当前是否等待中
    *
    * */
    public boolean IsWaitingStatus() {
        return MailVerify.Instance().IsWaitingStatus();
    }

    /*
    *
    *请求邮箱通过
    *
    * */
    public int RequestMailPass() {
        return MailVerify.Instance().RequestMailPass();
    }

    /*
    *
    * 请求邮箱通过验证
    * */
    public int RequestMailPassVerify(String verify) {
        return MailVerify.Instance().RequestMailPassVerify(verify);
    }

    /*
    * 请求绑定状态
    * */
    public void RequestMailVerifyStatus() {
        MailVerify.Instance().RequestMailVerifyStatus();
    }

    /*
    * 请求发送验证码
    * */
    public int RequestSendVerifyCode(String c) {
        // On return code 5, a frame 127 on top of the dialog stack is closed first, and then
        // doEventBindFailLock fires. On code 4, doEventHasBinded fires. Every code, including
        // those two, is still returned to the caller.
        int ret = MailVerify.Instance().RequestSendVerifyCode(c);
        switch (ret) {
            case 5:
                // 关闭代码为 127 的当前消息
                if(AccountDialogManager.getInstance().hasPreviousFrames() && AccountDialogManager.getInstance().getCurrentFrameId() == 127) {
                    AccountDialogManager.getInstance().goBack();
                }

                if (MailVerifyPlatform.Callback != null)
                    MailVerifyPlatform.Callback.doEventBindFailLock();
                else
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
                break;
            case 4:
                if (MailVerifyPlatform.Callback != null)
                    MailVerifyPlatform.Callback.doEventHasBinded();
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
        // Only return code 3 raises doEventVerifyCodeTimeout. The code is returned in all cases,
        // so callers must handle other values themselves.
        int ret = MailVerify.Instance().RequestVerify(code);
        switch (ret) {
            case 3:
                if (MailVerifyPlatform.Callback == null)
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
                else
                    MailVerifyPlatform.Callback.doEventVerifyCodeTimeout();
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
        MailVerify.Instance().ShowBoundToastMsg();
    }

    /*
    *
    * 显示锁定toast提示
    *
    * */
    public void ShowLockToastMsg() {
        MailVerify.Instance().ShowLockToastMsg();
    }

    /*
    *
    * 发送一封测试邮件
    *
    * */
    public void TestServerMailContent() {
        MailVerify.Instance().TestServerMailContent();
    }

    /**
     * Listener contract stored in Callback. The two failure methods receive the parsed status code
     * exactly as it arrived in the message.
     */
    public interface MessageProcess {
        void doEventBindSucceeded();

        void doEventBindFailed(int statusCode);

        void doEventVerifyCodeReady();

        void doEventVerifyCodeTimeout();

        void doEventMailAddressRepeat();

        void doEventRequestPassFailed(int statusCode);

        void doEventRequestPassSucceeded();

        void doEventHasBinded();

        void doEventBindFailLock();
    }
}
