/*
 * Connects the game to the DMM app store for login and billing, as platform 26 with string id
 * "103". InitDmmGameStore and InitDmmBilling set the flags and credentials that the login and
 * order methods check. CreateUJOrder builds and sends an order request. Failures and the later
 * result from onCreateUjOrderResult are posted back as create-order messages. V_doMessageProcess
 * splits each incoming message into an error code and the remaining fields, then invokes the
 * private handler registered for its type, and that handler passes the result on to the static
 * Callback.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import character.PlayerCharactor;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmAppStorePlatform extends BasePlatform<DmmAppStorePlatform> {
    /**
     * Filled on the first Instance() call and returned unchanged on every later call.
     */
    private static DmmAppStorePlatform instance = null;

    /**
     * Receives every handler's result; while it is null, each handler logs an error and drops the
     * event rather than throwing.
     */
    public static MessageProcess Callback = null;

    public interface MessageProcess{
        void doEventInitResult(int result, String[] extra);
        void doEvenCreateOrder(int result, String[] extra);
        void doEventRequestGold(int result, String[] extra);
        void doEventHandleLostGold(int result, String[] extra);
    }

    /**
     * Message type keys: the constructor binds each one to a handler, and messages this class
     * posts for platform 26 are tagged with the same keys.
     */
    public static final String DMM_APP_STORE_PLATFORM_INIT_MSG = "1";
    public static final String DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG = "2";
    public static final String DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST = "3";

    public static DmmAppStorePlatform Instance(){
        if(instance == null){
            instance = new DmmAppStorePlatform();
        }
        return instance;
    }

    /**
     * The numeric id 26 is also the id this class passes to MarsMain, PlatformMgr and LoginMgr.
     */
    public DmmAppStorePlatform(){
        super("103",26);
        try{
            // Handlers are found by name and by the parameter types (int, String[]). Renaming one
            // or changing its signature throws NoSuchMethodException, which is only logged, and it
            // skips every registration after the failing one.
            AddMessageProcess(DMM_APP_STORE_PLATFORM_INIT_MSG,getClass().getDeclaredMethod("MsgProcessInitResult",int.class,String[].class));
            AddMessageProcess(DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,getClass().getDeclaredMethod("MsgProcessCreateOrder",int.class,String[].class));
            AddMessageProcess(DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST,getClass().getDeclaredMethod("MsgProcessUJOrderListCount",int.class,String[].class));
        }catch (NoSuchMethodException e){
            UjLog.printStackTrace(e);
        }
    }

    @Override
    protected DmmAppStorePlatform V_Self(){
        return this;
    }

    /**
     * Incoming extra is laid out as [errorCode, field...]; for example ["0", "A1"] becomes
     * errorCode 0 and newExtra ["A1"]. An empty array or a non-numeric first element throws inside
     * the try and is only logged, and a null handler lookup skips the call.
     */
    @Override
    protected void V_doMessageProcess(String type,String[] extra){
        try {
            //extra第一個參數為錯誤代碼
            int errorCode = Integer.parseInt(extra[0]);
            int len = extra.length - 1;
            String[] newExtra = new String[len];
            System.arraycopy(extra,1,newExtra,0,len);

            Method method = GetMessageProcess(type);

            if(method != null){
                // The handlers are private, so reflective invocation needs accessibility switched
                // on first.
                if(method.isAccessible() == false){
                    method.setAccessible(true);
                }
                method.invoke(this,errorCode,newExtra);
            }


        }catch (Exception e){
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Create-order messages come from three places: requestUjOrder's send failure, CreateUJOrder's
     * error path and onCreateUjOrderResult. On success, extra holds the order id.
     */
    @MarsMessageProcessTag(DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG)
    private void MsgProcessCreateOrder(int errorCode ,String[] extra){
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
            return;
        }

        // 67041 is passed on as a lost-gold event with the last ordered item id
        if(errorCode == 67041){
            // lastItemId is whatever the most recent CreateUJOrder call set, so a newer order
            // started before this message arrives changes which item is reported.
            Callback.doEventHandleLostGold(errorCode,new String[]{lastItemId});
        }else {
            Callback.doEvenCreateOrder(errorCode,extra);
        }
    }

    /**
     * The message InitDmmGameStore posts carries code 0 and no further fields.
     */
    @MarsMessageProcessTag(DMM_APP_STORE_PLATFORM_INIT_MSG)
    private void MsgProcessInitResult(int errorCode,String[] extra){

        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEventInitResult");
            return;
        }
        Callback.doEventInitResult(errorCode,extra);
    }

    /**
     * 訊息處理用
     */
    @MarsMessageProcessTag(DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST)
    private void MsgProcessUJOrderListCount(int errorCode,String[] extra){
        // Forwards the order-list reply to doEventRequestGold with the error code already split
        // off.
        if(Callback == null){
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
            return;
        }

        Callback.doEventRequestGold(errorCode, extra);
    }

    private String dmmAppId = "";
    private String billingAppId;
    private String billingKey;
    private String billingToken;
    /**
     * Stays empty until the first CreateUJOrder, so a lost-gold event before any order reports an
     * empty id.
     */
    private String lastItemId = "";
    /**
     * Guards InitDmmGameStore so that it runs once; later calls keep the first app id and adult
     * flag.
     */
    private boolean gameStoreInitialized = false;
    private boolean billingInitialized = false;
    private boolean isAdult;

    /**
     * Always returns 0. Only the first call stores its arguments and posts the init message with
     * code 0, so repeated calls neither update dmmAppId nor post again.
     */
    public int InitDmmGameStore(String dmmAppId, boolean adult) {
        if(!gameStoreInitialized) {
            UjLog.LogDebug("Init DmmGameStore.");
            this.dmmAppId = dmmAppId;
            isAdult = adult;
            gameStoreInitialized = true;
            MarsMain.Instance().SendMessageWithPlatformId(26,
                    DMM_APP_STORE_PLATFORM_INIT_MSG,
                    new String[]{ String.valueOf(0) });
        }

        return 0;
    }

    /**
     * Unlike InitDmmGameStore, this can run again, replacing the credentials that every later
     * restoreBillingSession call uses; it always returns 0.
     */
    public int InitDmmBilling(String appId, String key, String token) {
        UjLog.LogDebug("Init DmmBilling.");
        billingAppId = appId;
        billingKey = key;
        billingToken = token;

        billingInitialized = true;
        return 0;
    }

    /**
     * Returns 67001 before InitDmmGameStore. Otherwise it sets request mode 0, passes usid to the
     * platform manager's entry 26 and returns 0 without waiting for a login result.
     */
    public int LoginByDmmAppStore(String usid){
        if(is_isInit() == false){
            return 67001;
        }

        LoginMgr.Instance().SetRequestMode(0);
        PlatformMgr.Instance().Get(26).Login(new String[]{ usid });

        return 0;
    }

    public int CreateUJOrder(String paymentId, String item, int quantity, int unitPrice, String sessionId){
        // Stored before the request, so MsgProcessCreateOrder's 67041 branch can name the item
        // even when this request fails.
        lastItemId = item;

        int res = requestUjOrder(paymentId, item, quantity, unitPrice, sessionId);

        // A zero result means only that the request was sent, and the outcome comes later through
        // onCreateUjOrderResult. When sendMarsRequest returns -1, Callback gets two
        // create-order messages: code 1 from requestUjOrder, then 67005 from here.
        if(res != 0){
            MarsMain.Instance().SendMessageWithPlatformId(26,DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,new String[]{ String.valueOf(res) });
        }
        return res;
    }

    /**
     * Returns 67026 when billing is not initialized or the character restore fails. Otherwise it
     * returns whatever sendRequest returns for request 12 with the three billing credentials.
     */
    public int RequestUJOrderList() {
        if (!restoreBillingSession(billingAppId, billingKey, billingToken))
            return 67026;

        UjLog.LogDebug("DmmAppStorePlatform-doRequestUJOrderList");
        return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                12,
                new String[] {
                        billingAppId,
                        billingKey,
                        billingToken
                });
    }

    @Override
    protected boolean DoInitialize(Object[] extra){
        UjLog.LogInfo("DmmAppStorePlatform : do init");
        return true;
    }

    /**
     * Returns false with no network or an empty extra; extra[0] must be a String, or the cast
     * throws.
     */
    @Override
    protected boolean DoLogin(Object[] extra){
        if(!NetworkAgentMgr.getInstance().checkNetworkAvailable()){
            return false;
        }

        if(extra.length < 1){
            return false;
        }
        UjLog.LogInfo("DmmAppStorePlatform : do login");
        String usid = (String)extra[0];

        LoginMgr.Instance().RequestDispatcherSns(26,usid);
        return true;
    }

    public String get_dmmAppId(){
        return dmmAppId;
    }

    /**
     * Checks run in order: game store init (67001), then billing session (67026). A return of 0
     * means only that the request was sent.
     */
    private int requestUjOrder(String paymentId, String itemId, int quantity, int unitPrice, String sessionId) {
        if(!is_isInit())
            return 67001;

        if (!restoreBillingSession(billingAppId, billingKey, billingToken))
            return 67026;

        UjLog.LogInfo("[DMM] request uj order id");

        try {
            // Quantity and unit price are sent as strings; quantity 2 and unitPrice 500 become
            // "quantity":"2" and "unit_price":"500".
            JSONObject item = new JSONObject();
            item.put("id", itemId);
            item.put("quantity", String.valueOf(quantity));
            item.put("unit_price", String.valueOf(unitPrice));

            JSONObject clientExtra = new JSONObject();
            clientExtra.put("app_id", dmmAppId);
            clientExtra.put("paymentId", paymentId);
            clientExtra.put("isAdult", isAdult);
            clientExtra.put("item", item);

            // isAdult selects request code 13, otherwise 11, and is also sent inside clientExtra.
            int ret = sendMarsRequest(
                    itemId,
                    isAdult ? 13 : 11,
                    billingAppId,
                    billingKey,
                    billingToken,
                    sessionId,
                    clientExtra);
            // A -1 here posts create-order code 1 at once and then reports 67005 to the caller.
            if (ret == -1) {
                MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                        new String[] { "1" } );
                return 67005;
            }
        } catch (JSONException e) {
            // JSON and runtime failures map to the same 67005 as a failed send, but post no
            // message here.
            UjLog.printStackTrace(e);
            return 67005;
        } catch (RuntimeException e) {
            UjLog.printStackTrace(e);
            return 67005;
        }
        return 0;
    }

    /**
     * False until InitDmmBilling has run; after that, the character restore result decides.
     */
    private boolean restoreBillingSession(String appId, String key, String token) {
        if (!is_isInitBilling())
            return false;
        return PlayerCharactor.getInstance().restoreCharacter(appId, key, token);
    }

    /**
     * State 0 posts ["0", orderId], which arrives as doEvenCreateOrder(0, [orderId]). Any other
     * state posts only the code: 67005 is also logged as an error, every code except 67041 shows a
     * toast, and 67041 ends in doEventHandleLostGold.
     */
    @Override
    protected void onCreateUjOrderResult(int state,String orderId,String[] extra){
        UjLog.LogDebug("V_OnCreateUjOrder: " + state + ", " + orderId);
        if(state != 0){
            if(state == 67005){
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = "+ state + ")");
            }
            if(state != 67041){
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + state);
            }
            MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                    new String[] { String.valueOf(state) } );
            return;
        }
        MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG,
                new String[] { String.valueOf(state), orderId } );
    }
    /**
     * Logs a warning on every call made before InitDmmGameStore, including those from
     * LoginByDmmAppStore and requestUjOrder.
     */
    public boolean is_isInit() {
        if (!gameStoreInitialized)
            UjLog.LogWarn("Lost dmm parameters, please set first. !!!");
        return gameStoreInitialized;
    }

    public boolean is_isInitBilling() {
        return billingInitialized;
    }
}
