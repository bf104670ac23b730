/*
 * Holds shared constants for the network layer: encoding strategy ids, command ids and their
 * matching reply ids, log type codes and agent identifiers. It also has helpers that encode or
 * decode strings with CheckedCodec, using keys that IntArrayCipher builds once, when the class
 * loads, from literal pairs. Older commands give their reply id as request plus one. Newer ones
 * append a 1 to the request id, for example 129 and 1291.
 */
package com.pribevan.mars.net;

import util.random.LinearRandom;

import com.pribevan.mars.core.net.NetworkDefineBase;

import services.CheckedCodec;
import services.IntArrayCipher;

public class NetworkDefine extends NetworkDefineBase
{
    //strategy type
    public static final int JSPLAIN = 0;
    public static final int BASE64 = 1;
    public static final int ENCRYPTED = 2;
    public static final int QUHASH = 3;
    public static final int TOTAL = 6;

    // command
    public static final int DEFAULT_CMD = -99;

    /**
     * The reply id is the request id plus one, here 11 and 12.
     */
    public static final int REQUESTSETTINGS = 11;
    public static final int REQUESTSETTINGS_REPLY = 12;

    public static final int SENDLOGTOSERVER = 30;
    public static final int SENDLOGTOCLIENT = 31;

    public static final int REQUESTBINDPLATFORM = 36;
    public static final int REQUESTBINDPLATFORM_REPLY = 37;

    public static final int REQUESTUNBINDPLATFORM = 38;
    public static final int REQUESTUNBINDPLATFORM_REPLY = 39;

    public static final int REQUESTHASHEDACCOUNTID = 40;
    /**
     * The reply is 42, not 41, because 41 is taken by REQUESTHASHEDACCOUNTIDBYSNS.
     */
    public static final int REQUESTHASHEDACCOUNTID_REPLY = 42;

    public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID = 43;
    /**
     * 44 is skipped for the same reason: LOGINBYHASHEDACCOUNTID uses it.
     */
    public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY = 45;

    public static final int SIMULATETOKEN = 46;
    public static final int SIMULATETOKEN_REPLY = 47;

    public static final int LOGIN = 48;
    public static final int LOGIN_REPLY = 49;

    public static final int BATCHCOMMAND = 50;
    public static final int BATCHCOMMAND_REPLY = 51;

    public static final int VERIFYDESIGNVERSION = 52;
    public static final int VERIFYDESIGNVERSION_REPLY = 53;

    public static final int GMINSTRUCTION = 54;
    public static final int GMINSTRUCTION_REPLY = 55;

    public static final int SERVICEERROR_REPLY = 56;

    public static final int GETWEBVIEWUJTOKEN = 63;
    public static final int GETWEBVIEWUJTOKEN_REPLY = 64;

    public static final int REGISTERPUSHSERVICEID = 65;
    public static final int REGISTERPUSHSERVICEID_REPLY = 66;

    public static final int BILLINGACTIONV2 = 67;
    public static final int BILLINGACTIONV2_REPLY = 68;
    public static final int DmmAction = 300;
    public static final int DmmAction_reply = 301;
    public static final int MODIFYPLAYERIDPASSWORD = 70;
    public static final int MODIFYPLAYERIDPASSWORD_REPLY = 71;
    public static final int ErolabsAction = 302;
    public static final int ErolabsAction_reply = 303;
    public static final int OneStoreAction = 111;
    public static final int OneStoreAction_reply = 112;
    
    public static final int REQUESTHASHEDACCOUNTIDV2 = 69;

    public static final int REQUESTHASHEDACCOUNTIDBYSNSV2 = 72;

    public static final int REQUESTPLAYERBINDSNSDATA = 73;
    public static final int REQUESTPLAYERBINDSNSDATA_REPLY = 74;

    public static final int REQUESTHASHEDACCOUNTIDBYSNS = 41;

    public static final int LOGINBYHASHEDACCOUNTID = 44;

    public static final int FORGOTMOBILEMAILACCOUNT = 83;
    /**
     * The reply id is the request id with a 1 appended, so 83 gives 831.
     */
    public static final int FORGOTMOBILEMAILACCOUNT_REPLY = 831;
    public static final int LOGINBYMOBILEMAILACCOUNT = 82;
    public static final int LOGINBYMOBILEMAILACCOUNT_REPLY = 821;
    public static final int REQUESTMOBILEMAILACCOUNT = 80;
    public static final int REQUESTMOBILEMAILACCOUNTBYSNS = 81;
    public static final int REQUESTMOBILEMAILACCOUNTBYSNS_REPLY = 811;
    public static final int REQUESTMOBILEMAILACCOUNT_REPLY = 801;
    public static final int MODIFYMOBILEMAILACCOUNTPASSWORD = 84;
    public static final int MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY = 841;


    public static final int RequestTelephoneBindAction = 90;
    public static final int RequestTelephoneBindAction_reply = 91;

    public static final int RequestTelephonePassAction = 92;
    public static final int RequestTelephonePassAction_reply = 93;

    public static final int RequestTelephoneLoginAction = 109;
    public static final int RequestTelephoneLoginAction_reply = 110;

    public static final int RequestTelephoneVerifyStatus = 88;
    public static final int RequestTelephoneVerifyStatus_reply = 89;

    public static final int RequestTelephoneVerifySMSData = 128;
    /**
     * 128 gives 1281 under the same rule.
     */
    public static final int RequestTelephoneVerifySMSData_reply = 1281;

    public static final int REQUEST_MAIL_BIND_ACTION =121;
    public static final int REQUEST_MAIL_BIND_ACTION_REPLY = 1211;

    public static final int REQUEST_MOJOY_MAIL_BIND_ACTION = 129;
    /**
     * MoJoyMailVerify sends its bind request over the MarsAgent.
     */
    public static final int REQUEST_MOJOY_MAIL_BIND_ACTION_REPLY = 1291;

    public static final int REQUEST_MAIL_VERIFY_STATUS = 122;
    public static final int REQUEST_MAIL_VERIFY_STATUS_REPLY = 1221;

    public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS = 130;
    /**
     * The status request that MoJoyMailVerify sends over the MarsAgent follows the same rule.
     */
    public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS_REPLY = 1301;

    public static final int REQUEST_MAIL_CONTENT_DATA = 131;
    public static final int REQUEST_MAIL_CONTENT_DATA_REPLY = 1311;

    public static final int RequestTelephoneVerifyAreaCode = 123;
    public static final int RequestTelephoneVerifyAreaCode_reply = 1231;

    public  static  final int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS = 132;
    public  static  final int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS_REPLY = 1321;

    public static final int RequestUploadSessionKey = 94;
    public static final int RequestUploadSessionKey_reply = 95;

    public static final int RequestAskUserRuleStatus = 107;
    public static final int RequestAskUserRuleStatus_reply = 108;

    public static final int REQUESTSETNICKNAME = 101;
    public static final int REQUESTSETNICKNAME_REPLY = 102;

    public static final int REQUESTRESETACCOUNT = 126;
    public static final int REQUESTRESETACCOUNT_REPLY = 1261;

    public static final int SteamAction = 105;
    public static final int SteamAction_reply = 106;

    public static final int BillingClientAction = 113;
    public static final int BillingClientAction_reply = 1131;

    public static final int GPPClaimOrder = 115;
    public static final int GPPClaimOrder_reply = 116;

    public static final int HostInfoAction = 103;
    public static final int HostInfoAction_reply = 104;

    public static final int GetGoodsList = 57;
    public static final int GetGoodsList_reply = 58;

    public static final int GiftCodeAction = 61;
    public static final int GiftCodeAction_reply = 62;

    public static final int UJWEB_BILLING_GETTOKEN = 86;
    public static final int UJWEB_BILLING_GETTOKEN_REPLY = 87;

    public static final int UJAPI_REPLY = 85;

    public static final int RequestCreateUjOrder = 124;
    public static final int RequestCreateUjOrder_reply = 1241;

    public static final int REQUEST_UJ_ORDER_LIST = 135;
    public static final int REQUEST_UJ_ORDER_LIST_REPLY = 1351;

    public static final int REQUEST_REGRET_RESET_ACCOUNT = 134;
    public static final int REQUEST_REGRET_RESET_ACCOUNT_REPLY = 1341;

    public static final int RequestMailPassAction = 137;
    public static final int RequestMailPassAction_reply = 1371;

    public static final int REQUESTSYNCPGSDATA = 125;
    public static final int REQUESTSYNCPGSDATA_REPLY = 1251;

    /**
     * This is a single id with no separate request partner.
     */
    public static final int REPLY_CLIENT_MESSAGE = 999;

    /**
     * Log severities are sent as the numeric strings "0" to "5".
     */
    public static final String LogType_Error = "0";
    public static final String LogType_Assert = "1";
    public static final String LogType_Warning = "2";
    public static final String LogType_Log = "3";
    public static final String LogType_Exception = "4";
    public static final String LogType_Info = "5";
    /**
     * This is a separate sentinel from DEFAULT_CMD (-99) and is kept for replies.
     */
    public static final int DEFAULT_REPLY = -999;

    public static final int PlayerCharacterAction = 136;
    public static final int PlayerCharacterAction_reply = 1361;


    public static final int RequestITRIUserTokenAction = 138;
    public static final int RequestITRIUserTokenAction_reply = 1381;

    public static final int RequestITRIAuthenticateAction = 139;
    public static final int RequestITRIAuthenticateAction_reply = 1391;

    /**
     * Built once when the class loads from two literals. Decrypt_Reply depends on it.
     */
    private static String replyDecryptKey = IntArrayCipher.encrypt("atu", "8*+=");
    /**
     * Decodes an encoded reply string with CheckedCodec and the key above.
     */
    public static String Decrypt_Reply(String encString) {
      return  CheckedCodec.decodeChecked(encString, replyDecryptKey);
    }

    private static String protoKey = IntArrayCipher.encrypt("9aapruc&", "S4u?Hu");
    private static String unusedCipherKeyA = IntArrayCipher.encrypt("-uy!WA=8sw", "k3k8&3e=Es9U&Rax");

    /**
     * Draws a seed and builds the string "seed,666-seed,3", so the first two numbers always add up
     * to 666. For seed 200 that is "200,466,3", which is then encrypted with protoKey.
     */
    public static String En_ProtoString() {
      int seed = LinearRandom.nextIntRange(0, 666);
      return IntArrayCipher.encrypt(seed + "," + (666-seed) + "," + 3, protoKey);
    }

    private static String encryptKey = IntArrayCipher.encrypt("=8sw", "&3jax");
    private static String unusedCipherKeyB = IntArrayCipher.encrypt("9*uvatu", "ey*Stu9a");
    /**
     * Encodes a plain string with CheckedCodec and encryptKey, the counterpart of Decrypt_Reply on
     * the sending side.
     */
    public static String En_EncryptString(String plainString) {
      return  CheckedCodec.encodeChecked(plainString, encryptKey);
    }

    /**
     * Picks which network agent a request goes to. MoJoyMailVerify always uses MarsAgent.
     */
    public enum AgentID {
        MarsAgent, GameAgent, ApiAgent
        , VoiceUploadAgent, VoiceDownloadAgent
        , ImagePersonalUploadAgent, ImageMessageUploadAgent
    }
}
