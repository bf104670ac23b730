/*
 * Bridges mail-account sign-in between the game and LoginMgr. Static helpers check the email and
 * password, lowercase the email and forward create, login, forgot, modify, bind and unbind
 * requests to LoginMgr, while the Open*Panel helpers show account frames. The singleton registers
 * two reflected handlers under message IDs "1" and "2". Each handler passes its string array to
 * the static Callback, which must be set beforehand or the result is only logged.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * UJ Mobile Mail platform interface.
 */
public class MobileMailPlatform extends BasePlatform<MobileMailPlatform>
{
	// Success message
	public final static String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
	// Error message
	public final static String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

	private static MobileMailPlatform future;

	/**
	 * The callback
	 */
	public static MessageProcess Callback;

	public static String LOGIN = "Login";
	public static String MODIFY_PASSWORD = "ModifyPassword";
	public static String FORGOT_PASSWORD = "ForgotPassword";
	public static String CREATE_ACCOUNT = "CreateAccount";

	/**
	 * Mobile Mail callback interface.
	 */
	public interface MessageProcess
	{
		/**
		 * Mobile Mail callback on success.
		 */
		void doMobileMailCallbackOnSuccess(String[] param);
		/**
		 * Mobile Mail callback on error.
		 */
		void doMobileMailCallbackOnError(String[] param);
	}

	/**
	 * Instance a MobileMailPlatform instance.
	 */
	public static MobileMailPlatform Instance()
	{
		if (null == future)
			future = new MobileMailPlatform();

		return future;
	}

	public MobileMailPlatform()
	{
		// 19 is also the ID under which PlatformMgr returns this platform and the ID that
		// BindEmailAccount passes to BindBySNS.
		super("9", 19);

		try
		{
			// Handlers are looked up by name, so renaming MsgProcessSuccess or MsgProcessError
			// makes getDeclaredMethod throw; the exception is only logged, and a failure on the
			// first lookup also skips the second registration.
			AddMessageProcess(MOBILEMAIL_PLATFORM_MSG_SUCCESS, this.getClass().getDeclaredMethod("MsgProcessSuccess", String[].class));
			AddMessageProcess(MOBILEMAIL_PLATFORM_MSG_ERROR, this.getClass().getDeclaredMethod("MsgProcessError", String[].class));
		}
		catch (final NoSuchMethodException ex)
		{
			UjLog.printStackTrace(ex);
		}
	}

	@Override
	protected MobileMailPlatform V_Self()
	{
		return this;
	}

	@Override
	protected boolean DoInitialize(Object[] param)
	{
		UjLog.LogInfo("MobileMailPlatform : do init");

		return true;
	}

	@Override
	protected boolean DoLogin(Object [] param)
	{
		// Without a network nothing is sent and false is returned.
		if (!NetworkAgentMgr.getInstance().checkNetworkAvailable())
			return false;

		UjLog.LogInfo("MobileMailPlatform : do login");

		// Expects param[0] as the email and param[1] as the password; a short array or a null
		// element throws here.
		final String recvEmail = param[0].toString();
		final String password = param[1].toString();
		// The device ID goes ahead of the email and password; returning true only means the
		// request was handed to the agent, not that login succeeded.
		NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_MOBILEMAILACCOUNT, new String[]{LoginMgr.Instance().GetDeviceID(), recvEmail, password});
		return true;
	}

	@MarsMessageProcessTag(MOBILEMAIL_PLATFORM_MSG_SUCCESS)
	private void MsgProcessSuccess(String[] param)
	{
		// With no Callback set, the success payload is logged as an error and dropped; it is not
		// kept for a listener set later.
		if (null == Callback)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnSuccess");
			return;
		}

		Callback.doMobileMailCallbackOnSuccess(param);
	}

	@MarsMessageProcessTag(MOBILEMAIL_PLATFORM_MSG_ERROR)
	private void MsgProcessError(String[] param)
	{
		// Same rule as the success path: an unset Callback discards the error payload.
		if (null == Callback)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnError");
			return;
		}

		Callback.doMobileMailCallbackOnError(param);
	}

	public static void SetMobileMailAccount(String account)
	{
		LoginMgr.Instance().SetMobileMailAccount(account);
	}

	public static String GetBindMailUID()
	{
		String uid = "";
		try {
			// getString throws JSONException when the mail key is absent; the catch then returns
			// the initial empty string.
			uid = LoginMgr.Instance().GetBindPlatformList().getString(PlatformDefine.MAIL_UJ_PLATFORM_NAME);

			// An empty string or the text of an empty JSON object ("{}") counts as unbound, and
			// the system bind list is then used only when CheckUseSysAccount() is true. Example:
			// own list holds "{}", system accounts on, system list holds "abc": the result is
			// "abc"; with system accounts off it is "".
			if (uid.equals(new JSONObject().toString()) || uid.equals(""))
				uid = LoginMgr.Instance().CheckUseSysAccount() ? LoginMgr.Instance().GetSysBindPlatformList().optString(PlatformDefine.MAIL_UJ_PLATFORM_NAME, "") : "";

		} catch (JSONException e) {
			UjLog.printStackTrace(e);
		}
		return uid;
	}
	public static String GetMobileMailAccount()
	{
		return LoginMgr.Instance().GetMobileMailAccount();
	}

	public static void OpenCreatePanel()
	{
		// The Open*Panel helpers set the UJ login UI flag to true before showing a frame, while
		// the create, login, forgot and modify helpers set it to false before sending.
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE);
	}

	public static void OpenLoginPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
	}

	public static void OpenForgotPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD);
	}

	public static void OpenModifyPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD);
	}

	public static void CreateEmailAccount(String email, String password)
	{
		// Each request helper checks the email format first, then each password, and returns after
		// a toast on the first failure, so LoginMgr is never called with input that failed these
		// checks.
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(password))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}

		LoginMgr.Instance().SetIsUJLoginUI(false);
		// Lowercasing with Locale.ROOT gives the same address on every device locale; under a
		// Turkish locale "I" would otherwise become a dotless i.
		LoginMgr.Instance().CreateMobileMailAccount(email.toLowerCase(Locale.ROOT), password);
	}

	public static void LoginEmailAccount(String email, String password)
	{
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(password))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}

		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().LoginByMobileMailAccount(email.toLowerCase(Locale.ROOT), password);
	}

	public static void ForgotEmailAccountPassword(String email)
	{
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().ForgotMobileMailAccountPassword(email.toLowerCase(Locale.ROOT));
	}

	public static void ModifyEmailAccountPassword(String email, String currentPassword, String newPassword)
	{
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(currentPassword))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(newPassword))
		{
			// The new password fails with its own message key, separate from the current-password
			// message.
			UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
			return;
		}

		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().ModifyMobileMailAccountPassword(email.toLowerCase(Locale.ROOT), currentPassword, newPassword);
	}

	public static void BindEmailAccount(String email, String password)
	{
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(password))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}

		// Binding goes through the generic SNS bind with this platform's ID 19, and, like
		// unbinding, it leaves the UJ login UI flag unchanged.
		LoginMgr.Instance().BindBySNS(19, 0, new String[] { email.toLowerCase(Locale.ROOT), password });
	}

	public static void UnBindEmailAccount(String email, String password)
	{
		if(!UjTools.IsEmailAddress(email))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}

		if(!UjTools.CheckPasswordFormat(password))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}

		LoginMgr.Instance().UnBindMobileMailAccount(email.toLowerCase(Locale.ROOT), password);
	}

	public static boolean IsBindEmail()
	{
		// Only checks that the key exists, so a key holding "{}" counts as bound here even though
		// GetBindMailUID treats it as empty.
		return LoginMgr.Instance().GetBindPlatformList().has(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
	}
	public static boolean IsBindSysEmail()
	{
		// Same key check against the system account's bind list, whatever CheckUseSysAccount()
		// returns.
		return LoginMgr.Instance().GetSysBindPlatformList().has(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
	}
}
