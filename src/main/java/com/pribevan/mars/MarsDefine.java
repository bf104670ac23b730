/*
 * Holds SDK-wide settings as mutable public static fields, some read from app resources through
 * UjTools when the class loads. MarsDefines.loadSettings later overwrites several of them from
 * stored server settings. VERSION appends the patch version after a dot only when that resource is
 * non-empty, e.g. "1.2" and "3" give "1.2.3", while "1.2" and "" give "1.2".
 */
package com.pribevan.mars;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;

import config.LogConfig;

public class MarsDefine extends LogConfig {
	// 設定 User Name 時所使用的 flag
	public static int FLAG_SET_NICKNAME = 1;
	/**
	 * Every field here is non-final, so any code can reassign it at runtime and later readers see
	 * the new value.
	 */
	public static boolean SendMessages = true;
	public static boolean USE_SYSTEM_DATA = false;
	// MarsSDK Version
	public static String VERSION = "" + UjTools.GetStringResource("MarsSDKVersion") + ((!UjTools.GetStringResource("MarsPatchVersion").equals("")) ? "." + UjTools.GetStringResource("MarsPatchVersion") : "");
	// 系統是否會主動詢問使用者同意 使用者條款
	public static int ENABLE_ASK_USERRULE = UjTools.GetIntResource("EnableAskUserRule");

	// 系統是否會主動詢問使用者同意 隱私權政策
	public static int ENABLE_ASK_PRIVACY = 0;

	// 詢問使用者同意 使用者條款 和 隱私權政策 多久後開啟
	public static int AGREEMENT_COUNTDOWN = 5;

	// 是否顯示 facebook 社群
	public static boolean USE_PRIBEVAN_FACEBOOK = false;

	// CLIENT_SETTING_STATUS
	public static int CLIENT_SETTING_STATUS = 0;
	/**
	 * The three status values are 0, 1 and 2; CLIENT_SETTING_STATUS starts equal to NONE.
	 */
	public static int CLIENT_SETTING_STATUS_NONE = 0x0;
	public static int CLIENT_SETTING_STATUS_REQUESTING = 0x1;
	public static int CLIENT_SETTING_STATUS_REPLYED = 0x2;

	public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;

	/**
	 * 30 * 20 evaluates to 600.
	 */
	public static int USER_RULE_AUTO_UPDATE_TIME = 30 * 20;
	/**
	 * The three URLs start empty and are filled by loadSettings; FAN_PAGE_URL may then be replaced
	 * by the single fan page found there.
	 */
	public static String FAN_PAGE_URL = "";
	public static String NEWS_URL = "";
	public static String FAQ_URL = "";
	/**
	 * Overwritten by the "MailVerifyCodeReSendTime" setting in loadSettings.
	 */
	public static int MAIL_VERIFYCODE_RESEND_TIME = 30;
	public static boolean ENABLE_DEPRECATED_SERIAL_HANDLER = true;
	public static boolean ENABLE_UNIQUE_DEVICEID = true;
	public static int CLIENT_UI_TYPE = 0;
	// check permission
	public static boolean ENABLE_PERMISSION_FROM_MANIFEST = UjTools.GetIntResource("EnableManifestPermission") > 0;
	/**
	 * Computed once at class load: true only when the manifest-permission resource is above 0 and
	 * both external storage read and write permissions are declared in the manifest.
	 */
	public static boolean ENABLE_EXTERNAL_STORAGES = ENABLE_PERMISSION_FROM_MANIFEST && (PermissionManager.Instance().PermissionInManifest("android.permission.READ_EXTERNAL_STORAGE") && PermissionManager.Instance().PermissionInManifest("android.permission.WRITE_EXTERNAL_STORAGE"));
	public static boolean DISABLE_SCREENSHOOT = true;
	public static int DEFAULT_ENVIRONMENT_DPI = 320; /*DPI_320*/
	public static boolean PGS_CONFIRM_SYNC_DATA = false;
	// set from the server's "ITRI_FIDO2Enabled" and "enablePasswordManager" settings
	public static boolean ENABLE_ITRI_FIDO2 = false;
	public static boolean USE_PASSWORD_MANAGER = false;
}
