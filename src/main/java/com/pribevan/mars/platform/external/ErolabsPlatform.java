/*
 * Connects the game to Erolabs login and billing, as platform 29 with string id "105". The
 * constructor maps six incoming message types to private handlers that pass the raw string array
 * to the static Callback, or log and drop it while Callback is unset. InitErolabs must run before
 * login or bind, and InitErolabsBilling must run before purchases or order-list requests.
 * LogoutErolabs clears only the billing state. Outgoing work goes through PlatformMessenger agent
 * calls and through sendPlatformMessage, which posts status messages under the same "105" id.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import character.PlayerCharactor;
import messaging.PlatformMessenger;

public class ErolabsPlatform extends BasePlatform<ErolabsPlatform> {

    public static String EROLABS_PLATFORM_STATUS_SUCCESS = "0";
    public static String EROLABS_PLATFORM_STATUS_FAIL = "-1";

    /**
     * Shared receiver for all six handlers; each checks it for null and logs instead of calling
     * it.
     */
    public static MessageProcess Callback = null;

    public interface MessageProcess{
        void doErolabsEventInitResult(String[] extra);
        void doErolabsEventBillingInitResult(String[] extra);
        void doErolabsEventPurchaseFailed(String[] extra);
        void doErolabsEventRequestGold(String[] extra);
        void doErolabsEventHandleLostGold(String[] extra);
        void doErolabsEventUpdateEcoin(String[] extra);
    }

    /**
     * Types 1, 12, 2, 3, 8 and 7 are bound to handlers in the constructor, while 4, 5 and 6 are
     * posted outward by login, bind and logout.
     */
    public static final String EROLABS_PLATFORM_INIT_MSG = "1";
    public static final String EROLABS_PLATFORM_BILLING_INIT_MSG = "12";
    public static final String EROLABS_PLATFORM_PURCHASE_FAILED = "2";
    public static final String EROLABS_PLATFORM_GET_ORDER_LIST = "3";
    public static final String EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "8";
    public static final String EROLABS_PLATFORM_UPDATE_ECOIN = "7";

    public static final String EROLABS_PLATFORM_ACCOUNT_LOGIN = "4";
    public static final String EROLABS_PLATFORM_ACCOUNT_BIND = "5";
    public static final String EROLABS_PLATFORM_ACCOUNT_LOGOUT = "6";

    private static ErolabsPlatform instance = null;
    public static ErolabsPlatform Instance(){
        if(instance == null){
            instance = new ErolabsPlatform();
        }
        return instance;
    }

    /**
     * Handlers are looked up by name with a single String[] parameter. A NoSuchMethodException is
     * only logged, and it skips every registration after the failing one.
     */
    public ErolabsPlatform(){
        super("105", 29);
        try {
            AddMessageProcess(EROLABS_PLATFORM_INIT_MSG, getClass().getDeclaredMethod("MsgProcessInitResult", String[].class));
            AddMessageProcess(EROLABS_PLATFORM_BILLING_INIT_MSG, getClass().getDeclaredMethod("MsgProcessBillingInitResult", String[].class));
            AddMessageProcess(EROLABS_PLATFORM_PURCHASE_FAILED, getClass().getDeclaredMethod("MsgProcessPurchaseFailed", String[].class));
            AddMessageProcess(EROLABS_PLATFORM_GET_ORDER_LIST, getClass().getDeclaredMethod("MsgProcessOrderListCount", String[].class));
            AddMessageProcess(EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, getClass().getDeclaredMethod("MsgProcessCreateHandleLostGoldEvent", String[].class));
            AddMessageProcess(EROLABS_PLATFORM_UPDATE_ECOIN, getClass().getDeclaredMethod("MsgProcessUpdateEcoin", String[].class));
        }
        catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    protected ErolabsPlatform V_Self(){
        return this;
    }

    /*Sdk message process*/
    @MarsMessageProcessTag(EROLABS_PLATFORM_INIT_MSG)
    private void MsgProcessInitResult(String[] status){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventInitResult");
            return;
        }
        // The init message from InitErolabs carries ["0"].
        Callback.doErolabsEventInitResult(status);
    }

    @MarsMessageProcessTag(EROLABS_PLATFORM_BILLING_INIT_MSG)
    private void MsgProcessBillingInitResult(String[] status){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventBillingInitResult");
            return;
        }
        Callback.doErolabsEventBillingInitResult(status);
    }

    @MarsMessageProcessTag(EROLABS_PLATFORM_PURCHASE_FAILED)
    private void MsgProcessPurchaseFailed(String[] msg){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventPurchaseFailed");
            return;
        }
        Callback.doErolabsEventPurchaseFailed(msg);
    }

    @MarsMessageProcessTag(EROLABS_PLATFORM_GET_ORDER_LIST)
    private void MsgProcessOrderListCount(String[] data){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventRequestGold");
            return;
        }

        // data[0] is the order count. With ["2", ...], the whole array, count included, is
        // forwarded. A count of 0 or less is dropped silently, and a non-numeric count throws
        // NumberFormatException out of this handler.
        int count = Integer.parseInt(data[0]);
        if(count > 0){
            Callback.doErolabsEventRequestGold(data);
        }
    }

    @MarsMessageProcessTag(EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT)
    private void MsgProcessCreateHandleLostGoldEvent(String[] data){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventHandleLostGold");
            return;
        }
        Callback.doErolabsEventHandleLostGold(data);
    }

    @MarsMessageProcessTag(EROLABS_PLATFORM_UPDATE_ECOIN)
    private void MsgProcessUpdateEcoin(String[] data){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventUpdateEcoin");
            return;
        }

        Callback.doErolabsEventUpdateEcoin(data);
    }

    /* game params */
    private String billingId;
    /**
     * The three billing credentials are set by InitErolabsBilling and reset to "" by
     * LogoutErolabs. They feed restoreBillingSession and every agent call.
     */
    private String billingAppId;
    private String billingKey;
    private String purchaseId = ""; // 暫時保存用
    /**
     * Set by InitErolabs and never cleared, not even by LogoutErolabs.
     */
    private boolean initialized = false;
    private boolean billingInitialized = false;
    /*end params*/
    private void sendPlatformMessage(String type ,String[] data){
        // Posts under the same "105" id that the constructor gives to the base class.
        MarsMain.Instance().SendMessage("105",type,data);
    }



    /**
     * Returns 0 on every call; only the first one sets initialized and posts the init message
     * ["0"].
     */
    public int InitErolabs() {
        if(!initialized) {
            UjLog.LogDebug("Init Erolabs.");
            initialized=true;
            sendPlatformMessage(EROLABS_PLATFORM_INIT_MSG,new String[]{String.valueOf(0)});
        }
        return 0;
    }

    /**
     * bindSnsId, bindSnsType and UjId are only forwarded to sendAgentData6, not kept. Calling this
     * again replaces the stored credentials.
     */
    public int InitErolabsBilling(String billingId,String appId,String key,String bindSnsId,String bindSnsType, String UjId) {
        UjLog.LogDebug("Init Erolabs Billing.");
        this.billingId = billingId;
        billingAppId = appId;
        billingKey = key;
        billingInitialized = true;
        PlatformMessenger.getInstance().sendAgentData6(billingId,appId,key,bindSnsId,bindSnsType,UjId);
        return 0;
    }

    /**
     * Clears the billing credentials and flag but leaves initialized set. So LoginByErolabs still
     * works, while DoPurchase and RequestUJOrderList refuse until InitErolabsBilling runs again.
     */
    public int LogoutErolabs() {
        UjLog.LogDebug("Erolabs Logout.");
        billingId = "";
        billingAppId = "";
        billingKey = "";
        billingInitialized = false;
        sendPlatformMessage(EROLABS_PLATFORM_ACCOUNT_LOGOUT,new String[]{String.valueOf(0)});
        return 0;
    }

    /**
     * Returns 67001 before InitErolabs. Otherwise it posts type "4" before starting the login, so
     * that message goes out whatever the login's outcome, then sets request mode 0 and passes
     * snsId to the platform manager's entry 29.
     */
    public int LoginByErolabs(String snsId){
        if(is_isInit() == false){
            return 67001;
        }
        sendPlatformMessage(EROLABS_PLATFORM_ACCOUNT_LOGIN,new String[]{String.valueOf(0)});
        LoginMgr.Instance().SetRequestMode(0);
        PlatformMgr.Instance().Get(29).Login(new String[]{snsId});

        return 0;
    }

    /**
     * Same flow as LoginByErolabs, but it posts type "5" and sets request mode 1 and bind mode 2
     * before the login call.
     */
    public int BindByErolabs(String snsId){
        if(is_isInit() == false){
            return 67001;
        }
        sendPlatformMessage(EROLABS_PLATFORM_ACCOUNT_BIND,new String[]{String.valueOf(0)});
        LoginMgr.Instance().SetRequestMode(1);
        LoginMgr.Instance().SetBindMode(2);
        PlatformMgr.Instance().Get(29).Login(new String[]{snsId});

        return 0;
    }

    @Override
    protected boolean DoInitialize(Object[] extra) {
        UjLog.LogInfo("ErolabsPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] extra){
        // Returns false with no network or an empty extra; extra[0] must be a String, or the cast
        // throws.
        if(!NetworkAgentMgr.getInstance().checkNetworkAvailable()){
            return false;
        }

        if(extra.length < 1){
            return false;
        }
        UjLog.LogInfo("ErolabsPlatform : do login");
        String usid = (String)extra[0];

        LoginMgr.Instance().RequestDispatcherSns(29,usid);
        return true;
    }

    @Override
    protected void onCreateUjOrderResult(int state,String orderId,String[] extra){
        // Only logs; nothing is posted from this path, so Callback hears nothing here.
        UjLog.LogDebug("V_OnCreateUjOrder: " + state + ", " + orderId);
    }

    /*判斷是否初始化過*/
    public boolean is_isInit() {
        // Warns on every call made before InitErolabs.
        if (!initialized)
            UjLog.LogWarn("Lost Erolabs parameters, please set first. !!!");
        return initialized;
    }

    public boolean is_isInitBilling() {
        return billingInitialized;
    }

    /**
     * Without billing init, it shows a toast and returns without sending. %S upper-cases the
     * resource text, giving that text in capitals followed by " - [67039]". With billing, tid is
     * kept in purchaseId and the purchase goes to sendAgentData8 with the stored credentials, and
     * no result is returned here.
     */
    public void DoPurchase(String tid, String iap_id,String product_info,String price,String currency){
        UjLog.LogWarn("Do Erolabs Purchase: " + tid);
        if(is_isInitBilling() == false){
            UjTools.SafeToast(String.format("%S - [%s]", UjTools.GetStringResource("InitializeIAPBlock2"), String.valueOf(67039)));
            return;
        }
        purchaseId = tid;
        PlatformMessenger.getInstance().sendAgentData8(tid,billingId,billingAppId,billingKey,iap_id,product_info,price,currency);
    }

    /**
     * False when billing is not initialized; otherwise the character restore with id, appId and
     * key decides.
     */
    private boolean restoreBillingSession(String id,String appId, String key) {
        if (is_isInitBilling() == false)
            return false;
        return PlayerCharactor.getInstance().restoreCharacter(id, appId, key);
    }

    /**
     * Returns 67026 when the session cannot be restored. Otherwise it sends the order-list request
     * and returns 0 straight away, whatever the reply.
     */
    public int RequestUJOrderList() {
        if (restoreBillingSession(billingId,billingAppId, billingKey) == false)
            return 67026;

        UjLog.LogDebug("ErolabsPlatform-doRequestUJOrderList");
        PlatformMessenger.getInstance().sendAgentData3(billingId,billingAppId,billingKey);
        return 0;
    }


}
