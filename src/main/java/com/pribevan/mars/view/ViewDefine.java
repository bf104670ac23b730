/*
 * Collects the view layer's identifiers as compile-time constants: integer frame IDs, surface and
 * board IDs, and string view keys, adding to what ViewDefineBase provides. Many frame IDs are
 * another constant plus one, with fixed literals placed in the gaps, so a value depends on the
 * chain it sits in, not on where it is declared. Being static final primitives and strings, these
 * values are inlined into classes that use them, so changing one needs those classes recompiled.
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.view.ViewDefineBase;

public class ViewDefine extends ViewDefineBase {

    /**
     * Frame IDs 1 to 4 are literals; the account frames below run from 101 to 129, with 1121 and
     * 999 outside that range.
     */
    public static final int FRAME_ID_MAIN = 1;
    public static final int FRAME_ID_LOGIN = 2;
    public static final int FRAME_ID_WEBVIEW_TEST = 3;
    public static final int FRAME_ID_UJ_WEB_BILLING = 4;



    /** 帳號創建 */
    public static final int FRAME_ID_MOBILEMAILACCOUNT_CREATE          = 101;
    /** 帳號登入 */
    public static final int FRAME_ID_MOBILEMAILACCOUNT_LOGIN           = FRAME_ID_MOBILEMAILACCOUNT_CREATE + 1;
    /** 忘記Mobile,Mail帳號密碼 */
    public static final int FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD      = FRAME_ID_MOBILEMAILACCOUNT_LOGIN + 1;
    /** 忘記Mobile,Mail帳號密碼WEBVIEW */
    public static final int FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD_WEBVIEW      = FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD + 1;
    /** 修改Mobile,Mail帳號密碼 */
    public static final int FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD = FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD_WEBVIEW + 1;
    /** 執行環境 */
    public static final int FRAME_ID_DEVLOGIN = 108;
    /** 影片登入 */
    public static final int FRAME_ID_MAINVIDEO = 107;
    /** 功能 */
    public static final int FRAME_ID_LOGIN_MAIN = 109;
    /** 功能 */
    public static final int FRAME_ID_LOGIN_SUCCESS = FRAME_ID_LOGIN_MAIN + 1;
    /** 其他 */

    public static final int  FRAME_ID_USER_CENTER = FRAME_ID_LOGIN_SUCCESS + 1;
    /**
     * Chained from LOGIN_MAIN 109: LOGIN_SUCCESS 110, USER_CENTER 111, this 112, then
     * CLEARINFO_ALERT 113 and LOGIN_INPUT 114; the earlier chain from MOBILEMAILACCOUNT_CREATE 101
     * ends at MODIFY_PASSWORD 105.
     */
    public static final int   FRAME_ID_LOGIN_BIND_FACEBOOK = FRAME_ID_USER_CENTER + 1;

    public static final int    FRAME_ID_LOGIN_CLEARINFO_ALERT = FRAME_ID_LOGIN_BIND_FACEBOOK + 1;
    public static final int FRAME_ID_LOGIN_INPUT = FRAME_ID_LOGIN_CLEARINFO_ALERT + 1;
    /**
     * README is 115; 106, 117 and 118 are used by no frame ID here, and MAINVIDEO 107 and DEVLOGIN
     * 108 are literals declared in reverse order.
     */
    public static final int FRAME_ID_README = FRAME_ID_LOGIN_INPUT + 1;
    /** 修改QuickAccout密碼 */
    public static final int  FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD = 119;
    /**
     * OPEN_URL is 119 + 1 = 120, then ACCOUNT_MANGEMENT 121 and ACCOUNT_BINDING 122; 116 goes to
     * LOGIN_CHANGE_ACCOUNT.
     */
    public static final int FRAME_ID_OPEN_URL =FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD + 1 ;
    public static final int FRAME_ID_LOGIN_CHANGE_ACCOUNT = 116 ;
    public static final int FRAME_ID_ACCOUNT_MANGEMENT = FRAME_ID_OPEN_URL + 1 ;
    public static final int FRAME_ID_ACCOUNT_BINDING = FRAME_ID_ACCOUNT_MANGEMENT + 1 ;
    /**
     * 1121 lies outside the 101 to 129 band used by the neighbouring frame IDs.
     */
    public static final int FRAME_ID_LOGIN_BIND_MAIL = 1121 ;
    /**
     * Fixed at 124, so SIWA_WEB_VIEW is 125 and TWITTER_LOGIN_WEB_VIEW 126.
     */
    public static final int FRAME_ID_FAN_PAGE = 124 ;
    public static final int FRAME_ID_SIWA_WEB_VIEW = FRAME_ID_FAN_PAGE + 1 ;

    /**
     * EMAIL_VERIFY 127 and MOJOY_EMAIL_VERIFY 128 chain from this, between the literals 123 and
     * 129, so an ID chained after MOJOY_EMAIL_VERIFY would equal GIFT_CODE; as declared, all frame
     * IDs here are distinct.
     */
    public static final int FRAME_ID_TWITTER_LOGIN_WEB_VIEW = FRAME_ID_SIWA_WEB_VIEW + 1;
    /** 中華地區, 取得 MOBILE VERIFY */
    public static final int FRAME_ID_MOBILE_PHONE_VERTIFY = 123;
    /** 中華地區, 取得 EMAIL VERIFY */
    public static final int FRAME_ID_EMAIL_VERIFY = FRAME_ID_TWITTER_LOGIN_WEB_VIEW + 1;
    /** 中華地區, 取得遊戲禮包 */
    public static final int FRAME_ID_GIFT_CODE = 129;
    /** MOJOY EMAIL VERITFY */
    public static final int FRAME_ID_MOJOY_EMAIL_VERIFY = FRAME_ID_EMAIL_VERIFY + 1;

    public static final int FRAME_ID_VERIFY_CODE_VIEW = 999;



    /**
     * SURFACE_ID_TOP, BORD_ID_TEST_1 and FRAME_ID_MAIN are all 1, so IDs of different kinds cannot
     * be told apart by value alone.
     */
    public static final int SURFACE_ID_TOP = 1;
    public static final int BORD_ID_TEST_1 = 1;
    public static final int BORD_ID_TEST_2 = 2;

    /**
     * View keys are plain strings, mostly prefixed login_ or view_, and the constant name does not
     * always match, e.g. VIEW_MAIN is view_login_main.
     */
    public static final String VIEW_LOGIN_MAIN = "login_main";
    public static final String VIEW_LOGIN_CLEARINFO_ALERT = "login_clearinfo_alert";
    public static final String VIEW_WEBVIEW_FULLSCREEN = "view_webview_fullscreen";

    public static final String VIEW_WEBVIEW_FULLSCREEN_NO_TITLE = "view_webview_fullscreen_notitle";
    public static final String VIEW_WEBVIEW_NO_TITLE = "view_webview_notitle";
    public static final String VIEW_WAIT_DIALOG = "uj_wait_dialog";
    public static final String VIEW_WEBVIEW_EMBEDDED = "view_webview_embedded";

    public static final String VIEW_MAIN = "view_login_main";
    public static final String VIEW_LOGIN_QUICK = "login_quick";
    public static final String VIEW_USER_CENTER = "view_user_center";

    // login
    public static final String VIEW_LOGIN_INPUT = "login_input";
    public static final String VIEW_LOGIN_SUCCESS = "login_success";
    public static final String VIEW_USER_CENTER_MENU_ITEM = "view_user_center_menu_item";

    // email
    public static final String VIEW_MAILACCOUNT_LOGIN = "login_input_email_login";
    public static final String VIEW_MAILACCOUNT_CREATE = "login_input_email_create";
    public static final String VIEW_MAILACCOUNT_MODIFYPASSWORD = "login_input_email_modifypassword";
    public static final String VIEW_MAILACCOUNT_FORGOT = "login_input_email_forgot";
    public static final String VIEW_MAILACCOUNT_FORGOTPASSWORD = "login_email_forgotpassword";

    public static final String VIEW_EMAIL_VERIFY = "view_email_verify";
    //v2
    public static final String VIEW_MAIN_V2 ="view_login_main_v2";
    public static final String VIEW_MOJOY_EMAIL_VERIFY = "view_mojoy_email_verify";

    public static final String VIEW_LOGIN_MAIN_MENU_ITEM_V2 = "view_login_main_menu_item_v2";

    public static final String VIEW_CHANGE_PWD = "view_change_pwd";
    // quickaccount
    public static final String VIEW_QUICKOUNT_MODIFYPASSWORD = "login_input_quick_modifypassword";

    public static final String VIEW_LOGIN_MAIN_MENU_ITEM  = "view_login_main_menu_item";

    public static final String VIEW_ACCOUNT_MANAGEMENT = "view_account_management";

    public static final String VIEW_ACCOUNT_BINDING = "view_account_binding";
    public static final String VIEW_ACCOUNT_BINDING_V2 = "view_account_binding_v2";
    public static final String VIEW_ACCOUNT_BINDING_MENU_ITEM = "view_account_binding_menu_item";

    public static final String VIEW_LOGIN_BIND_MAIL = "login_bind_mail";
    public static final String VIEW_LOGIN_BIND_FACEBOOK = "login_bind_facebook";
    public static final String VIEW_FANPAGE = "view_fanpage";
    public static final String VIEW_README_ASK = "readme_ask";
    /**
     * Holds the same string as VIEW_README_ASK, so the two constants are interchangeable.
     */
    public static final String VIEW_README = "readme_ask";
    public static final String VIEW_ACCOUNT_INFO = "view_account_info";

    public static final String VIEW_MATERIAL_ITEM = "view_material_item";
    // login
    public static final String VIEW_RECONFIRM_AGREEMENT = "view_reconfirm_agreement";

    public static final String VIEW_ACCOUNT_LOGIN = "view_account_login";
    public static final String VIEW_ACCOUNT_BINDING_MENU_ITEM_V2 = "view_account_binding_menu_item_v2";
    public static final String VIEW_LOGIN_CHANGE_ACCOUNT = "login_change_account";

    public static final String VIEW_FANPAGE_MENU_ITEM = "view_fanpage_menu_item";

    public static final String VIEW_VERIFY_CODE = "view_verify_code";
    public static final String VIEW_MOBILE_PHONE_VERIFY = "view_mobile_phone_verify";
    public static final String VIEW_README_ASK_INLINE = "readme_ask_inline";
    public static final String VIEW_GIFT_CODE = "view_gift_code";

    ///// 差異版本 /////
    public static final String COMPANY_TW = "uj";
    /**
     * COMPANY_TW and COMPANY_HK are distinct short codes, so comparing against either tells the
     * two variants apart.
     */
    public static final String COMPANY_HK = "up";
}
