/*
 * Describes one settings-menu row by an integer type fixed at construction, and derives its start
 * icon, title and end icon from that type. Start icon and title cover types 0 to 5, 8 to 11 and
 * 13; any other type, including 6, 7 and 12, gets an empty string. The end icon is the default
 * name unless endIconImage is false. Types 10 to 12 instead query a bind status, with the login
 * state choosing which singleton is asked.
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

public class SingleMaterialItem {
    /**
     * Set once by the constructor; every lookup below switches on it.
     */
    private final int itemType;
    private final String defaultIconName = "butn_25_00";
    private final String subtitle = "";
    private final String hint = "";
    /**
     * True by default; only setEndIconImage changes it, and types 10, 11 and 12 ignore it.
     */
    private boolean endIconImage = true; //是否顯示圖標

    public SingleMaterialItem(int type) {
        itemType = type;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Example: type 3 returns "butn_25_12", while type 6 matches no case and returns an empty
     * string.
     */
    public String getStartIconName() {
        switch (itemType)
        {
            case 0:
                return "butn_16_01";
            case 1:
                return "butn_16_02";
            case 2:
                return "butn_16_04";
            case 3:
                return "butn_25_12";
            case 4:
                return "butn_16_05";
            case 5:
                return "butn_16_09";
            case 8:
                return "butn_16_06";
            case 9:
                return "butn_16_03";
            case 10:
                return "butn_16_07";
            case 11:
                return "butn_25_20";
            case 13:
                return "butn_25_23";
        }

        return "";
    }

    public String getTitleName() {
        switch (itemType)
        {
            case 0:
                // Each title is fetched through UjTools by key on every call; unmatched types
                // return an empty string without a lookup.
                return UjTools.GetStringResource("title_bind_account");
            case 1:
                return UjTools.GetStringResource("title_acc_profile");
            case 2:
                return UjTools.GetStringResource("title_news");
            case 3:
                return UjTools.GetStringResource("title_fan_page");
            case 4:
                return UjTools.GetStringResource("title_custom_service");
            case 5:
                return UjTools.GetStringResource("title_question_and_answer");
            case 8:
                return UjTools.GetStringResource("title_change_pwd");
            case 9:
                return UjTools.GetStringResource("main_changeaccount");
            case 10:
                return UjTools.GetStringResource("title_phone_vertify");
            case 11:
                return UjTools.GetStringResource("title_email_verify");
            case 13:
                return UjTools.GetStringResource("title_delete_acc");
        }

        return "";
    }

    /**
     * The bind-status lookups in cases 10, 11 and 12 have their results discarded; these cases
     * always return "", and every other type returns defaultIconName unless the end icon is disabled.
     */
    public String isShowEndIconImage() {
        switch (itemType)
        {
            case 10://手機驗證
                // Any login state other than NOT_LOGIN counts as logged in. When logged out, the
                // stored TelephoneVerifyStoreBindStatus flag is read with false as its default;
                // otherwise the telephone platform singleton is asked.
                boolean isLogin = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                if(!isLogin){
                    PrefsDictionary.getInstance().getBoolean("TelephoneVerifyStoreBindStatus",false);
                }
                else {
                    TelephoneVerifyPlatform verifyPlatform = TelephoneVerifyPlatform.Instance();
                    verifyPlatform.IsBind();
                }

                return "";
            case 11://郵件驗證
                // When logged out, the mail verifier singleton is asked; when logged in, the mail
                // platform singleton is asked.
                boolean isLoginNow = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                if(!isLoginNow){
                    MailVerify mailVerify = MailVerify.Instance();
                    mailVerify.GetBindStatus();
                }
                else {
                    MailVerifyPlatform verifyPlatform = MailVerifyPlatform.Instance();
                    verifyPlatform.IsBind();
                }

                return "";
            case 12://mojoy帳號

                // Type 12 uses the same split, between the MoJoy mail verifier and the MoJoy
                // platform singleton.
                boolean isLoginMoJoy = !LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
                if(!isLoginMoJoy){
                    MoJoyMailVerify mailVerify = MoJoyMailVerify.Instance();
                    mailVerify.GetBindStatus();
                }
                else {
                    MoJoyPlatform verifyPlatform = MoJoyPlatform.Instance();
                    verifyPlatform.IsBind();
                }
                return "";
        }

        // Example: new SingleMaterialItem(2) returns "butn_25_00"; after setEndIconImage(false) it
        // returns an empty string.
        return endIconImage ? defaultIconName : "";
    }

    /**
     * Takes effect on the next isShowEndIconImage call for types outside 10 to 12.
     */
    public void setEndIconImage(boolean b){
        endIconImage = b;
    }
}
