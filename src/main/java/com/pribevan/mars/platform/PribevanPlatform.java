/*
 * Connects the game to web pages and order queries for platform "3". Request methods check
 * character data held by PlayerCharactor, pack it into string arrays and pass them to
 * NetworkAgentMgr under numeric request ids. Replies arrive as messages whose ids the constructor
 * maps to private handlers, and those handlers forward to the static Callback. Until
 * onInitWebBilling receives result 0, RequestUJOrderList and any OpenUJWebPages call that needs
 * character data return 67039. Every page opener ends in openWebRequest, which builds a fixed
 * twelve-field request.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import androidx.annotation.NonNull;

import app.ui.AccountDialogManager;

import com.pribevan.mars.annotation.KeepForMSDK;
import com.pribevan.mars.annotation.KeepForMSDKExportAPI;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;

import character.PlayerCharactor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PribevanPlatform
	extends BasePlatform<PribevanPlatform>
{
	private static PribevanPlatform					instance							= null;

	/**
	 * Receives every forwarded reply. While it is null, each handler only logs an error and the
	 * reply is dropped.
	 */
	public static PribevanPlatform.MessageProcess	Callback							= null;

	public PribevanPlatform()
	{
		// "3" is the same platform id that InitUJWebBilling and onInitWebBilling pass to
		// SendMessage. The handlers are private, so getDeclaredMethod is needed to find them. If a
		// handler is renamed, the lookup throws, the exception is only logged, and that
		// registration and every later one are skipped.
		super("3", 10);
		try {
			AddMessageProcess(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getDeclaredMethod("MsgProcessUJOrderListCount", new Class[] { String[].class }));
			AddMessageProcess(CB_EVENT_INIT_UJ_WEB_BILLING, getClass().getDeclaredMethod("MsgProcessInitUJWebBilling", new Class[] { String[].class }));
			AddMessageProcess(CB_EVENT_GET_UJ_WEB_URL, getClass().getDeclaredMethod("MsgProcessGetUJWebURL", new Class[] { String[].class }));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}

	@Deprecated
	public static final int							OptionAutoOpenURL					= 0;
	@Deprecated
	public static final int							OptionPassURL						= 1;

	/**
	 * Returned only by the deprecated static RequestUJOrderList. The instance version returns 0,
	 * 67026, 67039 or 41009 instead.
	 */
	public static final int							STATUS_PRIBEVAN_PLATFORM_SUCCESS						= 0;
	public static final int							STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA				= 1;
	public static final int							STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR						= 2;

	public static final String						PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST	= "1";

	public static final String						CB_EVENT_INIT_UJ_WEB_BILLING		= "2";

	public static final String						CB_EVENT_GET_UJ_WEB_URL			= "3";

	public static PribevanPlatform Instance()
	{
		if (null == instance) {
			instance = new PribevanPlatform();
		}
		return instance;
	}

	/**
	 * call back when receiving the user's orders.
	 * */
	@MarsMessageProcessTag(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST)
	private void MsgProcessUJOrderListCount(String[] data) {
		// data[0] must be a decimal count. It is parsed after the order-list callback, so a
		// non-numeric value throws once doUJEventUJOrderListCount has already run.
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doEventRequestGold");
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventUJOrderListCount");
		} else {
			Callback.doUJEventUJOrderListCount(data);
			// The gold callback fires only for a positive count: {"3"} reaches both callbacks,
			// while {"0"} reaches only the first.
			if(Integer.parseInt(data[0])>0)
			{
				Callback.doUJEventRequestGold(data);
			}
		}
	}

	/**
	 * call back when web billing initiating is done.
	 * */
	@MarsMessageProcessTag(CB_EVENT_INIT_UJ_WEB_BILLING)
	private void MsgProcessInitUJWebBilling(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventInitUJWebBilling");
		} else {
			Callback.doUJEventInitUJWebBilling(data);
		}
	}

	@MarsMessageProcessTag(CB_EVENT_GET_UJ_WEB_URL)
	private void MsgProcessGetUJWebURL(String[] data) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventGetWebBillingToken");
		} else {
			// The first field becomes the callback's int and the rest shift down one slot, so
			// {"2","a","b"} yields 2 and {"a","b"}. An empty array throws before the callback
			// runs.
			int page = Integer.parseInt(data[0]);

			String[] newData = new String[data.length - 1];
			System.arraycopy(data, 1, newData, 0, newData.length);

			Callback.doUJEventGetUJWebURL(page, newData);
		}
	}

	@Deprecated
	public static int RequestUJOrderList(String serverID, String UJToken, String userID) {
		// Checks the caller's values rather than the stored character. It sends them as server,
		// token, user under request id 12, and only -1 from sendRequest counts as failure.
		if (!PlayerCharactor.getInstance().isValidCharacterInfo(serverID, UJToken, userID)) {
			return STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA;
		}

		UjLog.LogDebug("RequestUJOrderList");

		String[] param = {serverID, UJToken, userID};
		final int result = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, param);
		if (result == -1) {
			return STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR;
		}
		return STATUS_PRIBEVAN_PLATFORM_SUCCESS;
	}

	@KeepForMSDKExportAPI
	public int RequestUJOrderList() {
		// With no stored character to send, this returns 67039 without touching the network.
		if (!isInit()) {
			UjLog.LogWarn("UJWebBilling not init yet. Please call `InitUJWebBilling` first.");
			return 67039;
		}

		if (!PlayerCharactor.getInstance().isValidCharacterInfo(getServerId(), getSessionToken(), getUserId())) {
			return 67026;
		}

		UjLog.LogDebug("RequestUJOrderList");

		String[] param = {getServerId(), getSessionToken(), getUserId()};
		final int result = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, param);
		if (result == -1) {
			return 41009;
		}
		return 0;
	}

	@KeepForMSDKExportAPI
	public int InitUJWebBilling(String userId, String serverId, String sessionToken) {
		// A failed send also fires the init message with 41009, so listeners hear about it just as
		// they would hear a reply. Success returns 0, and initialized stays false until
		// onInitWebBilling receives 0.
		if (!PlayerCharactor.getInstance().isValidCharacterInfo(userId, serverId, sessionToken)) {
			return 67026;
		}

		UjLog.LogDebug("InitUJWebBilling ...");
		String[] params = { userId, serverId, sessionToken };
		final int result = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 121, params);
		if (result == -1) {
			MarsMain.Instance().SendMessage("3", CB_EVENT_INIT_UJ_WEB_BILLING, new String[]{ String.valueOf( 41009 ) });
			return 41009;
		}
		return 0;
	}

	@Deprecated
	public static void OpenGetBackPanel() {
		AccountDialogManager.getInstance().showFrameAsync(1);
	}

	@Deprecated
	public static void StartUJWeb(String serverId, String senderID, String languageCode, String sessionToken) {
		StartUJWeb(serverId, senderID, languageCode, "", "", sessionToken);
	}

	@Deprecated
	public static void StartUJWeb(String serverId, String senderID, String languageCode, String page, String actionKey) {
		StartUJWeb(serverId, senderID, languageCode, page, actionKey, "");
	}

	@Deprecated
	public static void StartUJWeb(String serverId, String senderID, String languageCode, String page, String actionKey, String sessionToken) {
		// languageCode must be a decimal string, or parseInt throws. It fills the li slot, with
		// payment 0 and the four trailing fields empty.
		openWebRequest(serverId, senderID, page, actionKey,
						Integer.parseInt(languageCode), sessionToken,
						0, "", "", "", "");
	}

	@Deprecated
	public static void StartUJWebWithCountryCode(String serverId, String senderID, String languageCode, String page, String actionKey, String sessionToken, String countryCode) {
		openWebRequest(serverId, senderID, page, actionKey,
						Integer.parseInt(languageCode), sessionToken,
						0, "", "", countryCode, "");
	}

	@Deprecated
	public static void StartWebBilling(String characterID, String loginType, String loginAccount, String sessionToken) {
		// Arguments are placed by position: loginAccount lands in the page slot, sessionToken in
		// actionKey, and the fixed 3 in li.
		openWebRequest(characterID, loginType,
						loginAccount, sessionToken,
						3,
						"", 0, "", "", "", "");
	}

	@Deprecated
	public static void CloseAllPanell() {
		AccountDialogManager.getInstance().postMessage(0, null);
	}

	@Deprecated
	public static void StartUJWebExtend(String characterId, String sender, String languageCode, String page, String actionKey, String sessionToken, int paymentChannel, String customerId) {
		openWebRequest(characterId, sender,
						page, actionKey,
						Integer.parseInt(languageCode), sessionToken,
						paymentChannel, "", "", customerId, "");
	}

	@Deprecated
	public static void DoPurchase(String characterId, String sender, String sessionToken, String productCode, String customerId) {
		// Slots are filled by position, not by name: sessionToken goes first, characterId second,
		// 3 into li and sender into the sessionToken slot. productCode and customerId take the
		// proprietary and preTransactionId slots.
		openWebRequest(sessionToken, characterId,
						"", "",
						3, sender,
						0, productCode, customerId, "", "");
	}

	@Deprecated
	public static void DoPurchaseWithCountryCode(String characterId, String sender, String sessionToken, String productCode, String customerId, String countryCode) {
		openWebRequest(sessionToken, characterId,
						"", "", 3, sender,
						0, productCode, customerId, countryCode, "");
	}

	@Deprecated
	public static void DoPurchaseWithPaymentChannel(String characterId, String sender, String sessionToken, String productCode, String customerId, int paymentChannel, String shippingId, String preTransactionId) {
		// Same layout as DoPurchase, with paymentChannel added and shippingId and preTransactionId
		// placed in the customerId and shippingId slots.
		openWebRequest(sessionToken, characterId,
						"", "",
						3, sender,
						paymentChannel, productCode, customerId, shippingId, preTransactionId);
	}

	@KeepForMSDKExportAPI
	public int DoPurchaseWithCountryCode(String productCode, String customerId, String countryCode) {
		// Redirect 3 requires prior initialization. productCode, customerId and countryCode travel
		// as actionKey, sessionToken and characterId.
		return OpenUJWebPages(3, 0, "", "", productCode, customerId, countryCode, "");
	}

	@KeepForMSDKExportAPI
	public int DoPurchase(String productCode, String customerId) {
		return DoPurchaseWithCountryCode( productCode, customerId, "" );
	}

	@KeepForMSDKExportAPI
	public int DoPurchaseWitAddPaymentChannel(String productCode, String customerId, String countryCode, int paymentChannel, String proprietary) {
		return OpenUJWebPages(3, paymentChannel, "", "", productCode, customerId, countryCode, proprietary);
	}

	@KeepForMSDKExportAPI
	public int OpenUJWebBillingPages(int paymentChannel, String language, String page) {
		return OpenUJWebPages(3, paymentChannel, language, page, "", "", "", "");
	}

	@KeepForMSDKExportAPI
	public int OpenUJWebBillingPagesWithCountryCode(int paymentChannel, String countryCode, String language, String page) {
		return OpenUJWebPages(3, paymentChannel, language, page, "", "", countryCode, "");
	}

	@KeepForMSDKExportAPI
	public int OpenFAQPages(int paymentChannel, String language) {
		return OpenUJWebPages(8, paymentChannel, language, "", "", "", "", "");
	}

	@KeepForMSDKExportAPI
	public int OpenNewsPages(int paymentChannel, String language) {
		// News (2), FAQ (8), PrizeCenter (10) and CustomService (5) are exempt in
		// isNeedCharacterData, so these pages open even before initialization.
		return OpenUJWebPages(2, paymentChannel, language, "", "", "", "", "");
	}

	@KeepForMSDKExportAPI
	public int OpenPrizeCenterPages(int paymentChannel, String language) {
		return OpenUJWebPages(10, paymentChannel, language, "", "", "", "", "");
	}

	@KeepForMSDKExportAPI
	public int OpenCustomerServicePages(int paymentChannel, String language) {
		return OpenUJWebPages(5, paymentChannel, language, "", "", "", "", "");
	}

	@KeepForMSDK
	public int OpenUJWebPages(int url_no, int payment,
							  @NonNull String language,
							  @NonNull String page,
							  @NonNull String actionKey,
							  @NonNull String sessionToken,
							  @NonNull String characterId, @NonNull String communityId) {
		// Before initialization, a page that is not exempt shows a toast and returns 67039. An
		// exempt page is sent with the last login platform's display name as the user, for example
		// {name, device, "", language or locale, page, "8", "", payment, "", "", "", ""}.
		if (!isInit()) {
			if( isNeedCharacterData(url_no) ) {
				UjLog.LogErr("UJWebBilling not init yet. Please call `InitUJWebBilling` first.");
				UjTools.SafeToast( String.format("%S - [%s]",
						UjTools.GetStringResource("InitializeIAPBlock2"),
						String.valueOf(67039)) );
				return 67039;
			}

			final String sender = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
			return openWebRequest(sender, "", language, page, url_no, "", payment, "", "", "", "");
		}

		// After initialization the stored character fills the user, server and session slots.
		// language takes the page slot and page takes the actionKey slot, while the caller's four
		// strings fill the trailing fields.
		return openWebRequest(getUserId(), getServerId(), language, page, url_no, getSessionToken(), payment, actionKey, sessionToken, characterId, communityId);
	}

	public void onInitWebBilling(int res, String userId, String serverId, String sessionToken) {
		// Only result 0 restores the character and sets initialized. Any other code clears it, so
		// a failed re-init drops an earlier success. In both cases the result goes out as a
		// one-element array, for example {"0"}.
		if (res == 0) {
			UjLog.LogInfo("onInitWebBilling success");
			PlayerCharactor.getInstance().restoreCharacter( userId, serverId, sessionToken );
			initialized = true;
		} else {
			UjLog.LogInfo("onInitWebBilling fail");
			ResetInit();
		}

		MarsMain.Instance().SendMessage("3", CB_EVENT_INIT_UJ_WEB_BILLING, new String[]{ String.valueOf(res) });
	}


	private static int openWebRequest(String userId, String serverId, String page, String actionKey,
									  int li,
									  String sessionToken,
									  int payment, String proprietary, String preTransactionId,
									  String customerId, String shippingId) {
		// Twelve positional fields: user, "BRAND_MODEL", server, page (or the SDK locale tag when
		// page is empty), action key, li, session token, payment, proprietary, preTransactionId,
		// customerId, shippingId. page must be non-null because equals is called on it.
		String []params = new String[] {
				userId, Build.BRAND + "_" + Build.MODEL, serverId,
				page.equals("") ?
						UjTools.LanguageToLocale( UjTools.GetSDKLanguage() ).toLanguageTag()
						: page,
				actionKey, String.valueOf(li), sessionToken,
				String.valueOf(payment), proprietary, preTransactionId, customerId, shippingId
		};
		return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 15, params);
	}

	/**
	 * SOURCE retention discards the annotation after compiling, but its int fields remain ordinary
	 * constants. They are the url_no values taken by OpenUJWebPages and isNeedCharacterData.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface UJWebRedirectNo {
		int Home = 0;
		int CustomService = 5;
		int News = 2;
		int FAQ = 8;
		int PrizeCenter = 10;
		int RedeemPackageCode = 6;
		int WebBilling = 3;
		int OnSale = 9;

		/** RedeemPackageCodePath for computer. */
		int RedeemPackageCode_For_PC = 56;
		/** WebBillingPath for computer. */
		int WebBilling_For_PC = 53;
		/** OnSaleProductsPath for computer.*/
		int OnSale_For_PC = 59;
	}

	@Retention( RetentionPolicy.SOURCE )
	public @interface Action {
		int InitUJWebBilling = 1;
		int GetWebBillingToken = 2;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface UJWebOption {
		int AutoOpenURL = 0;
		int PassURL = 1;
	}

	/**
	 * Implemented by the game and assigned to Callback. doUJEventGetUJWebURL receives the parsed
	 * first field plus the remaining fields.
	 */
	public interface MessageProcess {
		void doUJEventUJOrderListCount(String[] data);

		void doUJEventRequestGold(String[] data);

		void doUJEventInitUJWebBilling(String[] data);

		void doUJEventGetUJWebURL(int action, String[] data);
	}

	/**
	 * The user id sent is the character name, and the session token is the character id, both read
	 * from PlayerCharactor on each call.
	 */
	private String getUserId() {
		return PlayerCharactor.getInstance().getCharacterName();
	}

	private String getServerId() {
		return PlayerCharactor.getInstance().getServerId();
	}

	private String getSessionToken() {
		return PlayerCharactor.getInstance().getCharacterId();
	}

	public boolean isInit() {
		return initialized;
	}

	public void ResetInit() {
		initialized = false;
	}

	/**
	 * Set only by onInitWebBilling on result 0 and cleared by ResetInit. It gates
	 * RequestUJOrderList and OpenUJWebPages.
	 */
	private boolean initialized = false;

	/**
	 * True for every redirect except News, CustomService, FAQ and PrizeCenter: WebBilling (3)
	 * needs data, FAQ (8) does not. Unlisted numbers such as 0 or 53 also count as needing data.
	 */
	public boolean isNeedCharacterData(int redirectNo) {
		return ( redirectNo != UJWebRedirectNo.News &&
					redirectNo != UJWebRedirectNo.CustomService &&
					redirectNo != UJWebRedirectNo.FAQ &&
					redirectNo != UJWebRedirectNo.PrizeCenter
				);
	}

	@Override
	protected boolean DoInitialize(Object[] InitParamObject)
	{
		UjLog.LogInfo("PribevanPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] LoginParamObject)
	{
		UjLog.LogInfo("PribevanPlatform : do login");
		return true;
	}

	@Override
	protected PribevanPlatform V_Self()
	{
		return this;
	}
}
