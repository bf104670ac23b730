/*
 * Connects the app's Google features (sign-in, bound-account lookup, stored Google profile fields
 * and Play Billing) to a single callback object. Outgoing calls go to GoogleSignInManager,
 * LoginMgr, GoogleBillingManager and OrderCacheMgr. Several failure paths post a message through
 * MarsMain.SendMessage on platform "2", using the id constants declared here. Each id has a
 * private handler, tagged with @MarsMessageProcessTag, that checks the static Callback and
 * forwards the arguments; inventory, billing-config, init and API results are parsed first. Shared
 * state is the lazily created singleton, the Callback and an iabReady flag that the init-finished
 * and RSA-mismatch handlers update.
 */
package com.pribevan.mars.platform;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.platform.callback.IGooglePlatformEvent;

import app.data.PrefsDictionary;
import app.data.SystemSettings;
import billing.GoogleBillingManager;
import billing.OrderCacheMgr;
import google.signin.GoogleSignInManager;
import regions.RegionFlags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform extends BasePlatform<GooglePlatform> {

    public static final String STATE_SUCCESS = "0";
    public static final String STATE_ERROR   = "1";
    public static final String STATE_CANCEL  = "2";

    /**
     * These ids are the second argument of MarsMain.SendMessage under platform "2". Each value
     * below is the tag of exactly one handler method in this class, so changing a value changes
     * which handler receives that message.
     */
    public static final String GOOGLE_PLATFORM_INIT_FINISHED_MSG            = "1";
    public static final String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG        = "2";
    public static final String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG          = "3";
    public static final String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG            = "4";
    public static final String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
    public static final String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG      = "6";
    public static final String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH     = "7";
    public static final String GOOGLE_PLATFORM_VERIFY_FAIL_MSG              = "9";
    public static final String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST           = "10";
    public static final String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11";
    public static final String GOOGLE_LOGIN_SUCCESS_MSG                     = "12";
    public static final String GOOGLE_LOGIN_FAIL_MSG                        = "13";
    public static final String GOOGLE_LOGIN_CANCEL_MSG                      = "14";
    public static final String GOOGLE_REVOKE_ACCESS_MSG                     = "15";
    public static final String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG          = "16";
    public static final String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO          = "17";
    public static final String GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "18";
    public static final String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG         = "19";
    public static final String GOOGLE_PLATFORM_PURCHASE_PENDING_MSG          = "20";
    public static final String GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG  = "21";
    public static final String GOOGLE_PLATFORM_REQUEST_GOLD                 = "22";
    /**
     * Response from Google Play(If Google response getBillingConfigAync()).
     * Index is 0 (int) -> request result, 0 -> success, others -> error
     * Index is 1 (String) -> billing info or error messages
     */
    public static final String GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG = "23";

    /**
     * Supplies bodies for seven login, API-connection and order-info events that only log a
     * warning. An implementation assigned to Callback can therefore leave these seven events out.
     */
    public interface MessageProcess extends IGooglePlatformEvent {

        @Override
        default void doEventGooglePlayLoginSuccess(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
        }

        @Override
        default void doEventGooglePlayLoginFail(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
        }

        @Override
        default void doEventGooglePlayLoginCancel(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
        }

        @Override
        default void doEventGooglePlayRevokeAccess(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
        }

        @Override
        default void doEventGooglePlayApiConnected(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
        }

        @Override
        default void doEventGooglePlayApiConnectionSuspended(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
        }

        @Override
        default void doEventGotGPPOrderInfo(String[] args) {
            UjLog.LogWarn("[Missing implementation] Please implement an instance for GooglePlatform.Callback doEventGotGPPOrderInfo");
        }

    }

    /**
     * Static, so it is shared by every instance. While it is null, isCallbackReady makes each
     * handler log an error and drop the event; only the lost-gold handler also shows a toast.
     */
    public static MessageProcess Callback;

    private static GooglePlatform instance = null;

    // Set from the result of the IAB init message
    private boolean iabReady = false;

    /**
     * Creates the object on the first call and returns that same object afterwards; this class
     * never reassigns the field once it is set.
     */
    public static GooglePlatform Instance()
    {
        if (instance == null)
        {
            instance = new GooglePlatform();
        }
        return instance;
    }

    public GooglePlatform()
    {
        // Platform id "2" matches the first argument this class passes to MarsMain.SendMessage.
        // The value 3 matches the one passed to LoginMgr's SNS login, bind and unbind calls below.
        super("2", 3);
        RegisterMessageProcessWithTags();
    }

    /**
     * Returns this so that BasePlatform's generic code receives the concrete GooglePlatform type.
     */
    @Override
    protected GooglePlatform V_Self() {
        return this;
    }

    /**
     * Only logs and reports success; billing is set up separately through the InitGoogleIAB
     * overloads.
     */
    @Override
    protected boolean DoInitialize(Object[] para) {
        UjLog.LogInfo("GooglePlatform : do init" );
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] para) {
        UjLog.LogInfo("GooglePlatform : do init" );
        // Returns false before touching sign-in when the network check fails. A true result only
        // means signInDefault was started, since that call returns nothing to check.
        if (!NetworkAgentMgr.getInstance().checkNetworkAvailable()) {
            return false;
        }

        GoogleSignInManager.getInstance().signInDefault();
        return true;
    }

    /**
     * LoginByGoogle, BindByGoogle and UnBindByGoogle each hand off to LoginMgr with the value 3
     * and do no work of their own.
     */
    public static void LoginByGoogle()
    {
        LoginMgr.Instance().LoginBySNS(3, true);
    }


    public static void BindByGoogle()
    {
        LoginMgr.Instance().BindBySNS(3, 0);
    }

    public static void UnBindByGoogle()
    {
        LoginMgr.Instance().UnBindSNS(3, null);
    }

    public static boolean IsBindGoogle()
    {
        // True whenever the bind list has the "_GO_" key, even if its value is "{}" or "".
        // GetBindGoogleUID treats those values as unbound, so use it when the stored value
        // matters.
        return LoginMgr.Instance().GetBindPlatformList().has("_GO_");
    }

    public static String GetBindGoogleUID()
    {
        // Starts as "" so that when getString throws because "_GO_" is absent, the catch logs the
        // exception and "" is returned.
        String bindUid = "";
        try {
            bindUid = LoginMgr.Instance().GetBindPlatformList().getString("_GO_");

            // new JSONObject().toString() is "{}", so an empty object stored as text counts as
            // unbound. In that case the system bind list is used only when CheckUseSysAccount() is
            // true; otherwise, or when it lacks "_GO_", "" is returned.
            if(bindUid.equals(new JSONObject().toString())
                    || bindUid.equals(""))
            {
                return LoginMgr.Instance().CheckUseSysAccount() ? LoginMgr.Instance().GetSysBindPlatformList().optString("_GO_", "") : "";
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

        return  bindUid;
    }
    /*
     * ----------------------
     * DATA Function Start
     * ----------------------
     */


    public static String GetGoogleAccountUID() {
        // Reads the stored preference first. It is replaced by the SystemSettings value only when
        // MarsDefine.USE_SYSTEM_DATA is true and that value is not empty. For example, pref "a"
        // with system "" returns "a", and with system "b" returns "b". The four getters below
        // repeat this rule for their own keys.
        String value = PrefsDictionary.getInstance().getString("Google_Uid", "");
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountUID().equals("")) {
            value = GetSysGoogleAccountUID();
        }

        return value;
    }

    public static String GetGoogleAccountDisplayName() {
        String value = PrefsDictionary.getInstance().getString("Google_Display_Name", "");
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountDisplayName().equals("")) {
            value = GetSysGoogleAccountDisplayName();
        }

        return value;
    }

    public static String GetGoogleAccountEmail() {
        String value = PrefsDictionary.getInstance().getString("Google_Email", "");
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountEmail().equals("")) {
            value = GetSysGoogleAccountEmail();
        }

        return value;
    }

    public static String GetGoogleAccountType() {
        String value = PrefsDictionary.getInstance().getString("Google_Type", "");
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountType().equals("")) {
            value = GetSysGoogleAccountType();
        }

        return value;
    }

    public static String GetGoogleAccountPhotoUri() {
        String value = PrefsDictionary.getInstance().getString("Google_Photo_Uri", "");
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountPhotoUri().equals("")) {
            value = GetSysGoogleAccountPhotoUri();
        }

        return value;
    }

    /**
     * The UID, email, type and photo setters pass the value through unchanged; only the
     * display-name setter normalises it.
     */
    public static void SetGoogleAccountUID(String value) {
        PrefsDictionary.getInstance().putString("Google_Uid", value);
    }

    public static void SetGoogleAccountDisplayName(String value) {
        // Both null and the literal text "null" are stored as "", so the display-name getter
        // returns "" rather than the word null.
        if(value == null || value.equals("null")){
            value = "";
        }
        PrefsDictionary.getInstance().putString("Google_Display_Name", value);
    }

    public static void SetGoogleAccountEmail(String value) {
        PrefsDictionary.getInstance().putString("Google_Email", value);
    }

    public static void SetGoogleAccountType(String value) {
        PrefsDictionary.getInstance().putString("Google_Type", value);
    }

    public static void SetGoogleAccountPhotoUri(String value) {
        PrefsDictionary.getInstance().putString("Google_Photo_Uri", value);
    }


    /*
     * ----------------------
     * DATA Function
     * ----------------------
     */

    /*
     * ----------------------
     * SYSTEM DATA Function Start
     * ----------------------
     */
    public static String GetSysGoogleAccountUID(){
        // These plain reads of the SystemSettings keys feed the getters above and have no fallback
        // of their own.
        String value = SystemSettings.getInstance().getValue("SYS_Google_Uid");
        return value;
    }
    public static String GetSysGoogleAccountDisplayName(){
        String value = SystemSettings.getInstance().getValue("SYS_Google_Display_Name");
        return value;
    }

    public static String GetSysGoogleAccountEmail(){
        String value = SystemSettings.getInstance().getValue("SYS_Google_Email");
        return value;
    }

    public static String GetSysGoogleAccountType(){
        String value = SystemSettings.getInstance().getValue("SYS_Google_Type");
        return value;
    }

    public static String GetSysGoogleAccountPhotoUri(){
        String value = SystemSettings.getInstance().getValue("SYS_Google_Photo_Uri");
        return value;
    }

    public static void SetSysGoogleAccountUID(String value) {
        SystemSettings.getInstance().setValue("SYS_Google_Uid", value);
    }

    public static void SetSysGoogleAccountDisplayName(String value) {
        // Applies the same null and "null" normalisation as SetGoogleAccountDisplayName, but to
        // the system copy.
        if(value == null || value.equals("null")){
            value = "";
        }
        SystemSettings.getInstance().setValue("SYS_Google_Display_Name", value);
    }

    public static void SetSysGoogleAccountEmail(String value) {
        SystemSettings.getInstance().setValue("SYS_Google_Email", value);
    }

    public static void SetSysGoogleAccountType(String value) {
        SystemSettings.getInstance().setValue("SYS_Google_Type", value);
    }

    public static void SetSysGoogleAccountPhotoUri(String value) {
        SystemSettings.getInstance().setValue("SYS_Google_Photo_Uri", value);
    }


    /*
     * ----------------------
     * SYSTEM DATA Function
     * ----------------------
     */

    public static void LoginGooglePlay()
    {
        // Starts the same default sign-in as DoLogin, but without the network check and without
        // returning a result.
        GoogleSignInManager.getInstance().signInDefault();
    }

    static public void SignOut() {
        GoogleSignInManager.getInstance().logout();
    }

    @Deprecated
    static public void RevokeAccess()
    {
    }


    public static void InitGooglePlayApi(){
    }

    public static void ShowArchievemet(){
    }

    public static void UnlockAchievement(String achievementID, boolean isLog){
    }

    public static void IncrementAchievements(String achievementID, int stepCount){
    }


    public int InitGoogleIAB(String publicKey, String url1, String url2, String url3) {
        // Passes 0 as developmental_purchase; InitGoogleIABWithCountryCode supplies a
        // region-derived value instead.
        return InitGoogleIAB(publicKey, url1, url2, url3, 0);
    }

    public int InitGoogleIAB(String publicKey, String url1, String url2, String url3, int developmental_purchase) {
        int re = 0;
        try {
            re = GoogleBillingManager.getInstance().initialize(
                    publicKey, url1, url2, url3, developmental_purchase);

            // Results 0 and 41009 produce no toast and no message. Any other code shows the
            // failure text and the code, both upper-cased by the %S conversion. It also posts
            // INIT_FINISHED with "0", which MsgProcessInitFinished treats as failure because only
            // "1" counts as success. The code is still returned to the caller.
            if (re != 0 && re != 41009) {
                UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPFail"), String.valueOf(re)));
                MarsMain.Instance().SendMessage(
                        "2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});

            }
        } catch (Exception e) {
            // An exception follows the same failure route without a code in the toast. It logs the
            // exception message and returns 67001 in place of a manager result.
            UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
            UjLog.LogWarn(e.getMessage());
            MarsMain.Instance().SendMessage(
                    "2", GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
            re = 67001;
        }
        return re;
    }

    public int InitGoogleIABWithCountryCode(String publicKey, String url1, String url2, String url3, String countryCode) {
        // RegionFlags.regionFlag maps the country code, and the mapped value is passed as
        // developmental_purchase; the country string itself goes no further.
        return InitGoogleIAB(publicKey, url1, url2, url3,
                RegionFlags.regionFlag(countryCode));
    }


    /**
     * 執行 SKU 購買作業
     * @param sku 指定要購買品項
     * @param userTag 使用者附加資料
     */
    public int DoPurchase(String sku, String userTag) {
        UjLog.LogInfo("Do Purchase");
        // Passing true as the third argument is the only difference from DoPurchaseWithoutDelay,
        // which passes false.
        int re = GoogleBillingManager.getInstance().purchase(sku, userTag, true);
        // A non-zero code shows a toast, with the text and the code joined without a separator. It
        // also posts PURCHASE_FAIL with the code and an empty second field, so code 5 reaches
        // doEventPurchaseFailed as {"5", ""}. On 0 this method posts nothing.
        if(re != 0) {
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(re)));
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(re), ""});
        }
        return re;
    }


    public int DoPurchaseWithoutDelay(String sku, String userTag) {
        UjLog.LogInfo("PurchaseWithoutDelay");
        // Failure handling is identical to DoPurchase.
        int re = GoogleBillingManager.getInstance().purchase(sku, userTag, false);
        if(re != 0) {
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), String.valueOf(re)));
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(re), ""});
        }
        return re;
    }



    /**
     * 取得 SKU 金額
     * @param sku 指定要 SKU
     * @return SKU 金額 ex. 6.99。查無資料時回傳 -1。
     */
    public static String GetSkuPrice(String sku){
        // Returns the "-1" sentinel both when no details are found for the sku and when the
        // product has no one-time purchase offer, for example a subscription. The three getters
        // below use the same rule.
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(sku);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            // Micros are divided by one million as a float, so 6990000 becomes 6.99f and the
            // returned text is "6.99".
            return String.valueOf((float) details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
        }
        return "-1";
    }

    /**
     * 取得 SKU 金額 (單位：微分之一)
     * @param sku 指定要 SKU
     * @return SKU 金額 ex. 6990000 (microunits)。查無資料時回傳 -1。
     */
    public static long GetSkuPriceAmountMicros (String sku){
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(sku);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            // Returns the raw long from the billing library without conversion, so a price of 6.99
            // comes back as 6990000. The value -1L marks a missing product or offer.
            long priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            return priceAmountMicros;
        }
        return -1L;
    }

    public static String GetSkuFormatPrice(String sku){
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(sku);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            // Returns the display text the billing library formats for the offer; no arithmetic is
            // done here.
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "-1";
    }

    public static String GetSkuCurrency(String sku){
        ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(sku);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            // The offer's currency is an ISO 4217 code such as USD.
            return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return "-1";
    }

    /**
     * 取得 Google Play 購買紀錄
     */
    public void queryPurchases() {
        // Checks canStartPurchase rather than isReady, unlike queryInventoryInApp. On refusal it
        // only shows a toast with the billing status, so no message reaches the callback.
        if (!GoogleBillingManager.getInstance().canStartPurchase()) {
            UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), GoogleBillingManager.getInstance().getBillingStatus()));
            return;
        }

        GoogleBillingManager.getInstance().queryPurchases();
    }

    /**
     * 取得 Google Play 上架商品資料
     */
    public void queryInventoryInApp() {
        // When billing is not ready, posts QUERY_INVENTORY with result 67039 and count "0".
        // doEventQueryInventory still fires, receiving "67039" and an empty product array.
        if (!GoogleBillingManager.getInstance().isReady()) {
            UjTools.SafeToast(String.format("%S [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), GoogleBillingManager.getInstance().getBillingStatus()));
            MarsMain.Instance().SendMessage("2", GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, new String[]{String.valueOf(67039), "0"});
            return;
        }

        // When billing is ready, the product refresh is started and no result is checked here.
        GoogleBillingManager.getInstance().refreshInappProducts();
    }

    /**
     * 從 UJ 端取得最新訂單列表
     */
    public int RequestUJOrderList() {
        // Returns the manager's code directly, with no toast or message on failure.
        return GoogleBillingManager.getInstance().requestOrderList();
    }

    public static void ConsumeAllForTest(){
    }

    @MarsMessageProcessTag(GOOGLE_REVOKE_ACCESS_MSG)
    private void MsgProcessRevokeAccess(String[] paraArray){
        // Each handler below forwards its argument array only when Callback is set. The event name
        // passed to isCallbackReady is used solely in the error log.
        if(isCallbackReady("doEventGooglePlayRevokeAccess")) {
            Callback.doEventGooglePlayRevokeAccess(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG)
    private void MsgProcessCancelPurchase(String[] paraArray){
        if(isCallbackReady("doEventUserCanceled")) {
            Callback.doEventUserCanceled(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT)
    private void MsgProcessCreateHandleLostGoldEvent(String[] paraArray){
        // This is the one handler that does more than log when Callback is missing: it also shows
        // the create-order failure toast with 67041 appended.
        if(isCallbackReady("doEventHandleLostGold")){
            Callback.doEventHandleLostGold(paraArray);
        }
        else{
            UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + "67041");
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST)
    private void MsgProcessUJOrderListCount(String[] paraArray){
        if(isCallbackReady("doEventUJOrderListCount")) {
            Callback.doEventUJOrderListCount(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG)
    private void MsgProcessPurchaseFinished(String[] paraArray){
        if(isCallbackReady("doEventPurchaseSucceeded")) {
            Callback.doEventPurchaseSucceeded(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG)
    private void MsgProcessPurchaseFail(String[] paraArray){
        // For failures posted by DoPurchase or DoPurchaseWithoutDelay, this array is {code, ""}.
        if(isCallbackReady("doEventPurchaseFailed")) {
            Callback.doEventPurchaseFailed(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_PURCHASE_PENDING_MSG)
    private void MsgProcessPurchasePending(String[] paraArray) {
        if (isCallbackReady("doEventPurchasePending")) {
            Callback.doEventPurchasePending(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG)
    private void MsgProcessPurchaseUpdated(String[] paraArray) {
        if (isCallbackReady("doEventPurchaseUpdated")) {
            Callback.doEventPurchaseUpdated(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_VERIFY_FAIL_MSG)
    private void MsgProcessVerifyFail(String[] paraArray){
        if(isCallbackReady("doEventVerifyFail")) {
            Callback.doEventVerifyFail(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_QUERY_INVENTORY_MSG)
    private void MsgProcessQueryInventory(String[] paraArray){
        // The expected layout is a result code, a product count, then one product string per slot
        // from index 2. For {"0","2","p1","p2"} the count is 2 and endProdIndex is 4, so indices 2
        // and 3 become UJBillingProduct objects.
        int pProductCount = 0;
        int endProdIndex = 0;
        if(isCallbackReady("doEventQueryInventory")) {
            try {
                List<UJBillingProduct> mlstReturnProducts = new ArrayList<>();
                String errorResult = paraArray[0];
                // A non-zero result skips parsing, so the callback gets that code and an empty
                // array. This is what happens with the {"67039","0"} that queryInventoryInApp
                // posts.
                if (Integer.parseInt(errorResult) == 0) {
                    if (paraArray.length > 1) {
                        pProductCount = Integer.parseInt(paraArray[1]);
                        // Products start at index 2, after the result and the count
                        endProdIndex = paraArray.length > 2 ? pProductCount + 2 : 0;

                        for (int index = 2; index < endProdIndex; index++) {
                            mlstReturnProducts.add(
                                    new UJBillingProduct(paraArray[index]));
                        }
                    }
                }
                Callback.doEventQueryInventory(
                        errorResult,
                        mlstReturnProducts.toArray(new UJBillingProduct[0]));
            } catch (Exception e) {
                // A non-numeric code or count, or a count larger than the products present,
                // throws. The exception is logged here and doEventQueryInventory is not called at
                // all.
                UjLog.printStackTrace(e);
            }
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO)
    private void MsgProcessSendGPPOrderInfo(String[] paraArray){
        if (isCallbackReady("doEventGotGPPOrderInfo")) {
            Callback.doEventGotGPPOrderInfo(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH)
    private void MsgProcessRSAKeyNotMatch(String[] paraArray){
        // iabReady is cleared before the Callback check, so the flag changes even when no Callback
        // is set.
        iabReady = false;
        UjLog.LogErr("Google RSA Key is not match between server and client.");
        if(isCallbackReady("doEventRSAKeyNotMatch")) {
            Callback.doEventRSAKeyNotMatch(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_INIT_FINISHED_MSG)
    private void MsgProcessInitFinished(String[] paraArray){
        // Only "1" marks success. The "0" posted by InitGoogleIAB's failure paths, and every other
        // value, set iabReady to false and route to doEventInitFailed. The flag is updated whether
        // or not a Callback exists.
        int errCode = Integer.parseInt(paraArray[0]);
        if (errCode == 1){
            iabReady = true;
            if(isCallbackReady("doEventInitSucceeded")) {
                Callback.doEventInitSucceeded(paraArray);
            }
        }
        else{
            iabReady = false;
            if(isCallbackReady("doEventInitFailed")) {
                Callback.doEventInitFailed(paraArray);
            }
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG)
    private void MsgProcessRequestBillingConfig(String[] paraArray) {
        if(isCallbackReady("doEventRequestBillingConfig")) {
            // When the message comes from getGoogleBillingConfigAsync's failure path, the second
            // entry is "", so configString is empty alongside a non-zero result.
            String responseResult = paraArray[0];
            String configString = paraArray[1];
            Callback.doEventRequestBillingConfig(responseResult, configString);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_REQUEST_GOLD)
    private void MsgProcessRequestGold(String[] paraArray) {
        if(isCallbackReady("doEventRequestGold")) {
            Callback.doEventRequestGold(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_LOGIN_SUCCESS_MSG)
    private void MsgProcessLoginSuccess(String[] paraArray){
        if(isCallbackReady("doEventGooglePlayLoginSuccess")) {
            Callback.doEventGooglePlayLoginSuccess(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_LOGIN_FAIL_MSG)
    private void MsgProcessLoginFail(String[] paraArray){
        if(isCallbackReady("doEventGooglePlayLoginFail")) {
            Callback.doEventGooglePlayLoginFail(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_LOGIN_CANCEL_MSG)
    private void MsgProcessLoginCancel(String[] paraArray){
        if(isCallbackReady("doEventGooglePlayLoginCancel")) {
            Callback.doEventGooglePlayLoginCancel(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG)
    private void MsgProcessMissGoogleAccount(String[] paraArray){
        if(isCallbackReady("doEventMissGoogleAccount")) {
            Callback.doEventMissGoogleAccount(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG)
    private void MsgProcessGooglePlayApiInitResult(String[] paraArray){
        // Uses the same "1"-means-success rule as the init handler to choose between the connected
        // and connection-suspended events; no state is stored.
        int errCode = Integer.parseInt(paraArray[0]);
        if(errCode == 1){
            if(isCallbackReady("doEventGooglePlayApiConnected")) {
                Callback.doEventGooglePlayApiConnected(paraArray);
            }
        }
        else{
            if(isCallbackReady("doEventGooglePlayApiConnectionSuspended")) {
                Callback.doEventGooglePlayApiConnectionSuspended(paraArray);
            }
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG)
    private void MsgProcessDeviceNotSupportGooglePlayService(String[] paraArray){
        if(isCallbackReady("doEventDeviceNotSupportGooglePlayService")) {
            Callback.doEventDeviceNotSupportGooglePlayService(paraArray);
        }
    }

    @MarsMessageProcessTag(GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG)
    private void MsgProcessPlayStoreNeedUpgrade(String[] paraArray){
        if(isCallbackReady("doEventPlayStoreNeedUpgrate")) {
            Callback.doEventPlayStoreNeedUpgrate(paraArray);
        }
    }

    private boolean isCallbackReady(String event){
        // Only checks that the static field is set. A Callback that relies on a MessageProcess
        // default still counts as ready, and the call then logs that default's warning.
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback " + event);
            return false;
        }
        return true;
    }


    /**
     * 向 Google Play 請求 billing config，結果以
     * GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG 訊息回傳。
     */
    public int getGoogleBillingConfigAsync() {

        try {
            // The code from disconnectBilling is what this method returns. A non-zero code is also
            // posted as the billing-config message with an empty config string, while 0 posts
            // nothing from here.
            int re = GoogleBillingManager.getInstance().disconnectBilling();
            if (re != 0) {
                MarsMain.Instance().SendMessage(
                        "2",
                        GOOGLE_PLATFORM_REQUEST_PLAYSTORE_BILLING_CONFIG,
                        new String[]{String.valueOf(re), ""});

            }

            return re;
        } catch (Exception e) {
            // An exception is logged and returned as 67001, the same code InitGoogleIAB returns
            // when it throws. No message is posted in this case.
            UjLog.LogErr(e.getMessage(), e);
            return 67001;
        }
    }

    /**
     * Set Google IAB service debug switch
     * @param debugSwitch Turn debug mode on or off
     */
    public static void EnableBillingDebug(boolean debugSwitch) {
        // Forwards the switch to GoogleBillingManager; IsBillingDebugEnabled reads the same
        // setting back from it.
        GoogleBillingManager.getInstance().setDebugMode(debugSwitch);
    }

    public static boolean IsBillingDebugEnabled() {

        return  GoogleBillingManager.getInstance().isDebugMode();
    }

    public static void GPPClaimAllOrder() {
        // Both claim methods hand off to OrderCacheMgr; GPPClaimOrder passes the sku array as it
        // was received.
        OrderCacheMgr.getInstance().claimAllOrders();
    }

    public static void GPPClaimOrder(String[] sku) {
        OrderCacheMgr.getInstance().claimOrders(sku);
    }


    public boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result =
                googleAPI.isGooglePlayServicesAvailable(MarsMain.Instance().GetContext());

        // ConnectionResult.SUCCESS is the only result treated as available; both failure branches
        // log and return false.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                String errorMsg = "Google Play Services is not available: "
                        + googleAPI.getErrorString(result);
                UjLog.LogErr(errorMsg);
                // For user-resolvable errors, the error dialog is created against the current
                // activity with request code 9000. Otherwise only a toast and a log entry are
                // produced.
                googleAPI.getErrorDialog(
                        MarsMain.Instance().GetActivity(), result, 9000);
            } else {
                String errorMsg = String.format("Google Play Services is not available: "
                        + googleAPI.getErrorString(result));
                UjTools.SafeToast(errorMsg);
                UjLog.LogErr(errorMsg);
            }

            return false;
        }
        UjLog.LogInfo("Google Play Services is available.");
        return true;
    }
}
