package billing;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;

import character.PlayerCharactor;

import services.Cooldown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BaseBillingManager;
import app.billing2.BillingCallback;
import app.billing2.BillingManager;
import app.billing2.PurchaseRecord;
import app.billing.ResultCallback;
import app.billing2.SingleLiveEvent;

import billing.google.iap.PurchaseQueue;
import billing.google.iap.UnfinishedConsumeStore;

/**
 * Google Play 計費管理器 — 負責管理與 Google Play Billing Library 的連線、商品查詢與購買流程。
 *
 * <p>使用單例模式（{@link #getInstance()} 取得實例），透過內部的 {@link BillingStateFlags}
 * 位元旗標追蹤初始化、連線、商品載入等狀態。購買結果經由 {@link PurchaseQueue} 排隊處理，
 * 確保同一時間只處理一筆交易。
 *
 * <p>繼承自 {@link BaseBillingManager}，透過實作 {@link BillingCallback} 介面接收
 * 計費回調事件，並透過 {@link MarsMain} 與上層框架進行跨層通訊。
 *
 * @see BaseBillingManager
 * @see BillingCallback
 * @see BillingStateFlags
 * @see PurchaseQueue
 * @see UnfinishedConsumeStore
 */
public class GoogleBillingManager extends BaseBillingManager implements BillingCallback{

	/** 單例實例 */
	private static final GoogleBillingManager INSTANCE = new GoogleBillingManager();

	/** 防止使用者重複點擊購買按鈕的節流門 */
	private final Cooldown flowGate = new Cooldown();

	/** 位元旗標，追蹤計費系統的狀態（初始化、連線、商品載入等） */
	private final BillingStateFlags stateFlags = new BillingStateFlags();

	/** 國家過濾模式 */
	private int filterMode = -1;

	/** 購買佇列，按順序處理每筆交易 */
	private final PurchaseQueue purchaseQueue = new PurchaseQueue();

	/** 待消費交易的本地儲存 */
	private final UnfinishedConsumeStore pendingStore = new UnfinishedConsumeStore();

	/** 待處理購買數量，用於 UI 通知顯示 */
	private int pendingCount = 0;

	/** 標記購買流程是否忙碌中 */
	private boolean flowBusy = false;

	/** 購買時是否顯示等待對話框 */
	private boolean showWaitDialog = true;

	/** 需要重新校驗的對應表 */
	private final HashMap recheckMap = new HashMap();

	/** 購買更新的資料流，由 onPurchasesUpdated 更新 */
	private final SingleLiveEvent purchaseUpdates = new SingleLiveEvent();

	/**
	 * 私有建構子，由 {@link #INSTANCE} 單例實例化。
	 *
	 * <p>建構時會從 {@link UnfinishedConsumeStore} 載入尚未消費的購買記錄。
	 */
	private GoogleBillingManager() {
		// Runs once, when the singleton is built. Entries loaded here are re-queued by
		// processQueriedPurchases, and dispose writes them back.
		pendingStore.restoreBackup();
	}

	/**
	 * 初始化計費流程，發送初始化結果並查詢商品資訊。
	 */
	private void initBilling() {
		sendMessage("1", "1");
		refreshInappProducts();
	}

	/**
	 * 透過 Mars 網路模組將 Google Play 的購買資料送至後端進行校驗。
	 *
	 * @param orderId         自定義訂單 ID
	 * @param signature       交易簽章
	 * @param purchaseData    原始交易 JSON 資料
	 * @return HTTP 請求的結果狀態碼
	 */
	private int verifyPurchaseToken(String orderId, String signature, String purchaseData) {
		// Request 52 takes its values by position: signature, purchase JSON, order ID, then the
		// serverId and characterId fields that initialize stores.
		return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 52, new String[]{ signature, purchaseData, orderId, serverId, characterId });
	}

	/**
	 * 透過網路模組請求建立 UJ 訂單，將商品與玩家資訊提交至後台。
	 *
	 * @param orderId             自定義訂單 ID
	 * @param serverId            伺服器 ID
	 * @param characterId         角色 ID
	 * @param characterName       角色名稱
	 * @param productId           商品 ID
	 * @param countFilter         國家過濾模式
	 * @return HTTP 請求的結果狀態碼
	 */
	private int submitOrder(String orderId, String serverId, String characterId, String characterName, String productId, int countFilter) {
		// Request 53 takes its values by position. countFilter is sent as a decimal string, so the
		// starting filterMode of -1 goes out as "-1".
		return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
		             53,
		             new String[]{ orderId, serverId, characterId, characterName, productId, String.valueOf(countFilter)});
	}

	/**
	 * 通知下單失敗，訊息格式為 [errorCode, orderId]。
	 *
	 * @param errorCode 錯誤狀態碼
	 */
	private void notifyFailure(int errorCode) {
		// The order ID slot is always sent as an empty string, so Unity receives the pair
		// [errorCode, ""].
		notifyPurchaseFailure(errorCode, "");
	}

	/**
	 * 通知購買失敗給 Unity 端，並重設購買流程忙碌狀態。
	 *
	 * @param errorCode 錯誤狀態碼
	 * @param orderId   關聯的訂單 ID
	 */
	private void notifyPurchaseFailure(int errorCode, String orderId) {
		// The busy flag is cleared before Unity is told, so a retry started from that message can
		// pass the check in launchBillingFlow.
		flowBusy = false;
		sendMessage("4",
				String.valueOf(errorCode), orderId
		);
	}

	/**
	 * 向 Unity 推送訂單狀態變更通知。
	 *
	 * @param glId   遊戲內部的序號 ID
	 * @param status 最新的訂單狀態
	 * @param orderId 訂單 ID
	 */
	private void sendOrderState(String glId, int status, String orderId) {
		sendMessage("19", glId, String.valueOf(status), orderId);
	}

	/**
	 * 提交建立訂單請求並處理網路回應。若請求失敗，則觸發 Toast 錯誤提示及消息廣播。
	 *
	 * @param orderId   訂單 UUID
	 * @param productId 商品 ID
	 */
	private void reportOrderCreation(String orderId, String productId) {
		// filterMode is the value kept by the last initialize call that changed it.
		int result = submitOrder(orderId, serverId, characterId, characterName, productId, filterMode);
		// Only -1 counts as a send failure here. The backend's answer for any other value arrives
		// later in onOrderCreated.
		if (result == -1) {
			// %S upper-cases its argument. The string resource is printed in capitals, followed by
			// "67005".
			UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 67005));
			MarsMain.Instance().SendMessage("2", "4",
					new String[]{ String.valueOf(67005), "" }
			);
		}
		// Cleared whether or not the request went out. This flag only blocks the later
		// launchBillingFlow step.
		flowBusy = false;
	}

	/**
	 * 紀錄訂單驗證或流程錯誤到 Log 系統，方便後台診斷問題。
	 *
	 * @param orderId     訂單 UUID
	 * @param googleOrderId Google 提供的訂單號
	 * @param productId   商品 ID
	 * @param context     錯誤發生的上下文描述
	 */
	private void logOrderError(String orderId, String googleOrderId, String productId, String context) {
		String msg = "[GoogleIAB]"
				+ "playerID=" + LoginMgr.Instance().GetPlayerID()
				+ " uj_orderID=" + orderId
				+ ", google orderID=" + googleOrderId
				+ ", sku=" + productId
				+ ", on phase=" + context;

		UjLog.LogErr(msg, true);
	}

	/**
	 * 啟動 Google Play 購買流程，對應 launchPurchase。
	 *
	 * <p>流程：取得商品 Detail → 檢查商品是否存在 → 檢查購買流程是否忙碌 → 顯示等待對話框 → 發起購買。
	 *
	 * @param productId     商品 ID
	 * @param orderId       自定義訂單 ID
	 * @param profileId     玩家 Profile ID
	 * @param accountId     玩家帳號 ID
	 * @param developerPayload 開發者 Payload
	 */
	private void launchBillingFlow(String productId, String orderId, String profileId, String accountId, String developerPayload) {
		// The product lookup comes before the busy check, so a missing product always reports
		// 67003, even while another flow is running.
		ProductDetails product = getProductDetails(productId);
		if (product == null) {
			UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
			notifyFailure(67003);
			return;
		}

		// A busy flow returns without a toast or any message to Unity, and no wait dialog is
		// shown.
		if (flowBusy) {
			UjLog.LogWarn("Billing flow is busy.");
			return;
		}

		UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", productId, orderId, profileId, accountId));
		// onLaunchBillingFlowResult dismisses this dialog on a launch failure, and onPurchasesUpdated
		// dismisses it on every result.
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));

		// developerPayload is the payDesignId passed in by onOrderCreated.
		getBillingClient().launchPurchase(product, orderId, profileId, accountId, developerPayload);
	}

	/**
	 * 向 Unity 發送訊息的封裝方法，減少程式碼重複。
	 *
	 * @param what 訊息編號
	 * @param extra 訊息內容
	 */
	private void sendMessage(String what, String... extra) {
		// All messages go out on channel "2". The what argument picks the event, and extra holds
		// its fields in order.
		MarsMain.Instance().SendMessage("2", what, extra);
	}

	/**
	 * 處理從購買佇列取出的購買記錄，進行校驗或消費處理。
	 *
	 * <p>依付款狀態分流：0 或 2 → 提交後台校驗；5 → 直接消費；其它 → 視為失敗並處理下一筆。
	 *
	 * @param record 待處理的購買記錄
	 */
	private void handlePurchase(PurchaseRecord record) {
		/** 預設使用購買記錄的訂單 ID，若 developerpayload 有值則覆蓋 */
		String orderId = record.getUjOrderId();

		try {
			// Any RuntimeException inside this block, including one from a null developer payload,
			// goes to the catch below. The catch moves the queue on with code 41005.
			UjLog.LogDebug("Got a verified purchase, state: " + record.getPurchaseState());

			/** 取得付款狀態 */
			int status = record.getPayStatus();
			UjLog.LogDebug("handlePurchase: " + status);

			// When a payload is present, it replaces the stored order ID for both verification and
			// consumption.
			if (!record.getDeveloperPayload().equals("")) {
				UjLog.LogDebug("Got old_ver purchase: " + record.getDeveloperPayload());
				orderId = record.getDeveloperPayload();
			}

			int verifyResult;
			// processQueriedPurchases gives records status 2, and consumePurchases gives them 5.
			// The verify answer comes back later through onVerifyResult.
			if (status == 2 || status == 0) {
				/** 向後端請求校驗 */
				UjLog.LogDebug("originalJson: " + record.getOriginalJson());
				verifyResult = verifyPurchaseToken(
						orderId,
						record.getSignature(),
						record.getOriginalJson()
				);
			} else if (status == 5) {
				/** 待消費狀態，直接嘗試消費 */
				verifyResult = consumePurchase(record, orderId) ? 0 : -1;
			} else {
				/** 其它狀態視為失敗 */
				verifyResult = -1;
			}

			// consumePurchase always returns true, so -1 here comes only from a failed verify send
			// or an unknown status. Any other value waits for onVerifyResult or onConsumeFinished.
			if (verifyResult == -1) {
				UjLog.LogWarn("http request failed, processNextPurchase...");
				/** 校驗或消費失敗，繼續處理下一筆交易 */
				advancePurchaseFlow(41005);
			}
		} catch (RuntimeException exception) {
			UjLog.printStackTrace(exception);
			UjLog.LogWarn("http request failed, processNextPurchase...");
			/** 發生例外，繼續處理下一筆交易避免阻塞整個佇列 */
			advancePurchaseFlow(41005);
		}
	}

	/**
	 * 向 Unity 層發送購買狀態更新事件。
	 *
	 * @param record 購買記錄
	 * @param statusCode 狀態碼
	 */
	private void sendPurchaseState(PurchaseRecord record, int statusCode) {
		sendOrderState(record.getPayDesignId(), statusCode, record.getUjOrderId());
	}

	/**
	 * 發起非同步消費請求，將購買 Token 從 Google Play 消耗掉。
	 *
	 * @param purchase 購買物件
	 * @param orderId 訂單 ID
	 * @return true 表示已送出消費請求
	 */
	private boolean consumePurchase(Purchase purchase, String orderId) {
		UjLog.LogDebug("consume purchase: " + purchase.getOrderId());
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
		// The result arrives in onConsumeFinished, which matches the record by purchase token.
		getBillingClient().consumeAsync(purchase.getPurchaseToken());
		return true;
	}

	/**
	 * 商品清單就緒後的處理：必要時查詢商品資訊，並回報初始化成功。
	 */
	private void onProductsReady() {
		// Product details are queried only if they have not arrived yet. Init success is reported
		// either way.
		if (!stateFlags.isProductsReady()) {
			UjLog.LogInfo("Google query inventory");
			refreshInappProducts();
		}
		sendMessage("1","1");
	}

	/**
	 * 若目前沒有處理中的購買，推進購買佇列。
	 */
	private void processPurchaseQueue() {
		// A non-null head of the queue counts as a purchase in progress. The queue moves on only
		// when the head is empty.
		if (hasActivePurchase()) {
			UjLog.LogDebug("BillingQueue is busy, wait...");
			/** 一次只處理一筆購買 */
			return;
		}
		/** 推進至下一筆購買 */
		advancePurchaseFlow(0);
	}

	/**
	 * 訂閱購買更新流，確保只訂閱一次。
	 */
	private void subscribePurchaseUpdates() {
		// Checking hasObservers stops repeated initialize calls from adding a second observer.
		// ProcessLifecycleOwner ties the observer to the app process, not to one screen.
		if (!purchaseUpdates.hasObservers()) {
			purchaseUpdates.observe(ProcessLifecycleOwner.get(), (Observer<List>) queriedPurchases -> processQueriedPurchases(queriedPurchases));
		}
	}

	/**
	 * 初始化失敗結果回報給 Unity，訊息格式為 [success]。
	 *
	 * @param billingResult 初始化操作的結果
	 */
	private void notifyInitResult(BillingResult billingResult) {
		// Always reports failure ("1","0"), whatever billingResult holds.
		sendMessage("1","0");
	}

	/**
	 * 顯示錯誤訊息，並通知 Unity 進行錯誤處理。
	 *
	 * @param billingResult 操作的結果
	 */
	private void showBillingError(BillingResult billingResult) {
		int nativeResultCode = billingResult.getResponseCode();
		// Unity receives the raw Play response code. BILLING_UNAVAILABLE only changes the toast
		// text.
		notifyFailure(billingResult.getResponseCode());
		String toastMsg = String.format("%S(%S)",UjTools.GetStringResource("BillingServiceDisconnected"), nativeResultCode);
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
			toastMsg = UjTools.GetStringResource("PlayBillingUnavailable");
		}
		UjTools.SafeToast(toastMsg);
	}

	/**
	 * 將從 Google Play 查詢到的購買紀錄與本地未完成消費的記錄加入購買佇列。
	 *
	 * @param purchaseList 從 Google Play 查詢到的購買清單
	 */
	private void processQueriedPurchases(List purchaseList) {
		if (purchaseList == null) {
			return;
		}

		for (Object obj : purchaseList) {
			PurchaseRecord purchase = (PurchaseRecord) obj;
			try {
				// Every queried record is forced to status 2, so handlePurchase sends it for
				// backend verification.
				purchase.setPayStatus(2);
				/** 跳過已在佇列中的重複購買 */
				if (purchaseQueue.current() != null && purchaseQueue.current().equals(purchase)) {
					UjLog.LogDebug("skip duplicate purchase: " + purchase.getPurchaseToken());
					continue;
				}

				int verifyPurchase = purchase.getPurchaseState();

				if (verifyPurchase == Purchase.PurchaseState.PURCHASED) {
					// Reward products go to OrderCacheMgr instead of the queue.
					// advancePurchaseFlow clears that cache once the queue runs empty.
					if (purchase.isRewardProduct()) {
						OrderCacheMgr.getInstance().cacheRecord(purchase);
					} else {
						purchaseQueue.add(purchase);
					}
				} else if (verifyPurchase == Purchase.PurchaseState.PENDING) {
					/** 付款確認中的購買，符合 isChargeByPlayer 者才加入佇列 */
					UjLog.LogDebug("Got a pending purchase, pass it: " + purchase.getOrderId());
					// A pending purchase is queued only if it is charged by the player. The toast
					// shows for every pending purchase.
					if (purchase.isChargeByPlayer()) {
						purchaseQueue.add(purchase);
					}
					UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
				}
			} catch (Exception e) {
				// A failure on one record is logged and the loop moves on to the next.
				UjLog.printStackTrace(e);
			}
		}

		try {
			Map<String, Map<String, String>> pendingItems = pendingStore.getBackup();
			for (String key : pendingItems.keySet()) {
				Map<String, String> item = pendingItems.get(key);
				String originalJson = item.get("OriginalJson");
				String signature = item.get("Signature");

				// Pending entries are rebuilt from the "OriginalJson" and "Signature" values
				// stored for each one. A JSONException stops the rest of this loop, but the queue
				// is still processed.
				Purchase pendingPurchase = new Purchase(originalJson, signature);
				UjLog.LogDebug("add unfinished consume data: " + pendingPurchase.toString());
				purchaseQueue.add(PurchaseRecord.getPurchaseRecord(pendingPurchase));
			}
		} catch (JSONException e) {
			UjLog.printStackTrace(e);
		}

		UjLog.LogDebug("onPurchaseQueue, wait process count: " + purchaseQueue.size());
		/** 查詢完成後立即處理佇列 */
		processPurchaseQueue();
	}

	/**
	 * 透過網路請求向後端取得商品列表、訂閱資訊及待重新校驗的對應表。
	 *
	 * @param key         遊戲授權金鑰
	 * @param countFilter 國家過濾模式
	 * @param serverId    伺服器 ID
	 * @param characterId 角色 ID
	 * @param characterName 角色名稱
	 * @return 網路請求結果
	 */
	private int sendInitRequest(String key, String countFilter, String serverId, String characterId, String characterName) {
		// Request 70 takes its values by position. Its answer arrives in onProductIdsResponse.
		return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
				70,
				new String[]{ key, countFilter, serverId, characterId, characterName });
	}

	/**
	 * 後端校驗回應後，決定是否重試或中止，並推進至下一筆購買。
	 *
	 * <p>0、67018、67036、67038、67051、67052 → 不重新排入；
	 * 41005～41008（網路錯誤）→ 重新排入並中止驗證階段；
	 * 其它 → 重新排入佇列（失敗達 2 次則放棄並記錄）。
	 *
	 * @param verifyResult 後端校驗回傳的結果狀態碼
	 */
	private void advancePurchaseFlow(int verifyResult) {
		/** 取得目前正在驗證的請求 */
		PurchaseRecord prevPurchase = purchaseQueue.current();
		if (prevPurchase != null) {
			// The result code is kept on the record through setRetryCount, and the switch reads it
			// back through getRetryCount.
			prevPurchase.setRetryCount(verifyResult);

			boolean isBackToQueue = false;
			boolean forceStopVerifyPhase = false;
			// 0 and the listed 670xx codes finish the record. 41005–41008 fall through to default
			// on purpose, so they both re-queue and stop the phase.
			switch (prevPurchase.getRetryCount()) {
				case 0:
				case 67018:
				case 67036:
				case 67038:
				case 67051:
				case 67052:
					break;
				case 41005:
				case 41006:
				case 41007:
				case 41008:
					forceStopVerifyPhase = true;
					/** 網路錯誤同樣需要重新排入佇列 */
				default:
					isBackToQueue = true;
					break;
			}

			if (isBackToQueue) {
				prevPurchase.incrementVerifyFailedTimes();
				// The record is re-queued only while its failure count is below 2. After that it
				// is logged and dropped.
				if (prevPurchase.getVerifyFailedTimes() < 2) {
					purchaseQueue.add(prevPurchase);
				} else {
					// This assumes the record has at least one product.
					logOrderError(
							prevPurchase.getUjOrderId(),
							prevPurchase.getOrderId(),
							prevPurchase.getProducts().get(0),
							"verify fail count too many, force quit verify phase");
				}
			}

			// clear runs after the re-queue above, so a network error empties the queue, including
			// that record. Unconsumed entries stay in pendingStore and are added again on the next
			// processQueriedPurchases.
			if (forceStopVerifyPhase) {
				UjLog.LogWarn("Got Network error,  stopping verify phase...");
				/** 網路層錯誤，直接中止整個驗證流程 */
				purchaseQueue.clear();
				logVerifyError("Got Network error, force quit verify phase, remain purchase:" + purchaseQueue.size());
				/** 通知 Unity 待處理購買數量更新 */
				reportPendingCount();
				// Returning here skips the poll, so nothing is handled until the queue is filled
				// again.
				return;
			}
		}

		PurchaseRecord purchase = purchaseQueue.advance();

		/** 取出下一筆交易進行驗證 */
		/** 全部驗證完成，清除記錄並通知 Unity */
		/** 處理下一筆交易 */
		if (purchase == null) {
			UjLog.LogDebug("purchase process finished..");
			/**重設剩餘交易數量 */
			reportPendingCount();
			// The reward cache is cleared only when the queue has been drained.
			OrderCacheMgr.getInstance().clear();
		} else {
			// The count is reported only while records remain. reportPendingCount zeroes it, so
			// later calls send nothing until onVerifyResult sets it again.
			if (purchaseQueue.size() != 0) {
				reportPendingCount();
			}

			UjLog.LogDebug("process next purchase.." + purchase.getOrderId());
			UjLog.LogDebug("purchase count: " + purchaseQueue.size());
			handlePurchase(purchase);
		}
	}

	/**
	 * 當計費服務重新啟動失敗時，回報初始化失敗給 Unity。
	 *
	 * @param result 重新啟動計費服務的結果
	 */
	private void onRestartFailed(BillingResult result) {
		UjLog.LogDebug("restart billing service connection failed - 1");
		sendMessage("1", "0");
	}

	/**
	 * 記錄驗證錯誤到 Log 系統，包含玩家 ID 資訊。
	 *
	 * @param content 錯誤內容描述
	 */
	private void logVerifyError(String content) {
		String msg = "[GoogleIAB] playerID=" + LoginMgr.Instance().GetPlayerID() + ", " + content;
		UjLog.LogErr(msg, true);
	}

	/**
	 * 向 Unity 回報待處理購買數量，回報後歸零。
	 */
	private void reportPendingCount() {
		// Only positive counts reach Unity. The counter is reset either way.
		if (pendingCount > 0) {
			sendMessage("22", String.valueOf(pendingCount));
		}
		pendingCount = 0;
	}

	/**
	 * 取得 GoogleBillingManager 單例實例。
	 *
	 * @return 單例實例
	 */
	public static GoogleBillingManager getInstance() {
		// Eagerly created, so getInstance never returns null.
		return INSTANCE;
	}

	/**
	 * 檢查計費系統是否已完成後端初始化。
	 *
	 * @return true 表示已就緒
	 */
	public boolean isReady() {
		// Means the backend init finished (CONNECTED), not that the Play service is connected.
		return this.stateFlags.isConnected();
	}

	/**
	 * 將指定的購買記錄列表加入消費佇列。
	 *
	 * @param purchases 待消費的購買記錄列表
	 */
	public void consumePurchases(List purchases) {
		// Empty list: returns without touching the queue.
		if (purchases.size() == 0) {
			return;
		}
		for (int i = 0; i < purchases.size(); i++) {
			try {
				PurchaseRecord purchase = PurchaseRecord.getPurchaseRecord((Purchase) purchases.get(i));
				// Status 5 sends these records straight to consumption in handlePurchase, with no
				// backend verification.
				purchase.setPayStatus(5);
				purchaseQueue.add(purchase);
			} catch (JSONException jsonException) {
				UjLog.LogErr("doConsumePurchase error: " + jsonException.getMessage());
			}
		}
		/** 處理購買佇列 */
		processPurchaseQueue();
	}

	/**
	 * 初始化計費系統：啟動購買更新訂閱、設定角色資料、發送初始化請求至後端或重新連線計費服務。
	 *
	 * @param key         遊戲授權金鑰
	 * @param serverId    伺服器 ID
	 * @param characterId 角色 ID
	 * @param characterName 角色名稱
	 * @param countFilter 國家過濾模式
	 * @return 初始化結果狀態碼
	 */
	public int initialize(String key, String serverId, String characterId, String characterName, int countFilter) {
		// Runs only while every flag is zero: on the first call, or after dispose cleared them.
		if (this.stateFlags.isIdle()) {
			UjLog.LogDebug("start init google IAB");
			super.publicKey = key;
			/** 啟動購買更新監聽 */
			MarsMain.Instance().GetActivity().runOnUiThread(() -> subscribePurchaseUpdates());
		}

		// The first call always enters, because SETUP_DONE is not set yet. A character other than the
		// one billing holds enters too, even when setCharacterData has already stored it. Clearing
		// CONNECTED makes isReady false below, which forces a new backend init request.
		if (this.filterMode != countFilter
				|| PlayerCharactor.getInstance().isChanged(serverId, characterId, characterName)
				|| !Objects.equals(this.serverId, serverId) || !Objects.equals(this.characterId, characterId)
				|| !Objects.equals(this.characterName, characterName)
				|| !isSetupDone()
		) {
			UjLog.LogDebug("reset billing country filter: " + countFilter);
			/** 如果國家過濾模式變更，或角色資料有異動，重設相關狀態 */
			this.filterMode = countFilter;
			this.stateFlags.removeFlag(BillingStateFlags.CONNECTED);
			this.stateFlags.removeFlag(BillingStateFlags.PRODUCTS_READY);

			// The flags are already cleared at this point, so invalid character data leaves the
			// manager not ready and SETUP_DONE unchanged.
			if (!PlayerCharactor.getInstance().isValidCharacterInfo(serverId, characterId, characterName)) {
				UjLog.LogWarn("invalid parameter - character data");
				return 67026;
			}

			UjLog.LogDebug("reset character data...");
			PlayerCharactor.getInstance().restoreCharacter(serverId, characterId, characterName);

			// These fields feed verifyPurchaseToken, reportOrderCreation and requestOrderList.
			this.serverId = serverId;
			this.characterId = characterId;
			this.characterName = characterName;
			this.stateFlags.addFlag(BillingStateFlags.SETUP_DONE);
		}

		if (!isReady()) {
			int result = sendInitRequest(this.publicKey, String.valueOf(this.filterMode), serverId, characterId, characterName);
			// -1 from the send is reported to the caller as 41009.
			if (result == -1) {
				UjLog.LogWarn("player not login yet..");
				return 41009;
			}
		} else if (!isBillingConnected()) {
			UjLog.LogWarn("restart billing service connection on Init");
			// The backend is initialized but the Play service is not, so only the service
			// connection is restarted.
			runOnBilling(() -> initBilling(), result -> onRestartFailed(result));
		} else if (isReady() && isBillingConnected()) {
			sendMessage("1","1");
		}
		return 0;
	}

	/**
	 * 發起購買流程：節流防重複 → 檢查狀態 → 建立後端訂單。
	 *
	 * <p>流程圖：
	 * <pre>
	 * purchase()
	 *  ├─ flowGate 節流檢查 → BUSY
	 *  ├─ 若已就緒 → 檢查角色資料 → reportOrderCreation() 直接建立訂單
	 *  ├─ 檢查計費狀態 (CONNECTED / KEY_VALID / PRODUCTS_READY)
	 *  └─ 若未完全就緒 → runAfterConnect / runWithCallback 延遲執行
	 * </pre>
	 *
	 * @param orderId        自定義訂單 ID
	 * @param productId      商品 ID（IAP SKU）
	 * @param showWaitDialog 是否顯示等待對話框
	 * @return 錯誤狀態碼
	 */
	public int purchase(String orderId, String productId, boolean showWaitDialog) {
		// Stored before the gate check, so even a rejected call changes dialog behaviour for later
		// verify results.
		this.showWaitDialog = showWaitDialog;
		/** 防止使用者短時間內重複點擊購買按鈕 */
		if (!this.flowGate.isReady()) {
			UjLog.LogWarn("Billing flow is Busy");
			UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 41010));
			return 41010;
		}
		// Armed only after a successful check. Calls made before the cooldown ends return 41010.
		this.flowGate.start(1000);

		Runnable buildRequest = () -> {
			reportOrderCreation(orderId, productId);
		};

		ResultCallback errorShowToast = result -> {
			showBillingError(result);
		};

		// Fast path: needs the Play service connected plus CONNECTED and PRODUCTS_READY. Only the
		// character data is checked again.
		if (isBillingConnected() && isPurchaseReady()) {
			if (!PlayerCharactor.getInstance().isValidCharacterInfo(serverId, characterId, characterName)) {
				return 67026;
			}
			buildRequest.run();
		} else {
			// Checks run in a fixed order, and the first missing state sets the code: 67039, then
			// 67022.
			if (!this.stateFlags.isConnected()) {
				UjLog.LogWarn("Billing nor init yet");
				return 67039;
			}

			if (!this.stateFlags.isKeyValid()) {
				UjLog.LogWarn("Invalid RSA key");
				return 67022;
			}

			if (!this.stateFlags.isProductsReady()) {
				UjLog.LogWarn("Google product is not ready, query inventory...");
				// With product details missing, order creation is deferred until connection.
				// Failures show a toast through showBillingError.
				queryInappProducts(new BillingManager.PendingCallback(buildRequest, errorShowToast));
			} else {
				UjLog.LogWarn("Billing service is not ready");
				runOnBilling(buildRequest, errorShowToast);
			}
		}

		// 0 means the call was accepted or deferred. The purchase result reaches Unity later as
		// messages.
		return 0;
	}

	/**
	 * 後端購買校驗回應處理。
	 *
	 * <p>67018、67036、67038 → 直接消費；0 → 回報完成並更新 pendingCount；
	 * 67052 → 不提示；其它 → 提示失敗。之後推進佇列中的下一筆交易。
	 *
	 * @param result   校驗結果狀態碼
	 * @param orderId  訂單 ID
	 * @param sku      商品 SKU ID
	 * @param result1  不使用的佔位參數
	 * @param pendingCount 尚未處理完成的訂單數量
	 */
	public void onVerifyResult(int result, String orderId, String sku, String result1, int pendingCount) {
		UjLog.LogDebug("OnVerifyPurchaseToken : " + result);

		try {
			/** 記錄取回的結果 */
			purchaseQueue.current().setRetryCount(result);
			purchaseQueue.current().setUjOrderId(orderId);

			/** 取出訂單給後續階段使用 */
			PurchaseRecord currPurchase = purchaseQueue.current();

			WaitProgressManager.Instance().Dismiss(0);

			// These codes consume the purchase and return without moving the queue.
			// onConsumeFinished moves it on.
			if (result == 67018
				|| result == 67036
				|| result == 67038) {
				/** 這些結果碼直接進行消費 */
				consumePurchase(currPurchase, orderId);
				return;
			}

			// 67052 skips the toast and message but still moves the queue on. advancePurchaseFlow
			// treats it as final.
			if (result != 67052) {
				if (result != 0) {
					UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + result);
					sendMessage("9", String.valueOf(result));
				} else {
					/** 購買校驗成功 */
					if (currPurchase.isChargeByPlayer()) {
						// Only the first product is compared with the backend's SKU.
						if (currPurchase.getProducts().get(0).equals(sku)) {
							/** 僅在 SKU 相符時回報完成 */
							sendPurchaseState(currPurchase, 2);
							/** 向 Unity 傳送訂單完成狀態，觸發遊戲內接單邏輯 */
							sendPurchaseState(currPurchase, 60);
							sendMessage("2", "1", currPurchase.getUjOrderId());
							// The wait dialog is shown and then set to dismiss after 2000.
							if (showWaitDialog) {
								WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
								WaitProgressManager.Instance().Dismiss(2000);
							}
						}
					}
					// Stored for every 0 result, whether or not the SKU matched. It is reported
					// when advancePurchaseFlow next runs.
					this.pendingCount = pendingCount;
				}
			}
			advancePurchaseFlow(result);
		} catch (Exception e) {
			UjLog.LogErr("OnVerifyPurchaseToken error: " + e.getMessage());
			advancePurchaseFlow(result);
		}
	}

	/**
	 * 後端建立訂單回應處理。
	 *
	 * <p>成功則發起 Google Play 購買流程，失敗則回報錯誤給 Unity 並重設忙碌旗標。
	 *
	 * @param result   訂單結果狀態碼
	 * @param orderId  訂單 ID
	 * @param payDesignId 遊戲內部的序號 ID，同時作為開發者 Payload
	 * @param productId 商品 ID
	 * @param profileId 玩家 Profile ID
	 * @param accountId 玩家帳號 ID
	 */
	public void onOrderCreated(int result, String orderId, String payDesignId, String productId, String profileId, String accountId) {
		UjLog.LogDebug("request: " + result + ", " + orderId + ", " + productId);

		// Any non-zero code fails the order. 67041 fails without a toast.
		if (result != 0) {
			if (result == 67005) {
				UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + result + ")");
			}
			if (result != 67041) {
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + result);
			}
			notifyFailure(result);
			return;
		}

		/** 建立訂單成功，跑完整流程 */
		sendOrderState(payDesignId, 0, orderId);
		launchBillingFlow(productId, orderId, profileId, accountId, payDesignId);
	}

	/**
	 * 商品清單查詢回應處理（初始化流程核心）。
	 *
	 * <p>後端回傳可售商品清單、訂閱商品清單，及需要重新校驗的對應表。
	 * 成功後等待計費服務連線，再執行 onProductsReady()。
	 *
	 * @param result       HTTP 回應錯誤碼
	 * @param inAppList    一般商品 SKU 清單
	 * @param subscribeList 訂閱商品 SKU 清單
	 * @param recheckList  需要重新校驗的對應表
	 */
	public void onProductIdsResponse(int result, List inAppList, List subscribeList, HashMap recheckList) {
		UjLog.LogDebug("OnAllProductIDResponse: " + result);
		if (result == 0) {
			// KEY_VALID is set before CONNECTED. purchase checks CONNECTED first, then KEY_VALID.
			this.stateFlags.addFlag(BillingStateFlags.KEY_VALID);
			setInappProducts(inAppList);
			setSubsProducts(subscribeList);

			/** 更新需要重新校驗的對應表 */
			this.recheckMap.clear();
			if (!recheckList.isEmpty()) {
				UjLog.LogDebug("set recheck list: " + recheckList.size());
				this.recheckMap.putAll(recheckList);
			}
			// CONNECTED is set before the connection wait, so isReady is already true when
			// onProductsReady runs.
			this.stateFlags.addFlag(BillingStateFlags.CONNECTED);

			/** 連線完成後執行 onProductsReady，失敗時回報初始化失敗 */
			initBilling(this, () -> onProductsReady(), result1 -> notifyInitResult(result1));
		} else if (result == 67022) {
			// A key rejection leaves CONNECTED unset, so the next initialize sends the backend
			// request again.
			this.stateFlags.removeFlag(BillingStateFlags.KEY_VALID);
			sendMessage("7","0");
		} else {
			UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), String.valueOf(result)));
			sendMessage("1","0");
		}
	}

	/** 對應 BillingManager.onBillingSetupFinished — 依計費服務連線結果設定連線旗標 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult){
		if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
			UjLog.LogWarn("Billing service connect failed:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
			// Only the Play service flag changes. The backend flags stay as they are.
			this.stateFlags.removeFlag(BillingStateFlags.SERVICE_CONNECTED);
		} else {
			UjLog.LogInfo("init done");
			this.stateFlags.addFlag(BillingStateFlags.SERVICE_CONNECTED);
		}
	}

	/** 對應 BillingManager.onPurchasesUpdated — 購買更新結果回報給 Unity */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
		UjLog.LogDebug("onPurchaseUpdatedResponse : " + billingResult.getResponseCode());

		int result = billingResult.getResponseCode();
		String debugMsg = billingResult.getDebugMessage();
		int purchaseQuantity = 0;

		PurchaseRecord thePurchase = null;

		if (null != purchases
				&& purchases.size() > purchaseQuantity) {
			/** 取最後一筆 isChargeByPlayer 的購買紀錄 */
			for (Object obj : purchases) {
				PurchaseRecord purchase = (PurchaseRecord) obj;

				if (purchase.isChargeByPlayer()) {
					thePurchase = purchase;
				}
			}
		}

		String orderId = "";
		if (null != thePurchase) {
			orderId = thePurchase.getUjOrderId();
		}

		if (result == BillingClient.BillingResponseCode.OK) {
			/** 交易成功 */
			WaitProgressManager.Instance().Dismiss(0);
			// The whole list goes to the observer, which runs processQueriedPurchases.
			this.purchaseUpdates.setValue(purchases);
			if (null != thePurchase) {
				if (thePurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					sendPurchaseState(thePurchase, 1);
				} else if (thePurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					sendPurchaseState(thePurchase, 20);
					sendMessage("20", thePurchase.getUjOrderId(), thePurchase.getPayDesignId(), thePurchase.getProducts().get(0));
				}
			}
		} else if (result == BillingClient.BillingResponseCode.USER_CANCELED) {
			/** 使用者取消交易動作 */
			WaitProgressManager.Instance().Dismiss(1000);
			flowBusy = false;
			sendMessage("3",
					String.valueOf(billingResult.getResponseCode()),
					orderId);
		} else {
			/** 其他錯誤狀況 */
			WaitProgressManager.Instance().Dismiss(0);
			UjLog.LogErr("onPurchasesUpdated: " + result + " , " + debugMsg);
			// notifyPurchaseFailure also clears flowBusy.
			notifyPurchaseFailure(billingResult.getResponseCode(), orderId);
		}
	}

	/**
	 *
	 * 購買流程的SystemUI開啟狀態
	 **/
	@Override
	public void onLaunchBillingFlowResult(BillingResult billingResult, ProductDetails skuDetails, String accountId, String profileIdId) {
		UjLog.LogDebug("launch flow : " + billingResult.getResponseCode());
		// The flow stays busy only after a successful launch. It is cleared by cancel, failure or
		// order reporting.
		flowBusy = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			UjLog.LogWarn("Launch flow failed, code: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
			String toastMsg = String.format("%S(%S)",UjTools.GetStringResource("BillingServiceDisconnected"),billingResult.getResponseCode());
			// Only these two codes replace the generic disconnected text.
			switch (billingResult.getResponseCode()){
				/** 計費服務無法使用 */
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					toastMsg = UjTools.GetStringResource("PlayBillingUnavailable");
					break;
				/** 網路錯誤 */
				case BillingClient.BillingResponseCode.NETWORK_ERROR:
					toastMsg = UjTools.GetStringResource("BillingAppleResponse1009");
					break;
			}
			UjTools.SafeToast(toastMsg);
			/** 關閉等待對話框 */
			WaitProgressManager.Instance().Dismiss(0);
			/** 當購買流程開啟失敗的時候 */
			notifyFailure(67046);
		}
	}

	/** 對應 BillingManager.onConsumeResponse — 消費結果處理，並清除本地未完成消費記錄 */
	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		WaitProgressManager.Instance().Dismiss(0);

		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			UjLog.LogWarn("Consume item Failed. status: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
		}

		Purchase purchase = purchaseQueue.current();

		// Results for a token other than the queue head are logged and ignored.
		if (purchase == null || !purchase.getPurchaseToken().equals(purchaseToken)) {
			UjLog.LogWarn("Unknown consume item: " + purchaseToken.substring(0, 10) + "...");
			return;
		}

		/** 清除 Pending 儲存紀錄 */
		pendingStore.removeOrder(purchase.getOrderId());

		// OK and ITEM_NOT_OWNED both finish the record. Any other code finishes it too, as 67038,
		// which is never re-queued. The pending entry has already been removed either way.
		switch (billingResult.getResponseCode()) {
			/** 消費成功或商品已不屬於玩家，視為完成 */
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				advancePurchaseFlow(0);
				return;
			case BillingClient.BillingResponseCode.OK:
				advancePurchaseFlow(0);
				return;
		}
		advancePurchaseFlow(67038);
	}

	/**
	 * 送出訂單列表查詢請求至後端，用於檢查使用者是否有未完成的訂單。
	 *
	 * @return HTTP 請求的結果狀態碼
	 */
	public int requestOrderList() {
		// Requires SETUP_DONE, which is set only after initialize accepted the character data.
		if (!this.stateFlags.isSetup()) {
			UjLog.LogWarn("Billing not init yet, status: " + this.stateFlags.getFlags());
			return 67039;
		}

		if (!PlayerCharactor.getInstance().isValidCharacterInfo(this.serverId, this.characterId, this.characterName)) {
			return 67026;
		}

		UjLog.LogDebug("doRequestUJOrderList");

		// Request 12 ends with a fixed "1".
		return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
		12,
		new String[]{ this.serverId, this.characterId, this.characterName, String.valueOf(1) });
	}

	//region OnQueryPurchaseUpdate
	/** 對應 BillingManager.onQueryPurchasesResponse — 處理從 Google Play 查詢到的購買紀錄 */
	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, String type, List purchaseUpdate) {
		int resultCode = billingResult.getResponseCode();
		String debugMsg = billingResult.getDebugMessage();
		// A failed query is only logged. The queue is left untouched.
		if (resultCode == BillingClient.BillingResponseCode.OK) {
			UjLog.LogDebug("onnQueryPurchaseResponse : " + resultCode + ", " + purchaseUpdate.size());
			processQueriedPurchases(purchaseUpdate);
		} else {
			UjLog.LogErr("onnQueryPurchaseResponse: " + resultCode + ", " + debugMsg);
		}
	}
	//endregion

	/**
	 * 查詢角色資料是否已設定（SETUP_DONE 旗標已設置）。
	 *
	 * @return true 表示已完成基本設定
	 */
	public boolean isSetupDone() {
		return this.stateFlags.isSetup();
	}

	/**
	 * 釋放管理器：清除狀態旗標與商品快取。
	 */
	@Override
	protected void onDispose() {
		super.onDispose();
		UjLog.LogDebug("UJGoogleBillingManager dispose...");

		// Pending records are saved before the flags are cleared.
		pendingStore.saveBackup();

		/** 清除狀態旗標、商品清單與快取資料 */
		this.stateFlags.clear();
		this.productDetailsMap.clear();
		this.productListsByType.clear();
	}

	/**
	 * 檢查計費系統是否已完成初始化且商品資訊已取得，可以接受購買請求。
	 *
	 * @return true 表示已就緒
	 */
	public boolean isPurchaseReady(){
		return this.stateFlags.isConnected() && this.stateFlags.isProductsReady();
	}

	/** 對應 BillingManager.onBillingConfigResponse — Google Play 國碼查詢結果回報給 Unity */
	@Override
	public void onBillingConfigResponse(BillingResult billingResult, BillingConfig config) {
		// On failure or exception this stays empty and is sent as "{}", still with the response
		// code.
		JSONObject content = new JSONObject();
		try {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				UjLog.LogWarn("onBillingConfigResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
			} else {
				UjLog.LogDebug("onBillingConfigResponse, countryCode: " + config.getCountryCode());
				content.put("countryCode", config.getCountryCode());
			}
		} catch (Exception e) {
			UjLog.LogErr("onBillingConfigResponse: " + e.getMessage(), e);
		}
		sendMessage("23",
				String.valueOf(billingResult.getResponseCode()),
				content.toString());
	}

	/** 對應 BillingManager.onBillingServiceDisconnected — Google Play 服務斷線時發送 Toast 並重設連線旗標 */
	@Override
	public void onBillingServiceDisconnected() {
		UjLog.LogWarn("BillingService disconnected...");
		String msg = UjTools.GetStringResource("BillingServiceDisconnected");
		UjTools.SafeToast(msg);
		// CONNECTED and PRODUCTS_READY are kept, so initialize only restarts the service
		// connection.
		this.stateFlags.removeFlag(BillingStateFlags.SERVICE_CONNECTED);
	}

	/** 對應 BillingManager.onProductDetailsResponse — Google Play 商品詳細資訊回報給 Unity，並更新商品快取 */
	@Override
	public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult ProductDetailsResult) {
		ArrayList BillingProducts = new ArrayList();

		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			UjLog.LogWarn("onProductDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
		} else {
			UjLog.LogDebug("Update product list , count : " + ProductDetailsResult.getProductDetailsList().size() +", unfetched: " + ProductDetailsResult.getUnfetchedProductList().size());
			try {
				updateProductDetails(ProductDetailsResult.getProductDetailsList());
				for (ProductDetails product : ProductDetailsResult.getProductDetailsList()) {
					BillingProducts.add(new UJBillingProduct(product));
				}
				/** 首次取得商品詳細資訊時設定旗標並刷新商品 */
				if (!this.stateFlags.isProductsReady()) {
					this.stateFlags.addFlag(BillingStateFlags.PRODUCTS_READY);
					queryPurchases();
				}
			} catch (JSONException e) {
				UjLog.printStackTrace(e);
			}
		}

		// Layout: [code, count, json...]. For example, code 0 with 2 products sends 4 strings, and
		// a failure sends [code, "0"].
		List<String> responseMessage = new ArrayList();
		responseMessage.add(String.valueOf(billingResult.getResponseCode()));
		responseMessage.add(String.valueOf(BillingProducts.size()));

		for (UJBillingProduct product : (ArrayList<UJBillingProduct>)BillingProducts){
			responseMessage.add(product.getOriginalJson());
		}

		sendMessage("16", responseMessage.toArray(new String[]{}));
	}

	/**
	 * 取得當前計費系統的狀態碼位元旗標。
	 *
	 * @return 狀態碼位元旗標值（對應 BillingStateFlags 常數組合）
	 */
	public int getBillingStatus() {
		return this.stateFlags.getFlags();
	}

	/**
	 * 在計費系統已啟動時，要求計費服務載入 BillingConfig。
	 *
	 * @return 0 表示成功，67039 表示計費系統尚未初始化
	 */
	public int disconnectBilling() {
		// This only loads BillingConfig. The result arrives in onBillingConfigResponse.
		if (this.stateFlags.isIdle() || getBillingClient() == null) {
			return 67039;
		}

		getBillingClient().loadBillingConfig();
		return 0;
	}

	/**
	 * 判斷目前是否可以啟動新的購買流程。
	 *
	 * <p>需同時滿足兩個條件：(1) 購買佇列中沒有處理中的購買；
	 * (2) 計費系統已就緒（{@link #isPurchaseReady()}）。
	 *
	 * @return true 表示可以發起新購買
	 */
	public boolean canStartPurchase() {
		// Both must hold: nothing at the head of the queue and the backend plus product details
		// ready.
		return !hasActivePurchase() && isPurchaseReady();
	}

	/**
	 * 檢查目前是否有正在處理的購買。
	 *
	 * @return true 表示有購買正在處理中
	 */
	public boolean hasActivePurchase() {
		return purchaseQueue.current() != null;
	}
}
