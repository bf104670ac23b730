/*
 * Maps integer command ids to factories that build the client's network request objects, and holds
 * the shared wire constants: JSON keys, command ids, choice values and status codes. The
 * constructor adds some ids to the inherited loginFreeCmds set and registers one bound supplier
 * per id in the handlers map. createTask(int) looks up that supplier. The supplier is a private
 * instance method that hands a static factory and a string-resource key to buildRequest, which
 * creates the object, casts it to NetTaskHandler and shows progress text when the key is
 * non-empty. Command 999 skips the map and is built only by createTask(int,int), which also takes
 * an action argument.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpAgentBase;

import app.login.reply.AccountLoginFacebook;
import app.login.reply.AccountLoginSimple;
import app.login.reply.AccountLoginSocial;
import app.account.api.VerifyCodeRequest;
import app.login.reply.HashedAccountLogin;
import app.account.api.AccountLoginRequest;
import app.account.api.OneClickLoginRequest;
import app.account.api.AccountInfoApi;
import app.account.api.MailLoginApi;
import app.account.api.MailSendApi;
import app.account.api.MailPasswordApi;
import app.account.api.PasswordModifyApi;
import app.account.api.RestoreAccountRequest;
import app.account.api.BindPlatformApi;
import app.account.api.MobileMailRegisterRequest;
import app.account.api.ResetAccountRequest;
import app.account.api.UnbindPlatformApi;
import app.account.api.PhoneVerifyApi;
import app.account.api.AccountLoginApi;

import app.onestore.OneStoreRequestAllProductId;
import app.onestore.OneStoreRequestUjOrderList;
import app.onestore.OneStoreVerifyOrder;
import app.onestore.OneStoreCreateOrder;

import app.request.CharacterNameRequest;
import app.request.DesignPurchaseRequest;
import app.request.ServerCountRequest;
import app.request.EcoinRequest;

import app.protocol.SetCharacter;

import app.telephone.request.AreaCodeRequest;
import app.telephone.request.VerifyCodeCheckRequest;
import app.telephone.request.SmsServerTestRequest;
import app.telephone.request.StartBindRequest;
import app.telephone.request.VerifyCodeResendRequest;
import app.telephone.request.StatusQueryRequest;
import app.telephone.request.PassVerifyCodeRequest;

import mail.verify.request.MailStatusRequest;
import mail.verify.request.MailBindVerifyRequest;
import mail.verify.request.MailVerifyCodeRequest;
import mail.verify.request.MailPassVerifyRequest;
import mail.verify.request.MailVerifyCodeSendRequest;
import mail.verify.request.MailServerTestRequest;

import mail.request.BindMailRequest;

import app.giftcode.GiftCountRequest;
import app.giftcode.GiftCodeRedeemRequest;

import app.billing.BillingSetupRequest;
import app.billing.ItemPurchaseRequest;
import app.billing.OrderStateQueryRequest;
import app.billing.OrderCountRequest;
import app.billing.OrderVerifyRequest;
import app.billing.WebBillingInitRequest;
import app.billing.PurchaseOrderRequest;
import app.billing.WebBillingTokenRequest;
import app.billing.BillingVerifyPurchaseTokenRequest;

import itri.action.ItriAuthenticationAction;
import itri.action.ItriUserTokenAction;

import mars.action.DataUploadAction;
import mars.action.AskUserRuleStatusAction;
import mars.action.PgsTokenAction;
import mars.action.ConfirmAgreementAction;
import mars.action.SetNicknameAction;
import mars.action.ClientSettingAction;
import mars.action.SessionKeyAction;
import mars.action.ErrorLogAction;

import app.net.task.NetTaskHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Builds a fresh NetTaskHandler for a command id. Each id maps to a factory registered once in
 * the constructor. An id with no factory, or a factory that throws, yields null.
 */
public class MarsNetworkAgent extends HttpAgentBase {
    /**
     * NO_REPLACE, CHOICE_OLD_ACCOUNT and CHOICE_NOW_ACCOUNT take the values 0, 1 and 2, the same
     * numbers as BIND_NO_REPLACE, BIND_OLD_ACCOUNT and BIND_NEW_ACCOUNT below, so a value from one
     * set equals its counterpart in the other. NONE is -1, outside that 0..2 range.
     */
    public static final int NO_REPLACE = 0;
    public static final int CHOICE_OLD_ACCOUNT = 1;
    public static final int CHOICE_NOW_ACCOUNT = 2;
    public static final int NONE = -1;

    /**
     * Four consecutive values 0..3. They reuse numbers from the other choice groups here, so a
     * plain int holding one of them cannot be told apart by value from, for example, a BIND_
     * value.
     */
    public static final int SNS_LOGIN = 0;
    public static final int SNS_BIND = 1;
    public static final int SNS_UNBIND = 2;
    public static final int SNS_LOGIN_EXIST_ACCOUNT = 3;

    /**
     * Numbered 0, 1, 2 exactly like the NO_REPLACE and CHOICE_ set above.
     */
    public static final int BIND_NO_REPLACE = 0;
    public static final int BIND_OLD_ACCOUNT = 1;
    public static final int BIND_NEW_ACCOUNT = 2;


    //JSON key start
    public static final String JDKEY_CMD = "cmd";
    /**
     * Each JDKEY_ value is a distinct plain string, so no two constants name the same JSON field.
     * JSON names are case-sensitive, so a value must be changed only together with whatever reads
     * or writes it.
     */
    public static final String JDKEY_DATA = "data";
    public static final String JDKEY_REPLY = "reply";
    public static final String JDKEY_ERROR = "error";
    public static final String JDKEY_STATUS = "status";

    public static final String JDKEY_SESSION = "session";
    /**
     * Several constant names differ from their values, so search for keys by value as well as by
     * name: JDKEY_PASSKEYS holds keys, JDKEY_GMCMD holds cmdstr, JDKEY_USERIP holds ip and
     * JDKEY_DEBUG_REQ_COUNTER holds drc.
     */
    public static final String JDKEY_PASSKEYS = "keys";
    public static final String JDKEY_PLUGIN_TYPE = "plugin_type";
    /**
     * cmds and count are two separate keys. JDKEY_BATCH_CMD_COUNT is the word count as a key name,
     * not a number.
     */
    public static final String JDKEY_BATCH_CMD_LIST = "cmds";
    public static final String JDKEY_BATCH_CMD_COUNT = "count";
    public static final String JDKEY_PASSWORD = "password";
    /**
     * JDKEY_PASSWORD and JDKEY_UJPASSWORD are different keys. JDKEY_NEWPASSWORD pairs with the
     * second as newujpassword, and the mobile-mail account has its own three password and account
     * keys further down.
     */
    public static final String JDKEY_UJPASSWORD = "ujpassword";
    public static final String JDKEY_PLAYER_ID = "playerid";
    public static final String JDKEY_SETTING_VERSION = "setting_version";
    public static final String JDKEY_PROFPHP = "profphp";
    public static final String JDKEY_BUNDLE_VERSION = "bundle_version";
    public static final String JDKEY_MARS_VERSION = "mars_version";
    public static final String JDKEY_BUNDLE_NAME = "bundle_name";
    public static final String JDKEY_OS = "os";
    public static final String JDKEY_GMCMD = "cmdstr";
    /**
     * bigQuery, SVRCB, serverId and characterId break the lowercase pattern of the other keys.
     * Keep their exact casing, because JSON matching is case-sensitive.
     */
    public static final String JDKEY_BIGQ = "bigQuery";
    public static final String JDKEY_UJACCOUNT = "ujaccount";
    public static final String JDKEY_DEBUG_REQ_COUNTER = "drc";
    public static final String JDKEY_SVRCB = "SVRCB";
    public static final String JDKEY_SERVER_ID = "serverId";
    public static final String JDKEY_CHARACTER_ID = "characterId";
    public static final String JDKEY_USERIP = "ip";
    public static final String JDKEY_MOBILEMAILACCOUNT = "mobilemailaccount";
    public static final String JDKEY_MOBILEMAILPASSWORD = "mobilemailpassword";
    public static final String JDKEY_NEW_MOBILEMAILPASSWORD = "newmobilemailpassword";
    public static final String JDKEY_NEWPASSWORD = "newujpassword";
    //JSON key end


    public static final String PSOTEN = "e";
    /**
     * Both values are single letters, unlike the JDKEY_ keys above. POSTJS holds p, and PSOTEN,
     * spelled as declared, holds e.
     */
    public static final String POSTJS = "p";

    /**
     * The platform values start at 1, so 0 matches neither OS_ANDROID nor OS_IOS.
     */
    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;


    /**
     * Command ids serve as keys of the handlers map and as entries of loginFreeCmds. They are not
     * contiguous and not declared in numeric order: 83..85 come before 80..82, and 112 sits before
     * 122 and 123, with 113 after them. Check every group before picking a new value, because
     * registerHandler keeps the first supplier for an id and only logs the second one.
     */
    public static final int PROTOCOL_REQUEST_SETTINGS = 0;
    public static final int PROTOCOL_LOGIN_QUICKLOGIN = 1;
    public static final int PROTOCOL_LOGIN_ONECLICK = 2;
    public static final int PROTOCOL_LOGIN_ONECLICK_V2 = 3;
    public static final int PROTOCOL_LOGIN_PLAYERID = 4;
    public static final int PROTOCOL_LOGIN_PLATFORM = 5;
    public static final int PROTOCOL_SEND_LOGTOSERVER = 6;
    public static final int PROTOCOL_REQUEST_BINDPLATFORM = 7;
    public static final int PROTOCOL_LOGIN_PLATFORMV2 = 8;
    /**
     * The constructor registers no supplier for 9, 10, 11, 13 or 17, so createTask(int) returns
     * null for each of them.
     */
    public static final int PROTOCOL_LOGIN_SESSION = 9;
    public static final int PROTOCOL_REQUEST_UJORDER = 10;
    public static final int PROTOCOL_REQUEST_BILLING_VERIFY = 11;
    public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 12;
    public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;
    public static final int PROTOCOL_MODIFY_PLAYERID_PASSWORD = 14;
    public static final int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15;
    public static final int PROTOCOL_NICKNAME_SET = 16;

    public static final int PROTOCOL_REQUEST_SUBSCRIPTION_VERIFY = 17;

    public static final int PROTOCOL_REQUEST_UNBINDPLATFORM = 18;

    public static final int PROTOCOL_LOGIN_EXIST_PLATFORM = 19;

    /**
     * 25..29 are the telephone steps. 30 builds SessionKeyAction instead, and 83 and 84 also go to
     * telephone builders while 85 and 80..82 go to mail builders, so the numeric blocks do not
     * follow the feature grouping.
     */
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25;
    public static final int PROTOCOL_REQUEST_START_TELEPHONE_BIND = 26;
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_BIND = 27;
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS = 28;
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS = 29;
    public static final int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE = 83;
    public static final int PROTOCOL_REQUEST_TELEPHONE_SMS_DATA = 84;
    public static final int PROTOCOL_REQUEST_MAIL_CONTENT_DATA = 85;
    public static final int PROTOCOL_REQUEST_MAIL_VERIFY_STATUS = 80;
    public static final int PROTOCOL_REQUEST_SEND_MAIL_BIND = 81;
    public static final int PROTOCOL_REQUEST_DO_MAIL_BIND = 82;
    /**
     * 112..114 are built from classes in the mail.request package, while 80..82, 85 and 122..123
     * use mail.verify.request classes.
     */
    public static final int PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS = 112;
    public static final int PROTOCOL_REQUEST_MAIL_PASS =122;
    public static final int PROTOCOL_REQUEST_MAIL_PASS_VERIFY = 123;
    public static final int PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND = 113;
    public static final int PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND = 114;





    /**
     * 37 and 38 are both registered. 38 shows the VerifyOrder progress key and 37 shows none.
     */
    public static final int PROTOCOL_GPP_CHECK_ORDER_INFO = 37;
    public static final int PROTOCOL_GPP_CLAIM_ORDER = 38;

    public static final int PROTOCOL_ASK_USER_RULE_OUTER = 39;
    public static final int PROTOCOL_ASK_USER_RULE_INNER = 40;

    public static final int PROTOCOL_GET_GOODS_LIST = 70;

    /**
     * 34..36 are registered and are all in loginFreeCmds. None of the three passes a progress key
     * to buildRequest.
     */
    public static final int PROTOCOL_TL_CHECK_IS_ROBOT = 34;
    public static final int PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE = 35;
    public static final int PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN = 36;

    public static final int PROTOCOL_LOGIN_MOBILEMAILACCOUNT = 101;
    public static final int PROTOCOL_REQUEST_MOBILEMAILACCOUNT = 102;
    public static final int PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 103;
    public static final int PROTOCOL_FORGOT_MOBILEMAILACCOUNT = 104;

    // Onestore
    public static final int PROTOCOL_ONESTORE_CREATE_ORDER = 41;
    /**
     * 41..44 all have suppliers. Only 41 (RequestUJOrder) and 42 (VerifyOrder) show progress text.
     */
    public static final int PROTOCOL_ONESTORE_VERIFY_ORDER = 42;
    public static final int PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST = 43;
    public static final int PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID = 44;



    //Player Billing
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY = 50;
    /**
     * 50, 51 and 56 are marked deprecated and get no supplier, so createTask(int) returns null for
     * them. 52 and 53 in this group are registered.
     */
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_CONSUME = 51;
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY_PURCHASE_TOKEN = 52;
    public static final int PROTOCOL_BILLING_CLIENT_CREATE = 53;
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE = 56;

    //IOS StoreKit
    public static final int PROTOCOL_STOREKIT_VERIFY = 60;
    /**
     * None of 60..64 is registered in the constructor, so createTask(int) returns null for every
     * one of them.
     */
    public static final int PROTOCOL_STOREKIT_CONSUME = 61;
    public static final int PROTOCOL_STOREKIT_PRODUCT_ID = 62;
    public static final int PROTOCOL_STOREKIT_CREATE = 63;
    public static final int PROTOCOL_STOREKIT_GET_ORDER_LIST = 64;

    //Erolabs
    public static final int PROTOCOL_EROLABS_REQUEST_PURCHASE = 115;
    /**
     * 115..118 are all registered, each with its own factory. Only 115 passes a progress key
     * (Waiting).
     */
    public static final int PROTOCOL_EROLABS_REQUEST_ORDER_LIST = 116;
    public static final int PROTOCOL_EROLABS_UPDATE_ECOIN = 117;
    public static final int PROTOCOL_EROLABS_CONFIRM_ORDER = 118;

    /**
     * 119 is both registered and in loginFreeCmds, unlike 111, which is only registered.
     */
    public static final int PROTOCOL_REGRET_RESET_ACCOUNT = 119;


    /**
     * 75 and 76 both build their requests without a progress key.
     */
    public static final int PROTOCOL_GIFT_CODE_REDEEM = 75;
    public static final int PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST = 76;
    /**
     * 999 is not in the handler map. createTask(int) returns null for it, and only
     * createTask(int,int) builds a request for it.
     */
    public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;
    /**
     * 111, 110 and 105 are all registered. Of the three, only 110 is also login-free.
     */
    public static final int PROTOCOL_RESET_ACCOUNT = 111;
    public static final int PROTOCOL_SYNC_PGS_DATA = 110;
    public static final int PROTOCOL_CREATE_BILLING_ORDER = 105;

    /**
     * 121 and 15 both have suppliers. Only 15 passes a progress key, ujwebbillingCreate.
     */
    public static final int PROTOCOL_UJ_PLATFORM_INIT_WEB_BILLING = 121;

    /**
     * 120 builds a SetCharacter request with no progress text.
     */
    public static final int PROTOCOL_SET_CHARACTER = 120;

    /**
     * 124 is in loginFreeCmds and 125 is not. Both build without progress text.
     */
    public static final int PROTOCOL_ITRI_REQUEST_USERTOKEN_ACTION = 124;
    public static final int PROTOCOL_ITRI_AUTHENTICATE_ACTION = 125;


    /**
     * Status codes fall into value ranges: 0..7, then 190, 10001, 36001.., 41001.., 42001..,
     * 61001.., 67001.. and 71001... Within the ranges, declaration order is not numeric. A
     * repeated value would still compile and would make two names compare equal, so search the
     * whole class for a value before adding it.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_GET_PASSWORD_ENTITY_FAIL = 1;
    public static final int STATUS_CHECK_PASSWORD_FAIL = 2;
    public static final int STATUS_BLOCKED_TEMPORARILY = 3;
    public static final int STATUS_PARAM_ERROR = 4;
    public static final int STATUS_AUTH_FAIL = 5;
    public static final int STATUS_ACCOUNT_IS_LOCKED = 6;
    public static final int STATUS_ACCOUNT_IS_RESET = 7;

    /* Bind Platform */
    public static final int STATUS_INPUT_BIND_PARAMS_ERROR = 36001;
    /**
     * 36001..36011 form one block of contiguous values with no gaps.
     */
    public static final int STATUS_PARAM_BIND_COUNT_ERROR = 36002;
    public static final int STATUS_ALREADY_BIND = 36003;
    public static final int STATUS_UNKNOWN_BIND_OPTION = 36004;
    public static final int STATUS_CREATE_PLAYER_ENTITY_FAIL = 36005;
    public static final int STATUS_EXECUTE_FUNCTION_FAIL = 36006;
    public static final int STATUS_ALREADY_BIND_OTHER = 36007;
    public static final int STATUS_UNBIND_ACCOUNT_NOT_MATCH = 36008;
    public static final int STATUS_UNBIND_UID_NOT_MATCH = 36009;
    public static final int STATUS_NOT_BIND = 36010;
    public static final int STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS = 36011;


    /**
     * 10001 is the only value in its range.
     */
    public static final int STATUS_PLATFORM_NOT_SUPPORT = 10001;

    public static final int STATUS_INPUT_PARAMS_ERROR = 41001;
    public static final int STATUS_PARAM_COUNT_ERROR = 41002;
    public static final int STATUS_GET_ACCOUNT_ID_FAIL = 41003;
    public static final int STATUS_GET_PLATFORM_MGR_EXCEPTION = 41004;
    public static final int STATUS_GET_UNKNOWN_EXCEPTION = 41005;
    public static final int STATUS_GET_NETWORK_ERROR = 41006;
    public static final int STATUS_GET_NET_RESPONSE_ERROR = 41007;
    public static final int STATUS_GET_SERVICE_ERROR = 41008;
    public static final int STATUS_PLAYER_NOT_LOGIN = 41009;
    public static final int STATUS_TOO_MANY_REQUEST = 41010; // too many request in limit time
    public static final int STATUS_METHOD_NOT_SUPPORT = 41011;

    /**
     * 42002 is declared before 42001. The three values together cover 42001..42003.
     */
    public static final int STATUS_REGRET_RESET_TIMEOUT = 42002;
    public static final int STATUS_ACCOUNT_NOT_RESET = 42001;
    public static final int STATUS_REGRET_PLAYERID_IS_EMPTY = 42003;

    public static final int STATUS_CHECK_SIGNATURE_FAIL = 67017;

    /**
     * The 67xxx values are spread over several blocks out of order. 67017 is declared before
     * 67001, 67052 sits among the gift-code values, 67044 and 67045 come after 67051, and 67036 is
     * the last constant in the class.
     */
    public static final int STATUS_UNKNOWN_ACTION = 67001;
    public static final int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL = 67002;

    public static final int STATUS_GET_ITEM_INFO_FAIL = 67003;
    public static final int STATUS_UNKNOWN_PLATFORM = 67004;
    public static final int STATUS_CREATE_UJ_ORDER_FAIL = 67005;
    public static final int STATUS_ORDER_ALREADY_EXISTS = 67006;
    public static final int STATUS_CREATE_ENTITY_FAIL = 67007;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL = 67008;
    public static final int STATUS_ORDER_NOT_FOUND = 67009;
    public static final int STATUS_GET_ENTITY_FAIL = 67010;
    public static final int STATUS_PRODUCT_ID_NOT_MATCH = 67011;
    public static final int STATUS_BUYER_PLAYER_ID_NOT_MATCH = 67012;
    public static final int STATUS_UPDATE_UJ_ORDER_FAIL = 67013;
    public static final int STATUS_OFFER_PRODUCT_FAIL = 67014;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL = 67015;
    public static final int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL = 67016;


    public static final int STATUS_ALREADY_OFFER_PRODUCT = 67018;
    public static final int STATUS_UJ_ORDER_ID_IS_EMPTY = 67019;
    public static final int STATUS_LOAD_ORDER_LIST_FAIL = 67020;
    public static final int STATUS_GET_ALL_PRODUCT_ID_FAIL = 67021;
    public static final int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;
    public static final int STATUS_CHARACTER_NOT_EXIST = 67023;

    public static final int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL = 67024;
    public static final int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL = 67025;
    public static final int STATUS_MISS_SOME_CHARACTER_DATA = 67026;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL = 67027;
    public static final int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL = 67028;
    public static final int STATUS_SUBSCRIPTION_ALREADY_EXISTS = 67029;
    public static final int STATUS_PAY_PRODUCT_ID_IS_EMPTY = 67030;
    public static final int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND = 67031;
    public static final int STATUS_PLAYER_ID_IS_EMPTY = 67032;

    public static final int STATUS_COME_FROM_BAN_COUNTRY = 67033;
    public static final int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED = 67034;
    public static final int STATUS_INVALID_ITEM = 67035;

    public static final int STATUS_COME_FROM_BAN_IP = 67037;

    public static final int  STATUS_SERVER_FORCE_CONSUME = 67038;

    public static final int STATUS_GET_ITEM_ID_FAIL = 67040;

    public static final int STATUS_CREATE_HANDLE_LOST_GOLD_EVENT = 67041;

    public static final int STATUS_LOST_BILLING_SERVICE_CONNECTION = 67046;
    public static final int STATUS_TP_ACCOUNT_IS_NOT_LOGIN = 67047;

    public static final int STATUS_GET_PARAMS_FOR_CHECK_ORDER_INFO = 67048;
    public static final int STATUS_CONSUME_ORDER_FAILED = 67049;
    public static final int STATUS_ORDER_IS_NOT_VERIFIED_BY_UJ_PLATFORM = 67050;
    public static final int STATUS_ORDER_CANCELED = 67051;

    public static final int STATUS_THIRD_WEB_API_NO_RESPONSE = 67044;
    public static final int STATUS_THIRD_WEB_API_ERROR_RESPONSE = 67045;


    /**
     * 190 lies far below every other non-trivial range here and collides with none of them.
     */
    public static final int STATUS_FACEBOOK_NOT_AUTH = 190;


    /**
     * 71001..71004 are contiguous.
     */
    public static final int STATUS_PASSWORD_FORMAT_INVALID = 71001;
    public static final int STATUS_PASSWORD_NOT_MATCH = 71002;
    public static final int STATUS_PASSWORD_IS_EMPTY = 71003;
    public static final int STATUS_PLAYER_ID_NOT_EXISTS = 71004;


    /**
     * The 61xxx values are scattered over several blocks out of order. 61016 and 61019..61025 have
     * no constant.
     */
    public static final int STATUS_GIFT_CODE_WRONG_SERVER = 61017;
    public static final int STATUS_GIFT_CODE_EXPIRED = 61013;
    public static final int STATUS_EXCHANGE_GIFT_CODE_COOL_DOWN = 61007;

    public static final int STATUS_GIFT_CODE_LOT_IS_EXISTS = 61002;
    public static final int STATUS_GIFT_CODE_IS_EXISTS = 61003;
    public static final int STATUS_GIFT_CODE_USED = 61004;
    public static final int STATUS_GIFT_CODE_FORMAT_IS_NOT_CORRECT = 61006;

    public static final int STATUS_UNKNOWN_GIFT_CODE_TYPE = 61001;
    public static final int STATUS_GIFT_CODE_CHAR_REACHED_ENTER_TIME = 61005;

    /**
     * 67052 is declared among the gift-code constants but belongs to the 67xxx range.
     */
    public static final int STATUS_AWAITING_PAYMENT = 67052;

    public static final int STATUS_GIFT_CODE_RECEIVED = 61011;
    public static final int STATUS_GIFT_CODE_NOT_ENABLED = 61010;
    public static final int STATUS_GIFT_CODE_NOT_FOUND = 61009;
    public static final int STATUS_GIFT_CODE_LOT_NOT_FOUND = 61008;
    public static final int STATUS_GIFT_CODE_EXCEEDED_AVAILABLE_COUNT = 61015;
    public static final int STATUS_GIFT_CODE_NOT_ELIGIBLE = 61014;
    public static final int STATUS_GIFT_CODE_INVALID_INPUT_PARAMS = 61012;
    public static final int STATUS_GIFT_CODE_DUPLICATE = 61018;
    public static final int STATUS_GIFT_CODE_REDEEM_FUNCTION_LOCKED = 61026;

    /**
     * 67039 and then 67036 close the list, both out of numeric order.
     */
    public static final int STATUS_BILLING_NOT_READY = 67039;

    public static final int STATUS_ALREADY_IN_BILLING_LIST= 67036;

    /**
     * Raw map from an autoboxed Integer command id to a Supplier that returns a NetTaskHandler.
     * It is filled only by the private registerHandler, which is called only from the constructor,
     * so after construction it is only read.
     */
    private final Map handlers = new HashMap();

    /**
     * host goes only to HttpAgentBase. The handlers map is empty until the registrations below
     * finish, so createTask(int) gives correct results only after this constructor has run to its
     * end.
     */
    public MarsNetworkAgent(String host) {
        super(host);

        // loginFreeCmds is inherited from HttpAgentBase. Being in this set is independent of
        // having a handler: some registered ids are not added here (for example 103 and 125). 84
        // is added here and also registered below.
        loginFreeCmds.add(PROTOCOL_LOGIN_QUICKLOGIN);
        loginFreeCmds.add(PROTOCOL_LOGIN_ONECLICK);
        loginFreeCmds.add(PROTOCOL_LOGIN_ONECLICK_V2);
        loginFreeCmds.add(PROTOCOL_LOGIN_PLAYERID);
        loginFreeCmds.add(PROTOCOL_LOGIN_PLATFORM);
        loginFreeCmds.add(PROTOCOL_LOGIN_PLATFORMV2);
        loginFreeCmds.add(PROTOCOL_LOGIN_EXIST_PLATFORM);
        loginFreeCmds.add(PROTOCOL_ASK_USER_RULE_OUTER);
        loginFreeCmds.add(PROTOCOL_ASK_USER_RULE_INNER);

        // Three of the four mobile-mail ids are added. 103 is registered below but stays out of
        // this set.
        loginFreeCmds.add(PROTOCOL_LOGIN_MOBILEMAILACCOUNT);
        loginFreeCmds.add(PROTOCOL_REQUEST_MOBILEMAILACCOUNT);
        loginFreeCmds.add(PROTOCOL_FORGOT_MOBILEMAILACCOUNT);

        // 0 is added here and registered below, so the settings request is both login-free and
        // buildable.
        loginFreeCmds.add(PROTOCOL_REQUEST_SETTINGS);
        loginFreeCmds.add(PROTOCOL_TL_CHECK_IS_ROBOT);
        loginFreeCmds.add(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE);
        loginFreeCmds.add(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN);

        loginFreeCmds.add(PROTOCOL_SYNC_PGS_DATA);
        loginFreeCmds.add(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA);
        loginFreeCmds.add(PROTOCOL_REGRET_RESET_ACCOUNT);

        // This is the last addition: loginFreeCmds receives 20 distinct ids in total from this
        // constructor.
        loginFreeCmds.add(PROTOCOL_ITRI_REQUEST_USERTOKEN_ACTION);

        // Registration order only matters for duplicate ids, where the first one wins. Each
        // supplier is a bound method on this instance, so every createTask call builds a new
        // request object.
        registerHandler(PROTOCOL_REQUEST_SETTINGS, this::requestSettings);
        // The login ids are 1..5, 8 and 19. 1 shows NowLogining, 2..4 show GetingUserData, and 5,
        // 8 and 19 show Authing.
        registerHandler(PROTOCOL_LOGIN_QUICKLOGIN, this::loginQuickLogin);
        registerHandler(PROTOCOL_LOGIN_ONECLICK, this::loginOneClick);
        registerHandler(PROTOCOL_LOGIN_ONECLICK_V2, this::loginOneClickV2);
        registerHandler(PROTOCOL_LOGIN_PLAYERID, this::loginPlayerId);
        registerHandler(PROTOCOL_LOGIN_PLATFORM, this::loginPlatform);
        registerHandler(PROTOCOL_LOGIN_PLATFORMV2, this::loginPlatformV2);
        registerHandler(PROTOCOL_LOGIN_EXIST_PLATFORM, this::loginExistPlatform);

        // 39 and 40 build agreement actions, and both show NowLoading.
        registerHandler(PROTOCOL_ASK_USER_RULE_OUTER, this::askUserRuleOuter);
        registerHandler(PROTOCOL_ASK_USER_RULE_INNER, this::askUserRuleInner);

        // 101 and 102 show NowLogining, while 103 and 104 show NowLoading.
        registerHandler(PROTOCOL_LOGIN_MOBILEMAILACCOUNT, this::loginMobileMailAccount);
        registerHandler(PROTOCOL_REQUEST_MOBILEMAILACCOUNT, this::requestMobileMailAccount);
        registerHandler(PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD, this::modifyMobileMailAccountPassword);
        registerHandler(PROTOCOL_FORGOT_MOBILEMAILACCOUNT, this::forgotMobileMailAccount);

        registerHandler(PROTOCOL_TL_CHECK_IS_ROBOT, this::checkIsRobot);
        registerHandler(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE, this::verifyAndSendMessage);
        registerHandler(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN, this::verifyMessageLogin);

        // 7 and 18 show Authing and 14 shows PasswordModifying. 111 and 119 show NowLoading, while
        // 16 and 110 show nothing.
        registerHandler(PROTOCOL_REQUEST_BINDPLATFORM, this::requestBindPlatform);
        registerHandler(PROTOCOL_REQUEST_UNBINDPLATFORM, this::unbindPlatform);
        registerHandler(PROTOCOL_MODIFY_PLAYERID_PASSWORD, this::modifyPlayerIdPassword);
        registerHandler(PROTOCOL_NICKNAME_SET, this::nicknameSet);
        registerHandler(PROTOCOL_SYNC_PGS_DATA, this::syncPgsData);
        registerHandler(PROTOCOL_RESET_ACCOUNT, this::resetAccount);
        registerHandler(PROTOCOL_REGRET_RESET_ACCOUNT, this::regretResetAccount);

        // 12 builds OrderCountRequest and 70 builds BillingSetupRequest, so the supplier names
        // here do not tell which class is built; read the factory each one passes to buildRequest.
        registerHandler(PROTOCOL_REQUEST_UJ_ORDER_LIST, this::requestUjOrderList);
        registerHandler(PROTOCOL_CREATE_BILLING_ORDER, this::billingOrder);
        registerHandler(PROTOCOL_BILLING_CLIENT_VERIFY_PURCHASE_TOKEN, this::billingVerifyPurchaseToken);
        registerHandler(PROTOCOL_BILLING_CLIENT_CREATE, this::billingClientCreate);
        registerHandler(PROTOCOL_GET_GOODS_LIST, this::getGoodsList);


        // 37 builds OrderStateQueryRequest and 38 builds OrderVerifyRequest.
        registerHandler(PROTOCOL_GPP_CHECK_ORDER_INFO, this::gppCheckOrder);
        registerHandler(PROTOCOL_GPP_CLAIM_ORDER, this::gppClaimOrder);

        //Onestore
        registerHandler(PROTOCOL_ONESTORE_CREATE_ORDER, this::onestoreCreateOrder);
        // 41 uses createRequestUjOrderHandler, which returns OneStoreCreateOrder. 42..44 each have
        // a factory of their own.
        registerHandler(PROTOCOL_ONESTORE_VERIFY_ORDER, this::onestoreVerifyOrder);
        registerHandler(PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST, this::onestoreOrderList);
        registerHandler(PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID, this::onestoreProductId);

        //Erolabs
        registerHandler(PROTOCOL_EROLABS_REQUEST_PURCHASE, this::erolabsPurchase);
        // 115..118 build DesignPurchaseRequest, ServerCountRequest, EcoinRequest and
        // CharacterNameRequest, in that order.
        registerHandler(PROTOCOL_EROLABS_REQUEST_ORDER_LIST, this::erolabsOrderList);
        registerHandler(PROTOCOL_EROLABS_UPDATE_ECOIN, this::erolabsUpdateEcoin);
        registerHandler(PROTOCOL_EROLABS_CONFIRM_ORDER, this::erolabsConfirmOrder);


        //UJ Web Billing
        registerHandler(PROTOCOL_UJ_PLATFORM_INIT_WEB_BILLING, this::ujWebBillingInit);
        // 121 builds WebBillingInitRequest and 15 builds WebBillingTokenRequest.
        registerHandler(PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET, this::webBillingTokenGet);

        // Telephone ids 25..29, 83 and 84 are registered together here. 84 is the only one of them
        // in loginFreeCmds.
        registerHandler(PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS, this::telephoneVerifyStatus);
        registerHandler(PROTOCOL_REQUEST_START_TELEPHONE_BIND, this::startTelephoneBind);
        registerHandler(PROTOCOL_REQUEST_DO_TELEPHONE_BIND, this::telephoneBind);
        registerHandler(PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS, this::telephoneVerifyPass);
        registerHandler(PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS, this::telephoneVerifyPassOk);
        registerHandler(PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE, this::telephoneVerifyAreaCode);
        registerHandler(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA, this::telephoneSmsData);

        // 85, 80..82, 122 and 123 all build classes from mail.verify.request.
        registerHandler(PROTOCOL_REQUEST_MAIL_CONTENT_DATA, this::mailContentData);
        registerHandler(PROTOCOL_REQUEST_MAIL_VERIFY_STATUS, this::mailVerifyStatus);
        registerHandler(PROTOCOL_REQUEST_SEND_MAIL_BIND, this::sendMailBind);
        registerHandler(PROTOCOL_REQUEST_DO_MAIL_BIND, this::doMailBind);
        registerHandler(PROTOCOL_REQUEST_MAIL_PASS,this::mailPass);
        registerHandler(PROTOCOL_REQUEST_MAIL_PASS_VERIFY, this::mailPassVerify);

        // These three build classes from mail.request. Two of them are written fully qualified to
        // get past the imported simple names.
        registerHandler(PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS, this::queryStatus);
        registerHandler(PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND, this::sendMojoyMailBind);
        registerHandler(PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND, this::doMojoyMailBind);

        // 30 builds SessionKeyAction without progress text.
        registerHandler(PROTOCOL_REQUEST_UPLOAD_SESSION_KEY, this::uploadSessionKey);

        // 75 is built by createBillingClientCreateHandler, which returns a GiftCodeRedeemRequest.
        // 53 uses the separately named createUjBillingClientCreateHandler.
        registerHandler(PROTOCOL_GIFT_CODE_REDEEM, this::giftCodeRedeem);
        registerHandler(PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST, this::giftCodeCheckGiftList);

        registerHandler(PROTOCOL_SET_CHARACTER, this::setCharacter);

        // 6 builds ErrorLogAction without progress text.
        registerHandler(PROTOCOL_SEND_LOGTOSERVER, this::sendLogToServer);

        // 124 builds ItriUserTokenAction and 125 builds ItriAuthenticationAction.
        registerHandler(PROTOCOL_ITRI_REQUEST_USERTOKEN_ACTION, this::itriRequestUserToken);
        registerHandler(PROTOCOL_ITRI_AUTHENTICATE_ACTION, this::itriAuthenticate);
    }


    /**
     * The empty key makes buildRequest skip showProgress, so the StatusQueryRequest is returned
     * without progress text.
     */
    private NetTaskHandler telephoneVerifyStatus() {
        return buildRequest(MarsNetworkAgent::createTelephoneVerifyStatusHandler, "");
    }

    /**
     * Every static factory here takes no arguments and passes the same constant 1002 to its
     * constructor. The return type is Object so the method reference fits the raw Supplier, and
     * buildRequest does the cast.
     */
    private static Object createTelephoneVerifyStatusHandler() {
        return new StatusQueryRequest(1002);
    }
    private NetTaskHandler startTelephoneBind() {
        // NowLoading is a string-resource key. buildRequest resolves it with
        // UjTools.GetStringResource and passes the result to showProgress on the new
        // StartBindRequest.
        return buildRequest(MarsNetworkAgent::createStartTelephoneBindHandler, "NowLoading");
    }

    private static Object createStartTelephoneBindHandler() {
        return new StartBindRequest(1002);
    }

    private NetTaskHandler telephoneBind() {
        // Authing follows the same progress path: resolved, then shown on the new
        // VerifyCodeCheckRequest.
        return buildRequest(MarsNetworkAgent::createTelephoneBindHandler, "Authing");
    }

    private static Object createTelephoneBindHandler() {
        return new VerifyCodeCheckRequest(1002);
    }

    private NetTaskHandler telephoneVerifyPass() {
        // Command 28 builds VerifyCodeResendRequest with no progress text.
        return buildRequest(MarsNetworkAgent::createTelephoneVerifyPassHandler, "");
    }

    private static Object createTelephoneVerifyPassHandler() {
        return new VerifyCodeResendRequest(1002);
    }

    private NetTaskHandler telephoneVerifyPassOk() {
        // Command 29 builds PassVerifyCodeRequest with no progress text.
        return buildRequest(MarsNetworkAgent::createTelephoneVerifyPassOkHandler, "");
    }

    private static Object createTelephoneVerifyPassOkHandler() {
        return new PassVerifyCodeRequest(1002);
    }

    private NetTaskHandler uploadSessionKey() {
        return buildRequest(MarsNetworkAgent::createUploadSessionKeyHandler, "");
    }

    private static Object createUploadSessionKeyHandler() {
        return new SessionKeyAction(1002);
    }

    /**
     * One-line form of the same pattern. Command 83 builds AreaCodeRequest and shows NowLoading.
     */
    private NetTaskHandler telephoneVerifyAreaCode() {return buildRequest(MarsNetworkAgent::createTelephoneVerifyAreaCodeHandler, "NowLoading");}

    private static Object createTelephoneVerifyAreaCodeHandler() {
        return new AreaCodeRequest(1002);
    }

    /**
     * Command 84 builds SmsServerTestRequest with NowLoading. It is also login-free.
     */
    private NetTaskHandler telephoneSmsData() {return buildRequest(MarsNetworkAgent::createTelephoneSmsDataHandler,"NowLoading");}

    private static Object createTelephoneSmsDataHandler() {
        return new SmsServerTestRequest(1002);
    }

    /**
     * Command 85 builds MailServerTestRequest from mail.verify.request.
     */
    private NetTaskHandler mailContentData() {return buildRequest(MarsNetworkAgent::createMailContentDataHandler, "NowLoading");}

    private static Object createMailContentDataHandler() {
        return new MailServerTestRequest(1002);
    }

    private NetTaskHandler mailVerifyStatus() {
        return buildRequest(MarsNetworkAgent::createMailVerifyStatusHandler, "");
    }

    private static Object createMailVerifyStatusHandler() {
        return new MailStatusRequest(1002);
    }

    /**
     * Command 81 builds MailVerifyCodeSendRequest and shows NowLoading.
     */
    private NetTaskHandler sendMailBind() {return buildRequest(MarsNetworkAgent::createSendMailBindHandler, "NowLoading");}

    private static Object createSendMailBindHandler() {
        return new MailVerifyCodeSendRequest(1002);
    }

    /**
     * Command 82 builds MailBindVerifyRequest and shows Authing.
     */
    private NetTaskHandler doMailBind() {return buildRequest(MarsNetworkAgent::createDoMailBindHandler, "Authing");}

    private static Object createDoMailBindHandler() {
        return new MailBindVerifyRequest(1002);
    }

    private NetTaskHandler mailPass() {
        // Command 122 goes through createMailVerifyCodeHandler, which returns
        // MailVerifyCodeRequest.
        return buildRequest(MarsNetworkAgent::createMailVerifyCodeHandler, "NowLoading");
    }

    private static Object createMailVerifyCodeHandler() {
        return new MailVerifyCodeRequest(1002);
    }

    private NetTaskHandler mailPassVerify() {
        return buildRequest(MarsNetworkAgent::createMailPassVerifyHandler, "Authing");
    }

    private static Object createMailPassVerifyHandler() {
        return new MailPassVerifyRequest(1002);
    }

    /**
     * Command 112 builds mail.request.MailStatusRequest, not the imported mail.verify.request
     * class that createMailVerifyStatusHandler uses.
     */
    private NetTaskHandler queryStatus() {
        return buildRequest(MarsNetworkAgent::createStatusQueryHandler, "");
    }

    private static Object createStatusQueryHandler() {
        // Written fully qualified because the import binds the simple name MailStatusRequest to
        // mail.verify.request.
        return new mail.request.MailStatusRequest(1002);
    }

    private NetTaskHandler sendMojoyMailBind() {return buildRequest(MarsNetworkAgent::createSendMojoyMailBindHandler, "NowLoading");}

    private static Object createSendMojoyMailBindHandler() {
        // Written fully qualified because the import binds the simple name VerifyCodeRequest to
        // app.account.api, which createCheckRobotHandler uses.
        return new mail.request.VerifyCodeRequest(1002);
    }

    private NetTaskHandler doMojoyMailBind() {return buildRequest(MarsNetworkAgent::createDoMojoyMailBindHandler, "Authing");}

    private static Object createDoMojoyMailBindHandler() {
        // Command 114 builds BindMailRequest through the import of mail.request.BindMailRequest.
        return new BindMailRequest(1002);
    }

    private NetTaskHandler giftCodeRedeem() {
        // Command 75. The factory's name says billing, but it returns a GiftCodeRedeemRequest.
        return buildRequest(MarsNetworkAgent::createBillingClientCreateHandler, "");
    }

    private static Object createBillingClientCreateHandler() {
        return new GiftCodeRedeemRequest(1002);
    }

    private NetTaskHandler giftCodeCheckGiftList() {
        // Command 76 builds GiftCountRequest without progress text.
        return buildRequest(MarsNetworkAgent::createGiftCodeCheckHandler, "");
    }

    private static Object createGiftCodeCheckHandler() {
        return new GiftCountRequest(1002);
    }

    private NetTaskHandler setCharacter() {
        return buildRequest(MarsNetworkAgent::createSetCharacterHandler, "");
    }

    private static Object createSetCharacterHandler() {
        return new SetCharacter(1002);
    }

    private NetTaskHandler requestSettings() {
        return buildRequest(MarsNetworkAgent::createRequestSettingsHandler, "");
    }

    private static Object createRequestSettingsHandler() {
        return new ClientSettingAction(1002);
    }

    private NetTaskHandler loginQuickLogin() {
        // Command 1 builds HashedAccountLogin and shows NowLogining.
        return buildRequest(MarsNetworkAgent::createLoginQuickLoginHandler, "NowLogining");
    }

    private static Object createLoginQuickLoginHandler() {
        return new HashedAccountLogin(1002);
    }

    private NetTaskHandler loginOneClick() {
        // Commands 2, 3 and 4 all show GetingUserData, with different request classes.
        return buildRequest(MarsNetworkAgent::createLoginOneClickHandler, "GetingUserData");
    }

    private static Object createLoginOneClickHandler() {
        return new AccountLoginRequest(1002);
    }

    private NetTaskHandler loginOneClickV2() {
        return buildRequest(MarsNetworkAgent::createLoginOneClickV2Handler, "GetingUserData");
    }

    private static Object createLoginOneClickV2Handler() {
        return new OneClickLoginRequest(1002);
    }

    private NetTaskHandler loginPlayerId() {
        return buildRequest(MarsNetworkAgent::createLoginPlayerIdHandler, "GetingUserData");
    }

    private static Object createLoginPlayerIdHandler() {
        return new AccountInfoApi(1002);
    }

    private NetTaskHandler requestMobileMailAccount() {
        // Command 102 builds MobileMailRegisterRequest and shows NowLogining.
        return buildRequest(MarsNetworkAgent::createRequestMobileMailHandler, "NowLogining");
    }

    private static Object createRequestMobileMailHandler() {
        return new MobileMailRegisterRequest(1002);
    }

    private NetTaskHandler modifyMobileMailAccountPassword() {
        return buildRequest(MarsNetworkAgent::createModifyMailPasswordHandler, "NowLoading");
    }

    private static Object createModifyMailPasswordHandler() {
        return new MailPasswordApi(1002);
    }

    private NetTaskHandler forgotMobileMailAccount() {
        return buildRequest(MarsNetworkAgent::createForgotMobileMailHandler, "NowLoading");
    }

    private static Object createForgotMobileMailHandler() {
        return new MailSendApi(1002);
    }

    private NetTaskHandler loginMobileMailAccount() {
        // Command 101 builds MailLoginApi and shows NowLogining.
        return buildRequest(MarsNetworkAgent::createMobileLoginMailHandler, "NowLogining");
    }

    private static Object createMobileLoginMailHandler() {
        return new MailLoginApi(1002);
    }

    private NetTaskHandler checkIsRobot() {
        return buildRequest(MarsNetworkAgent::createCheckRobotHandler, "");
    }

    private static Object createCheckRobotHandler() {
        // Resolves to app.account.api.VerifyCodeRequest through the import, not the mail.request
        // class used for 113.
        return new VerifyCodeRequest(1002);
    }

    private NetTaskHandler verifyAndSendMessage() {
        return buildRequest(MarsNetworkAgent::createVerifyAndSendMessageHandler, "");
    }

    private static Object createVerifyAndSendMessageHandler() {
        // Command 35 builds PhoneVerifyApi with no progress text.
        return new PhoneVerifyApi(1002);
    }

    private NetTaskHandler verifyMessageLogin() {
        return buildRequest(MarsNetworkAgent::createVerifyMessageLoginHandler, "");
    }

    private static Object createVerifyMessageLoginHandler() {
        // Command 36 builds AccountLoginApi with no progress text.
        return new AccountLoginApi(1002);
    }

    private NetTaskHandler loginPlatform() {
        // Commands 5, 8 and 19 all show Authing and build three different login reply classes.
        return buildRequest(MarsNetworkAgent::createLoginPlatformHandler, "Authing");
    }

    private static Object createLoginPlatformHandler() {
        return new AccountLoginSimple(1002);
    }

    private NetTaskHandler loginPlatformV2() {
        return buildRequest(MarsNetworkAgent::createLoginPlatformV2Handler, "Authing");
    }

    private static Object createLoginPlatformV2Handler() {
        return new AccountLoginSocial(1002);
    }

    private NetTaskHandler loginExistPlatform() {
        return buildRequest(MarsNetworkAgent::createLoginExistPlatformHandler, "Authing");
    }

    private static Object createLoginExistPlatformHandler() {
        return new AccountLoginFacebook(1002);
    }

    private NetTaskHandler askUserRuleOuter() {
        return buildRequest(MarsNetworkAgent::createAskUserRuleOuterHandler, "NowLoading");
    }

    private static Object createAskUserRuleOuterHandler() {
        return new ConfirmAgreementAction(1002);
    }

    private NetTaskHandler askUserRuleInner() {
        return buildRequest(MarsNetworkAgent::createAskUserRuleInnerHandler, "NowLoading");
    }

    private static Object createAskUserRuleInnerHandler() {
        return new AskUserRuleStatusAction(1002);
    }

    private NetTaskHandler requestBindPlatform() {
        return buildRequest(MarsNetworkAgent::createRequestBindPlatformHandler, "Authing");
    }

    private static Object createRequestBindPlatformHandler() {
        return new BindPlatformApi(1002);
    }

    private NetTaskHandler unbindPlatform() {
        return buildRequest(MarsNetworkAgent::createUnbindPlatformHandler, "Authing");
    }

    private static Object createUnbindPlatformHandler() {
        return new UnbindPlatformApi(1002);
    }

    private NetTaskHandler modifyPlayerIdPassword() {
        // PasswordModifying is used only here, as the progress key for command 14.
        return buildRequest(MarsNetworkAgent::createModifyPlayerIdPasswordHandler, "PasswordModifying");
    }

    private static Object createModifyPlayerIdPasswordHandler() {
        return new PasswordModifyApi(1002);
    }

    private NetTaskHandler nicknameSet() {
        return buildRequest(MarsNetworkAgent::createNicknameSetHandler, "");
    }

    private static Object createNicknameSetHandler() {
        return new SetNicknameAction(1002);
    }

    /**
     * The sync command (110) is built by createPgsTokenHandler, which is declared further down
     * next to createTask(int,int).
     */
    private NetTaskHandler syncPgsData() {
        return buildRequest(MarsNetworkAgent::createPgsTokenHandler, "");
    }

    private NetTaskHandler resetAccount() {
        return buildRequest(MarsNetworkAgent::createResetAccountHandler, "NowLoading");
    }

    private static Object createResetAccountHandler() {
        return new ResetAccountRequest(1002);
    }

    private NetTaskHandler regretResetAccount() {
        // Command 119 builds RestoreAccountRequest, and 111 above builds ResetAccountRequest. Both
        // show NowLoading.
        return buildRequest(MarsNetworkAgent::createRegretResetHandler, "NowLoading");
    }

    private static Object createRegretResetHandler() {
        return new RestoreAccountRequest(1002);
    }

    private NetTaskHandler itriRequestUserToken() {
        return buildRequest(MarsNetworkAgent::createItriRequestUserTokenHandler, "");
    }

    private static Object createItriRequestUserTokenHandler() {
        return new ItriUserTokenAction(1002);
    }

    private NetTaskHandler itriAuthenticate() {
        return buildRequest(MarsNetworkAgent::createItriAuthenticateHandler, "");
    }

    private static Object createItriAuthenticateHandler() {
        return new ItriAuthenticationAction(1002);
    }

    private NetTaskHandler requestUjOrderList() {
        return buildRequest(MarsNetworkAgent::createRequestUjOrderListHandler, "");
    }

    private static Object createRequestUjOrderListHandler() {
        return new OrderCountRequest(1002);
    }

    private NetTaskHandler billingOrder() {
        // Command 105 builds PurchaseOrderRequest with no progress text.
        return buildRequest(MarsNetworkAgent::createBillingOrderHandler, "");
    }

    private static Object createBillingOrderHandler() {
        return new PurchaseOrderRequest(1002);
    }

    private NetTaskHandler billingVerifyPurchaseToken() {
        // Command 52 builds BillingVerifyPurchaseTokenRequest and shows VerifyOrder.
        return buildRequest(MarsNetworkAgent::createBillingVerifyPurchaseTokenHandler, "VerifyOrder");
    }

    private static Object createBillingVerifyPurchaseTokenHandler() {
        return new BillingVerifyPurchaseTokenRequest(1002);
    }

    private NetTaskHandler billingClientCreate() {
        // Command 53 builds ItemPurchaseRequest and shows RequestUJOrder, the same key as command
        // 41.
        return buildRequest(MarsNetworkAgent::createUjBillingClientCreateHandler, "RequestUJOrder");
    }

    private static Object createUjBillingClientCreateHandler() {
        return new ItemPurchaseRequest(1002);
    }


    private NetTaskHandler getGoodsList() {
        // Command 70 builds BillingSetupRequest with no progress text.
        return buildRequest(MarsNetworkAgent::createBillingSetupHandler, "");
    }

    private static Object createBillingSetupHandler() {
        return new BillingSetupRequest(1002);
    }

    private NetTaskHandler ujWebBillingInit() {
        return buildRequest(MarsNetworkAgent::createUjWebBillingInitHandler, "");
    }

    private static Object createUjWebBillingInitHandler() {
        return new WebBillingInitRequest(1002);
    }

    private NetTaskHandler webBillingTokenGet() {
        // ujwebbillingCreate is lowercase, unlike the other keys. It is passed to
        // GetStringResource exactly as written.
        return buildRequest(MarsNetworkAgent::createWebBillingTokenHandler, "ujwebbillingCreate");
    }

    private static Object createWebBillingTokenHandler() {
        return new WebBillingTokenRequest(1002);
    }

    private NetTaskHandler gppCheckOrder() {
        return buildRequest(MarsNetworkAgent::createGppCheckOrderHandler, "");
    }

    private static Object createGppCheckOrderHandler() {
        return new OrderStateQueryRequest(1002);
    }

    private NetTaskHandler gppClaimOrder() {
        // Command 38 builds OrderVerifyRequest and shows VerifyOrder.
        return buildRequest(MarsNetworkAgent::createGppClaimOrderHandler, "VerifyOrder");
    }

    private static Object createGppClaimOrderHandler() {
        return new OrderVerifyRequest(1002);
    }

    private NetTaskHandler onestoreCreateOrder() {
        return buildRequest(MarsNetworkAgent::createRequestUjOrderHandler, "RequestUJOrder");
    }

    private static Object createRequestUjOrderHandler() {
        return new OneStoreCreateOrder(1002);
    }

    private NetTaskHandler onestoreVerifyOrder() {
        return buildRequest(MarsNetworkAgent::createOnestoreVerifyOrderHandler, "VerifyOrder");
    }

    private static Object createOnestoreVerifyOrderHandler() {
        return new OneStoreVerifyOrder(1002);
    }

    private NetTaskHandler onestoreOrderList() {
        return buildRequest(MarsNetworkAgent::createOnestoreOrderListHandler, "");
    }

    private static Object createOnestoreOrderListHandler() {
        return new OneStoreRequestUjOrderList(1002);
    }

    private NetTaskHandler onestoreProductId() {
        return buildRequest(MarsNetworkAgent::createOnestoreProductIdHandler, "");
    }

    private static Object createOnestoreProductIdHandler() {
        return new OneStoreRequestAllProductId(1002);
    }

    private NetTaskHandler erolabsPurchase() {
        // Command 115 is the only one of 115..118 that shows progress text (Waiting).
        return buildRequest(MarsNetworkAgent::createErolabsPurchaseHandler, "Waiting");
    }

    private static Object createErolabsPurchaseHandler() {
        return new DesignPurchaseRequest(1002);
    }

    private NetTaskHandler erolabsOrderList() {
        return buildRequest(MarsNetworkAgent::createErolabsOrderListHandler, "");
    }

    private static Object createErolabsOrderListHandler() {
        return new ServerCountRequest(1002);
    }

    private NetTaskHandler erolabsUpdateEcoin() {
        return buildRequest(MarsNetworkAgent::createErolabsUpdateEcoinHandler, "");
    }

    private static Object createErolabsUpdateEcoinHandler() {
        return new EcoinRequest(1002);
    }

    private NetTaskHandler erolabsConfirmOrder() {
        return buildRequest(MarsNetworkAgent::createErolabsConfirmOrderHandler,"");
    }

    private static Object createErolabsConfirmOrderHandler() {
        return new CharacterNameRequest(1002);
    }

    private NetTaskHandler sendLogToServer(){
        return buildRequest(MarsNetworkAgent::createSendLogToServerHandler,"");
    }

    private static Object createSendLogToServerHandler(){
        return new ErrorLogAction(1002);
    }
    /**
     * Only 999 is handled here, and any other cmd returns null whatever action is. This path does
     * not go through buildRequest: there is no progress text, and an exception from the
     * DataUploadAction constructor is not caught here. action is passed through unchanged, so
     * createTask(999, 3) returns new DataUploadAction(1002, 3).
     */
    @Override
    public NetTaskHandler createTask(int cmd, int action) {
        switch (cmd) {
            case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
                return new DataUploadAction(1002, action);
            default: return null;
        }
    }

    /**
     * This is the factory for command 110, reached only through syncPgsData in the handlers map.
     */
    private static Object createPgsTokenHandler() {
        return new PgsTokenAction(1002);
    }

    /**
     * cmd is autoboxed to Integer for the lookup. A registered supplier is one of the bound
     * methods above and returns buildRequest's result, so the cast sees a NetTaskHandler or null.
     * An unregistered id such as 9 or 999 returns null without calling anything, and each call
     * creates a new request object.
     */
    @Override
    public NetTaskHandler createTask(int cmd) {
        return (NetTaskHandler) (handlers.containsKey(cmd) ? ((Supplier)handlers.get(cmd)).get() : null);
    }

    /**
     * Example: buildRequest(createStartTelephoneBindHandler, "NowLoading") creates
     * StartBindRequest(1002), calls showProgress(GetStringResource("NowLoading")) and returns it.
     * Any Exception from the factory, the cast, GetStringResource or showProgress is logged and
     * turns the result into null, so callers of createTask(int) must handle null. A Throwable that
     * is not an Exception passes through.
     */
    private NetTaskHandler buildRequest(Supplier sup, String message) {
        NetTaskHandler request;
        try {
            // A factory returning something that is not a NetTaskHandler throws
            // ClassCastException here. The catch below turns it into null.
            request = (NetTaskHandler) sup.get();
            // The null check comes first because isEmpty on null would throw. The empty string,
            // which most suppliers pass, means no progress UI at all.
            if (message != null && !message.isEmpty()) {
                request.showProgress(UjTools.GetStringResource(message));
            }
        } catch (Exception e) {
            // The stack trace is logged before the null is returned, because the caller sees only
            // the null and not the cause.
            UjLog.printStackTrace(e);
            request = null;
        }
        return request;
    }

    /**
     * The first registration wins: a second call with the same cmd keeps the earlier supplier and
     * only logs a warning naming the id. The constructor registers each id once, so the warning
     * branch is not reached from there.
     */
    private void registerHandler(int cmd, Supplier supplier) {
        // The int is boxed to Integer, so equal values match as map keys.
        if (!handlers.containsKey(cmd)) {
            handlers.put(cmd, supplier);
        } else {
            UjLog.LogWarn("cmd: " + cmd + " already exists in handler map.");
        }
    }
}
