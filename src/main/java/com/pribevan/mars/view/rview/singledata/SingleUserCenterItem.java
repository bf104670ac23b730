/*
 * Describes one user-center menu entry by its menu type and an optional right-side message, and
 * answers its title and linked state. Titles cover types 0 to 13 through string-resource keys.
 * Linked state is defined only for types 0, 10, 11 and 12, and every other type reports false. For
 * types 10 to 12, the login state decides whether a stored flag or verifier answers, or the
 * platform singleton for the logged-in case.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import app.data.PrefsDictionary;

public class SingleUserCenterItem {

    //使用者 選單類型
    public int menuType;

    //是否套用已連結狀態
    public boolean enableLinkedStatus = false;
    //右側會顯示的訊息
    public String sRightMsg;

    /**
     * Leaves sRightMsg null; enableLinkedStatus starts false in both constructors.
     */
    public SingleUserCenterItem(int menuType)
    {
        this.menuType = menuType;
    }

    public SingleUserCenterItem(int menuType , String sRightMsg)
    {
        this.menuType = menuType;
        this.sRightMsg = sRightMsg;
    }

    //是否已連結
    public boolean getLinkStatus()
    {
        // Each case returns from both of its branches, so no case falls through to the next.
        switch (menuType)
        {
            case 0://帳號綁定
                // True when LoginMgr reports the account bound to any platform.
                return LoginMgr.Instance().IsBindAnyPlatform();
            case 10://手機驗證
                // NOT_LOGIN means logged out; in that case the persisted
                // TelephoneVerifyStoreBindStatus flag answers, with false passed as its default.
                boolean isLogin = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                if(!isLogin){
                    return PrefsDictionary.getInstance().getBoolean("TelephoneVerifyStoreBindStatus",false);
                }
                else {
                    TelephoneVerifyPlatform verifyPlatform = TelephoneVerifyPlatform.Instance();
                    return verifyPlatform.IsBind();
                }

            case 11://郵件驗證

                boolean isLoginNow = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                // When logged out, the mail verifier singleton answers; when logged in, the mail
                // platform singleton answers.
                if(!isLoginNow){
                    MailVerify mailVerify = MailVerify.Instance();
                    return mailVerify.GetBindStatus();
                }
                else {
                    MailVerifyPlatform verifyPlatform = MailVerifyPlatform.Instance();
                    return  verifyPlatform.IsBind();
                }
            case 12://mojoy帳號

                boolean isLoginMoJoy = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                // When logged out, the MoJoy mail verifier answers; when logged in, the MoJoy
                // platform singleton answers.
                if(!isLoginMoJoy){
                    MoJoyMailVerify mailVerify = MoJoyMailVerify.Instance();
                    return mailVerify.GetBindStatus();
                }
                else {
                    MoJoyPlatform verifyPlatform = MoJoyPlatform.Instance();
                    return  verifyPlatform.IsBind();
                }

        }
        // Reached by every type without a case; for example, type 2 reports not linked.
        return false;
    }

    public String getMenuTitle()
    {
        String code;
        // Every type from 0 to 13 maps to a key; for example, type 6 resolves "privacyPolicy"
        // through UjTools, while type 14 or -1 returns an empty string without a lookup.
        switch (menuType)
        {
            case 0:
                code = "title_bind_account";
                break;
            case 1:
                code = "title_acc_profile";
                break;
            case 2:
                code = "title_news";
                break;
            case 3:
                code = "title_fan_page";
                break;
            case 4:
                code = "title_custom_service";
                break;
            case 5:
                code = "title_question_and_answer";
                break;
            case 6:
                code = "privacyPolicy";
                break;
            case 7:
                code = "provisiontext";
                break;
            case 8:
                code = "title_change_pwd";
                break;
            case 9:
                code = "main_changeaccount";
                break;
            case 10:
                code = "title_phone_vertify";
                break;
            case 11:
                code = "title_email_verify";
                break;
            case 12:
                code = "text_mojoyverify";
                break;
            case 13:
                code = "title_delete_acc";
                break;
            default:
                return "";
        }

        return UjTools.GetStringResource(code);
    }
}
