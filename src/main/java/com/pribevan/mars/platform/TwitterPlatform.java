/*
 * Handles Twitter login and stores account profile data for platform "6". Login and binding go
 * through LoginMgr, and DoLogin clears cookies before starting the TwitterShare login. Four verify
 * and tweet results return as messages, which the constructor maps to private handlers that
 * forward to the static Callback or log an error when none is set. Each profile field (uid,
 * display name, photo URL) keeps a preference copy and a system-settings copy. Each getter prefers
 * the system copy when MarsDefine.USE_SYSTEM_DATA is on and that copy is non-empty.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;

import app.data.PrefsDictionary;
import app.data.SystemSettings;

import app.twitter.TwitterShare;

public class TwitterPlatform
	extends BasePlatform<TwitterPlatform>
{
	private static TwitterPlatform									instance									= null;

	/**
	 * Must be set before results arrive. While it is null, each handler only logs and the result
	 * is dropped.
	 */
	public static TwitterPlatform.MessageProcess					Callback									= null;

	/**
	 * Message ids, each registered in the constructor for the handler that carries the same tag.
	 */
	public final static String TWITTER_PLATFORM_LOGIN_VERIFY_SUCCEEDED			= "1";
	public final static String TWITTER_PLATFORM_LOGIN_VERIFY_FAILED				= "2";
	public final static String TWITTER_PLATFORM_POST_TWEET_SUCCEEDED			= "3";
	public final static String TWITTER_PLATFORM_POST_TWEET_FAILED				= "4";

	public static TwitterPlatform Instance()
	{
		if (null == instance) {
			instance = new TwitterPlatform();
		}
		return instance;
	}

	@MarsMessageProcessTag(TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_SUCCEEDED)
	private void MsgProcessLoginVerifySucceeded(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifySucceeded");
		} else {
			Callback.doTwitterEventLoginVerifySucceeded(data);
		}
	}

	@MarsMessageProcessTag(TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED)
	private void MsgProcessLoginVerifyFailed(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifyFailed");
		} else {
			Callback.doTwitterEventLoginVerifyFailed(data);
		}
	}

	@MarsMessageProcessTag(TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED)
	private void MsgProcessPostTweetSucceeded(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetSucceeded");
		} else {
			Callback.doTwitterEventPostTweetSucceeded(data);
		}
	}

	@MarsMessageProcessTag(TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED)
	private void MsgProcessPostTweetFailed(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetFailed");
		} else {
			Callback.doTwitterEventPostTweetFailed(data);
		}
	}

	public TwitterPlatform()
	{
		// The handlers are private, so getDeclaredMethod is needed to find them. If one is
		// renamed, the lookup throws, the exception is only logged, and that registration and all
		// later ones are skipped.
		super("6", 6);
		try {
			AddMessageProcess(TWITTER_PLATFORM_LOGIN_VERIFY_SUCCEEDED, getClass().getDeclaredMethod("MsgProcessLoginVerifySucceeded", new Class[] { String[].class }));
			AddMessageProcess(TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, getClass().getDeclaredMethod("MsgProcessLoginVerifyFailed", new Class[] { String[].class }));
			AddMessageProcess(TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, getClass().getDeclaredMethod("MsgProcessPostTweetSucceeded", new Class[] { String[].class }));
			AddMessageProcess(TWITTER_PLATFORM_POST_TWEET_FAILED, getClass().getDeclaredMethod("MsgProcessPostTweetFailed", new Class[] { String[].class }));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}

	public static void LoginByTwitter() {
		LoginMgr.Instance().LoginByTwitter();
	}

	public static void BindByTwitter() {
		LoginMgr.Instance().BindByTwitter();
	}

	public static void UnBindByTwitter() {
		LoginMgr.Instance().UnBindTwitter();
	}

	public static boolean IsBindTwitter() {
		// True when the bound platform list contains the "_TW_" key.
		return LoginMgr.Instance().GetBindPlatformList().has("_TW_");
	}

	public static void LogOut() {
	}

	@Deprecated
	public static void PostTweet(String text) {
	}

	@Deprecated
	public static void PostTweetWithImage(String text, byte[] image) {
	}

	public static void SetTwitterAccountUID(String uid) {
		PrefsDictionary.getInstance().putString("Twitter_Uid", uid);
	}

	public static void SetSysTwitterAccountUID(String uid) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Uid", uid);
	}

	public static String GetTwitterAccountUID() {
		// Reads the preference value first, defaulting to empty; with USE_SYSTEM_DATA on, a
		// non-empty system value wins. For example, prefs "a" with system "b" returns "b", and
		// system "" keeps "a". The display name and photo URL getters follow the same rule.
		String uid = PrefsDictionary.getInstance().getString("Twitter_Uid", "");
		if ((MarsDefine.USE_SYSTEM_DATA)
				&& (!GetSysTwitterAccountUID().equals(""))) {
			uid = GetSysTwitterAccountUID();
		}
		return uid;
	}

	public static String GetSysTwitterAccountUID() {
		return SystemSettings.getInstance().getValue("SYS_Twitter_Uid");
	}

	public static void SetTwitterAccountDisplayName(String name) {
		PrefsDictionary.getInstance().putString("Twitter_Display_Name", name);
	}

	public static void SetSysTwitterAccountDisplayName(String name) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Display_Name", name);
	}

	public static String GetTwitterAccountDisplayName() {
		String name = PrefsDictionary.getInstance().getString("Twitter_Display_Name", "");
		if ((MarsDefine.USE_SYSTEM_DATA)
				&& (!GetSysTwitterAccountDisplayName().equals(""))) {
			name = GetSysTwitterAccountDisplayName();
		}
		return name;
	}

	public static String GetSysTwitterAccountDisplayName() {
		return SystemSettings.getInstance().getValue("SYS_Twitter_Display_Name");
	}

	public static void SetTwitterAccountPhotoURL(String url) {
		PrefsDictionary.getInstance().putString("Twitter_Photo_Url", url);
	}

	public static void SetSysTwitterAccountPhotoURL(String url) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Photo_Url", url);
	}

	public static String GetTwitterAccountPhotoURL() {
		String url = PrefsDictionary.getInstance().getString("Twitter_Photo_Url", "");
		if ((MarsDefine.USE_SYSTEM_DATA)
				&& (!GetSysTwitterAccountPhotoURL().equals(""))) {
			url = GetSysTwitterAccountPhotoURL();
		}
		return url;
	}

	public static String GetSysTwitterAccountPhotoURL() {
		return SystemSettings.getInstance().getValue("SYS_Twitter_Photo_Url");
	}

	@Override
	protected boolean DoInitialize(Object[] InitParamObject)
	{
		UjLog.LogInfo("TwitterPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] LoginParamObject)
	{
		// No network means false at once, without clearing cookies or starting a login.
		if(!NetworkAgentMgr.getInstance().checkNetworkAvailable())
		{
			return false;
		}

		UjLog.LogInfo("TwitterPlatform : do login");

		String[] loginParams = (String[]) LoginParamObject;
		// Stored cookies are removed before TwitterShare starts a fresh login. The true below only
		// reports that the login was started, not that it succeeded.
		UjTools.RemoveAllCookie();
		TwitterShare.getInstance().login();

		return true;
	}

	@Override
	protected TwitterPlatform V_Self()
	{
		return this;
	}

	/**
	 * Implemented by the game and assigned to Callback. Each method receives its message's data
	 * array as the handler got it.
	 */
	public interface MessageProcess {
		void doTwitterEventLoginVerifySucceeded(String[] data);

		void doTwitterEventLoginVerifyFailed(String[] data);

		void doTwitterEventPostTweetSucceeded(String[] data);

		void doTwitterEventPostTweetFailed(String[] data);
	}
}
