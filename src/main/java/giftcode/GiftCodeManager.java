/*
 * Runs gift-code redemption for the current character held by the PlayerCharactor singleton.
 * redeemCode and requestQueryGifts send requests through NetworkAgentMgr. redeemCode sends only
 * when the character is initialized, the code is non-empty and the shared cooldown timer is ready.
 * Incoming module "20" messages are routed by phase to the MarsGiftCodeBridge callback.
 * onRedeemResult closes the waiting progress that redeemCode opened, shows a toast and sends the
 * result, plus any reward, as module "20" messages. State lives in the lazily created instance:
 * the timer, and coolDownMs, which parseConfig sets and each started cooldown reads.
 */
package giftcode;

import com.pribevan.mars.core.MarsMessageProcess;

import app.ui.AccountDialogManager;

import character.PlayerCharactor;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewDefine;

import org.json.JSONObject;

import services.Cooldown;

/**
 * 兌換碼系統管理器
 * 處理兌換碼兌換流程、角色資訊管理、冷卻時間控制
 */
public class GiftCodeManager extends MarsMessageProcess<GiftCodeManager> {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can exist apart
     * from this one.
     */
    private static GiftCodeManager instance = null;

    // 冷卻時間管理 (多次兌換的流控機制)
    private final Cooldown timer = new Cooldown();
    /**
     * Length of the cooldown started after each redeem request that sendRequest accepts;
     * parseConfig overwrites it.
     */
    private int coolDownMs = 5000; // 預設5秒，可由 parseConfig 設定

    public static GiftCodeManager getInstance() {
        // Locking on the class object lets concurrent first calls create only one instance; the
        // return reads the field after the lock is released.
        synchronized (GiftCodeManager.class) {
            if (instance == null) {
                instance = new GiftCodeManager();
            }
        }
        return instance;
    }

    public GiftCodeManager() {
        // Passes module id "20", the same id this class uses in all of its SendMessage calls.
        super("20");
    }

    @Override
    protected GiftCodeManager V_Self() {
        return this;
    }

    @Override
    protected void V_doMessageProcess(String nextPhase, String[] values) {
        // Phase "1" carries a redeem result, "2" a query result and "3" a new gift; any other
        // phase is dropped silently.
        switch (nextPhase) {
            case "1":
                dispatchRedeemResult(values);
                break;

            case "3":
                dispatchNewGift(values);
                break;

            case "2":
                dispatchQueryResult(values);
                break;

            default:
                break;
        }
    }

    private void dispatchNewGift(String[] values) {
        // Copies the static callback into a local, so the null check and the call use the same
        // object.
        MarsGiftCodeBridge.IGiftCodeCallback callback = MarsGiftCodeBridge.Callback;
        if (callback == null) {
            UjLog.LogWarn("[Interface not implement exception] " +
                    "Please implement an instance for UJGiftCodeMgr.Callback doEventNewGiftIsComing");
        } else {
            callback.doEventNewGiftIsComing(values);
        }
    }

    private void dispatchRedeemResult(String[] values) {
        try {
            if (MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] " +
                        "Please implement an instance for UJGiftCodeMgr.Callback doEventRedeemCodeResult");
            } else {
                // values[0] must be a numeric result code, e.g. {"61004","ABC"} calls back with
                // 61004 and the whole array; an empty array or non-numeric text throws, is logged,
                // and no callback fires.
                int result = Integer.parseInt(values[0]);
                MarsGiftCodeBridge.Callback.doEventRedeemCodeResult(result, values);
            }
        } catch (Exception error) {
            UjLog.printStackTrace(error);
        }
    }

    private void dispatchQueryResult(String[] values) {
        try {
            if (MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] " +
                        "Please implement an instance for UJGiftCodeMgr.Callback doEventQueryGiftsResult");
            } else {
                // Same parsing as the redeem result; a failure is logged and no query callback is
                // made.
                int result = Integer.parseInt(values[0]);
                MarsGiftCodeBridge.Callback.doEventQueryGiftsResult(result, values);
            }
        } catch (Exception error) {
            UjLog.printStackTrace(error);
        }
    }

    // ========== 兌換碼核心功能 ==========

    /** 獲取當前冷卻時間(毫秒) */
    public float getCoolDownMs() {
        // The int is widened to float, e.g. 5000 becomes 5000.0f, which is the value redeemCode
        // passes to timer.start.
        return coolDownMs;
    }

    /**
     * 發送兌換碼狀態訊息
     */
    public void sendCodeStatus(int code, int status) {
        // Both ints are sent as strings in order, e.g. (7, 1) becomes {"7","1"} on module "20",
        // phase "2".
        MarsMain.Instance().SendMessage(
                "20",
                "2",
                new String[]{
                        String.valueOf(code),
                        String.valueOf(status)
                }
        );
    }

    /**
     * 以 PlayerCharactor 單例中的角色資訊初始化
     */
    public int initCharacter() {
        // With no initialized character, nothing is restored or opened; the toast shows the
        // unknown-error text with "-67026" and the same code is returned.
        if (!PlayerCharactor.getInstance().isInitialized()) {
            UjTools.SafeToast(String.format("%s-%s",
                    UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }

        // 成功時回調已由 initCharacterData 處理
        String serverId = PlayerCharactor.getInstance().getServerId();
        String extraData = PlayerCharactor.getInstance().getCharacterId();
        String playerName = PlayerCharactor.getInstance().getCharacterName();

        // Feeds the singleton's own values back through restoreCharacter, so the gift-code frame
        // opens by the same path as externally supplied data.
        return initCharacterData(serverId, extraData, playerName);
    }

    /**
     * 直接使用角色資訊初始化
     * 使用 PlayerCharactor 單例管理
     */
    public int initCharacterData(String serverId, String extraData, String playerName) {
        try {
            // 使用 PlayerCharactor 單例恢復角色資訊
            if (!PlayerCharactor.getInstance().restoreCharacter(serverId, extraData, playerName)) {
                UjLog.LogWarn("initCharacterData failed. Invalid character data format.");
                UjTools.SafeToast(String.format("%s-%s",
                        UjTools.GetStringResource("UnknowError"),
                        67026));
                return 67026;
            }

            // 觸發UI更新
            AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_GIFT_CODE, new Object[0]);
            return 0;
        } catch (Exception error) {
            UjLog.printStackTrace(error);
            // Any exception from restoring or from opening the frame is logged and becomes 41005
            // instead of propagating.
            return 41005;
        }
    }

    /**
     * 處理兌換碼兌換結果回調
     *
     * @param result     錯誤碼 (0=成功)
     * @param code       兌換碼
     * @param rewardAmount 獎勵金額
     */
    public void onRedeemResult(int result, String code, int rewardAmount) {
        // 關閉等待進度對話框
        WaitProgressManager.Instance().Dismiss(0);

        // 顯示結果訊息
        String msg;
        // Result 0 uses the success string; any other code goes through getErrorMessage, e.g.
        // 61013 gives the expired string and 99999 gives the unknown-error text followed by
        // "-99999".
        if (result == 0) {
            msg = UjTools.GetStringResource("giftcode_redeem_success");
        } else {
            msg = getErrorMessage(result);
        }
        UjTools.SafeToast(msg);

        // 發送 MessageModule 狀態碼通知
        MarsMain.Instance().SendMessage(
                "20",
                "1",
                new String[]{String.valueOf(result), code}
        );

        // 如果有獎勵金額，發送獎勵回調
        if (rewardAmount > 0) {
            // The reward message on phase "3" is sent only for positive amounts; zero or negative
            // amounts produce just the result message.
            MarsMain.Instance().SendMessage(
                    "20",
                    "3",
                    new String[]{String.valueOf(rewardAmount)}
            );
        }
    }

    /**
     * 獲取錯誤碼對應的用戶可讀訊息
     */
    public String getErrorMessage(int errorCode) {
        // Known server codes map to their own string resources; any other code falls to the
        // default, which appends the numeric code to the generic error text.
        switch (errorCode) {
            case 61009:
                return UjTools.GetStringResource("giftcode_not_found");
            case 61010:
                return UjTools.GetStringResource("giftcode_not_enabled");
            case 61015:
                return UjTools.GetStringResource("giftcode_exceeded_available_count");
            case 61005:
                return UjTools.GetStringResource("giftcode_char_reached_limit");
            case 61004:
                return UjTools.GetStringResource("giftcode_used");
            case 61013:
                return UjTools.GetStringResource("giftcode_expired");
            case 61017:
                return UjTools.GetStringResource("giftcode_wrong_server");

            case 61014:
                return UjTools.GetStringResource("giftcode_not_eligible");

            case 61018:
                return UjTools.GetStringResource("giftcode_duplicate");

            case 61007:
                return UjTools.GetStringResource("giftcode_cool_down");

            default:
                return String.format("%s-%s",
                        UjTools.GetStringResource("UnknowError"), errorCode);
        }
    }

    /**
     * 解析並保存配置值
     * 格式: {"coolDownMs": 毫秒數}
     */
    public void parseConfig(JSONObject config) {
        try {
            // optInt keeps 5000 when the key is missing or not convertible; a null config throws,
            // is caught, and leaves the previous value unchanged.
            coolDownMs = config.optInt("coolDownMs", 5000);
        } catch (Exception error) {
            UjLog.printStackTrace(error);
        }
    }

    /**
     * 請求兌換碼列表
     *
     * @return 錯誤碼 (0=成功, 67026=角色資訊未初始化, 41009=請求發送失敗)
     */
    public int requestQueryGifts() {
        // Unlike redeemCode, an uninitialized character returns 67026 here without a toast.
        if (!PlayerCharactor.getInstance().isInitialized()) {
            return 67026;
        }

        // Only -1 from sendRequest is treated as a send failure; any other value, including other
        // negatives, is reported as 0.
        int result = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST,
                new String[]{
                        PlayerCharactor.getInstance().getServerId(),
                        PlayerCharactor.getInstance().getCharacterId(),
                        PlayerCharactor.getInstance().getCharacterName() // 角色名稱
                }
        );

        if (result == -1) {
            return 41009;
        }

        return 0;
    }

    /**
     * 兌換碼 (執行兌換流程)
     * 接受 String 輸入，驗證後發送請求
     *
     * @return 錯誤碼 (0=成功)
     */
    public int redeemCode(String code) {
        // 確保角色資訊已初始化
        if (!PlayerCharactor.getInstance().isInitialized()) {
            // The character check runs before input validation, so an uninitialized character
            // returns 67026 even for an empty code.
            UjTools.SafeToast(String.format("%s-%s",
                    UjTools.GetStringResource("UnknowError"),
                    67026));
            return 67026;
        }

        // 驗證輸入
        if (code.isEmpty()) {
            // An empty code returns 61009 without a toast or request; code must be non-null,
            // because isEmpty is called on it.
            return 61009;
        }

        // 檢查冷卻時間
        if (!timer.isReady()) {
            // The timer starts only after a request that sendRequest accepts, so the rejected
            // cases above never delay the next attempt.
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_cool_down"));
            return 61007;
        }

        // 發送請求
        int ret = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_GIFT_CODE_REDEEM,
                new String[]{
                        code,
                        PlayerCharactor.getInstance().getServerId(),
                        PlayerCharactor.getInstance().getCharacterId(),
                        PlayerCharactor.getInstance().getCharacterName()
                }
        );

        if (ret == -1) {
            // Returning here skips the timer and the progress dialog, so an immediate retry is
            // allowed.
            return 41009;
        }

        // 請求成功，啟動冷卻計時器
        timer.start(getCoolDownMs());

        // 顯示等待訊息
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        // The progress shown here stays open until onRedeemResult dismisses it.
        return 0;
    }
}
