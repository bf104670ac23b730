package com.pribevan.mars.bridge;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

/**
 * Entry points of the bridges.
 */
public class BridgeController {

    /**
     * Select photo platform
     *
     * @return  A new instance of SelectPhotoBridge
     */
    public static SelectPhotoBridge SelectPhotoInstance(){
        // A new bridge per call; it holds no state and delegates to SelectPhoto.getInstance().
        return new SelectPhotoBridge();
    }

    /**
     * 推播
     *
     * @return  The instance of NotificationBridge
     */
    public static NotificationBridge NotificationInstance(){
        return NotificationBridge.getInstance();
    }

    /**
     * 網路狀態
     *
     * @return  The instance of NetworkStateBridge
     */
    public static NetworkStateBridge NetworkStateInstance(){
        return NetworkStateBridge.getInstance();
    }

    /**
     * 發送郵件驗證碼
     *
     * @return  The instance of MailVerify
     */
    public static MailVerify MailVerifyInstance()
    {
        // Returns the shared MailVerify instance instead of wrapping it.
        return MailVerify.Instance();
    }

    /**
     * 刪除/恢復帳號
     */
    public static DeleteAccountBridge DeleteAccountInstance()
    {
        return DeleteAccountBridge.getInstance();
    }

    /**
     * 發送手機驗證碼
     *
     * @return  The instance of TelephoneVerify
     */
    public static TelephoneVerify TelephoneVerifyInstance(){
        return TelephoneVerify.Instance();
    }

    /**
     * 手機號碼登入
     *
     * @return  The instance of TelephoneLogin
     */
    public static TelephoneLogin TelephoneLoginPlatformInstance(){
        return TelephoneLogin.Instance();
    }

    /**
     * MoJoy 郵件驗證
     *
     * @return  The instance of MoJoyMailVerify
     */
    public static MoJoyMailVerify MoJoyMailVerifyInstance()
    {
        return MoJoyMailVerify.Instance();
    }

    /**
     * 禮包碼
     * @return 禮包碼物件
     */
    public static MarsGiftCodeBridge GiftCodeInstance()
    {
        return MarsGiftCodeBridge.getInstance();
    }
}
