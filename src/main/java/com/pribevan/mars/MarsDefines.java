/*
 * Groups integer constant sets (OS, pay sources, login platform ids, fan page slots, user menu
 * entries) with static collections that loadSettings fills from PrefsStore's JSON sections.
 * loadSettings walks the settings, platform, fan page, management and menu sections in that order,
 * overwriting MarsDefine fields and building the priority order, fan page map, disabled list and
 * enabled list. The getters return the live collections, so all callers share and can change the
 * same state. A JSONException ends the load at the section it hit, keeping earlier updates.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.prefs.PrefsStore;

import org.json.JSONException;

/////////////////////////////////////////////////////////////
// Defines
//
// 定義遊戲用
//
/////////////////////////////////////////////////////////////
public abstract class MarsDefines
{
	public static class OS
	{
		// OS
		public static final int OS_ANDROID = 1;
		public static final int OS_IOS = 2;
	}
	// Paysource
	public @interface PaySource
	{
		int UNKNOWN = 0;
		int ANDROID = 1;
		int IOS = 2;
		int WINDOWS = 3;
		int MAC = 4;
		int STEAM = 5;
		int ONESTORE = 6;
		int BOT = 7;
		int DMM_PC = 8;
		int UBITUS_SWITCH = 9;
		int UJ_PLATFORM = 10;
		int DMM_GAME_STORE = 11;
		int DMM_PC_R18 = 12;
		int DMM_GAME_STORE_R18 = 13;
		int EROLABS = 14;
	}


	/**
	 * With SOURCE retention the annotation is dropped from the class file; its members remain
	 * compile-time int constants usable anywhere.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Platform
	{
		/**
		 * 30 is above every listed id (highest is 29), while SPECIALCASE and TEST_ONE are negative
		 * and fall outside that range.
		 */
		int MAX_PLATFORM_NUM = 30;  // 所有平台最大的 id , 新增平台時記得更新
		int TESTER = 0;
		int FACEBOOK = 1;
		int YAHOO = 2;
		int GOOGLE = 3;
		int GAMEBASE = 4;
		int BAHAMUT = 5;
		int TWITTER = 6;
		int PLURK = 7;
		int MSN = 8;
		int ONECLICK = 9;
		int PRIBEVAN = 10;
		int UJACCOUNT = 11;
		int XIAOMI = 12;
		int MARS = 13;
		int LINE = 14;
		int BELUGA = 15;
		int USERJOYBYFACEBOOK = 16;
		int USERJOYBYGOOGLE = 17;
		int TELEPHONEVERIFY = 18;
		int MOBLIEMAIL = 19;
		int UBITUSNS = 20;
		int GAMECENTER = 21;
		int DMM = 22;
		int APPLE = 23;
		int ONE_STORE = 24;
		int DmmGamePlayer = 25;
		int DmmAppStoreMobile = 26;
		int Steam = 27;
		int PGS = 28;
		int Erolabs = 29;
		int SPECIALCASE = -1;   // for special case
		int TEST_ONE = -126;   // for test
	}


	/**
	 * @brief Fans Page Platform Enum
	 **/
	public static class FANS_PAGE_PLATFORM
	{
		public static final int NAVERCAFE = 0;
		public static final int TWITTER = 1;
		public static final int FACEBOOK = 2;
		/**
		 * Slot count, one past the highest slot index 2.
		 */
		public static final int MAX_FANPAGE_NUM = 3;
	}

	/**
	 * @brief User Menu Enum
	 **/
	public static class UserMenu
	{
		public static final int ACCOUNT_BINDING = 0;
		public static final int ACCOUNT_MANAGEMENT = 1;
		public static final int UJ_PLATFORM_NEWS = 2;
		public static final int FAN_PAGE = 3;
		public static final int CUSTOM_SERVICE = 4;
		public static final int FAQ_SERVICE = 5;
		public static final int Privacy_Policy = 6;
		public static final int TermsOfServices = 7;
		public static final int CHANGE_PASSWORD = 8;
		public static final int CHANGE_ACCOUNT = 9;
		public static final int MOBILE_PHONE_VERTIFY = 10;
		public static final int EMAIL_VERIFY = 11;
		public static final int MOJOY_EMAIL_VERIFY = 12;
		public static final int DELETE_ACCOUNT = 13;

		/**
		 * Entry count, one past the highest menu index 13.
		 */
		public static final int MAX_USER_MENU_NUM = 14;
	}

	/**
	 * Raw lists hold boxed Integer platform ids; contains(int) autoboxes its argument, so lookups
	 * compare by value.
	 */
	private static ArrayList enabledPlatforms = new ArrayList();
	private static ArrayList platformPriorityOrder = new ArrayList();
	private static ArrayList disabledPlatforms = new ArrayList();
	private static HashMap fanPageMap = new HashMap();
	// Login type
	public static int defaultLoginType = 2;

	public static void loadSettings()
	{
		try
		{
			// Only the listed keys are applied and others are ignored; getInt or getString throws
			// JSONException on a missing or mistyped value, which skips every later section.
			Iterator iter = PrefsStore.getInstance().getSettings().keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				switch (key){
					case "TermsOfServices":
						MarsDefine.ENABLE_ASK_USERRULE = PrefsStore.getInstance().getSettings().getInt(key);
						break;
					case "PrivacyPolicy":
						MarsDefine.ENABLE_ASK_PRIVACY = PrefsStore.getInstance().getSettings().getInt(key);
						break;
					case "AgreementCountDown":
						MarsDefine.AGREEMENT_COUNTDOWN = PrefsStore.getInstance().getSettings().getInt(key);
						break;
					case "FanPageURL":
						MarsDefine.FAN_PAGE_URL = PrefsStore.getInstance().getSettings().getString(key);
						break;
					case "NewsURL":
						MarsDefine.NEWS_URL = PrefsStore.getInstance().getSettings().getString(key);
						break;
					case "FaqURL":
						MarsDefine.FAQ_URL = PrefsStore.getInstance().getSettings().getString(key);
						break;
					case "MailVerifyCodeReSendTime":
						MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = PrefsStore.getInstance().getSettings().getInt(key);
						break;
				}
			}

			// High priority platforms first, then the rest
			iter = PrefsStore.getInstance().getPlatform().keys();
			ArrayList highPri = new ArrayList();
			ArrayList lowPri = new ArrayList();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// Each platform entry is a name string turned into a platform id by
				// UjTools.UISwitchStringToInt.
				int platform = UjTools.UISwitchStringToInt(PrefsStore.getInstance().getPlatform().getString(key));
				// Stable partition: keys yielding A (low), B (high), C (low) give the order [B, A,
				// C].
				if (UjTools.IsHighPriorityPlatform(platform))
					highPri.add(platform);
				else{
					lowPri.add(platform);
				}
			}
			// Cleared first so a repeated load replaces the order instead of appending to it.
			getPlatformPriorityOrder().clear();
			getPlatformPriorityOrder().addAll(highPri);
			getPlatformPriorityOrder().addAll(lowPri);
			// Runs after the priority order is rebuilt, so the restore can see the new order.
			SocialMedia.getInstance().restoreEntries();

			iter = PrefsStore.getInstance().getFanPages().keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// Keys match by substring, tested Facebook, then NaverCafe, then Twitter; empty
				// URLs are skipped, and a later key for the same slot overwrites the earlier URL.
				if (key.contains("Facebook") &&  !PrefsStore.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageMap().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, PrefsStore.getInstance().getFanPages().getString(key));
				}
				else if (key.contains("NaverCafe") &&  !PrefsStore.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageMap().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, PrefsStore.getInstance().getFanPages().getString(key));
				}
				else if (key.contains("Twitter") &&  !PrefsStore.getInstance().getFanPages().getString(key).isEmpty()) {
					getFanPageMap().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, PrefsStore.getInstance().getFanPages().getString(key));
				}
			}
			// The map is never cleared here, so entries from earlier loads count too; with exactly
			// one entry its URL replaces FAN_PAGE_URL, otherwise the settings value stays.
			if(getFanPageMap().size() == 1)
			{
				MarsDefine.FAN_PAGE_URL = (String) ((Map.Entry) getFanPageMap().entrySet().iterator().next()).getValue();
			}

			iter = PrefsStore.getInstance().getManagement().keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// This list is never cleared, so disabled ids accumulate across loads; an id
				// already present is not added twice.
				if (!getDisabledPlatforms().contains(UjTools.UISwitchStringToInt(PrefsStore.getInstance().getManagement().getString(key)))) {
					getDisabledPlatforms().add(UjTools.UISwitchStringToInt(PrefsStore.getInstance().getManagement().getString(key)));
				}
			}

			iter = PrefsStore.getInstance().getMenu().keys();
			// Unlike the disabled list, the enabled list is rebuilt from scratch on each load,
			// with duplicates skipped.
			getEnabledPlatforms().clear();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (!getEnabledPlatforms().contains(UjTools.UISwitchStringToInt(PrefsStore.getInstance().getMenu().getString(key)))) {
					getEnabledPlatforms().add(UjTools.UISwitchStringToInt(PrefsStore.getInstance().getMenu().getString(key)));
				}
			}
		}
		catch (JSONException e)
		{
			// Logged and swallowed; callers get no sign that the load stopped early.
			UjLog.printStackTrace(e);
		}
	}
	/**
	 * Returns the shared list itself, so additions by callers change what isDisabledPlatform
	 * reports.
	 */
	public static ArrayList getDisabledPlatforms()
	{
		return disabledPlatforms;
	}

	public static boolean isDisabledPlatform(int platform)
	{
		return disabledPlatforms.contains(platform);
	}

	public static ArrayList getEnabledPlatforms()
	{
		return enabledPlatforms;
	}

	public static boolean isEnabledPlatform(int platform) { return enabledPlatforms.contains(platform); }

	public static HashMap getFanPageMap()
	{
		return fanPageMap;
	}
	public static ArrayList getPlatformPriorityOrder()
	{
		return platformPriorityOrder;
	}
	/**
	 * True when the id appeared in the platform section at the last load.
	 */
	public static boolean hasPriorityPlatform(int platform)
	{
		return platformPriorityOrder.contains(platform);
	}
};
