/*
 * Manages gift-code redemption and gift queries for the character data held by CharacterInfoMgr.
 * The public methods check that data and send agent requests 75 (redeem) or 76 (query). They
 * return 0 when the request went out and a numeric code otherwise. redeemGiftCode also starts a
 * cooldown, whose length parseCoolDown can set from a reply, and shows a waiting progress that
 * onRedeemResult dismisses. Results are posted under message id "20", the id this handler
 * registers with, and V_doMessageProcess forwards sub-ids "1", "2" and "3" to the
 * MarsGiftCodeBridge callback.
 */
package app.giftcode;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.AgentRequestSender;
import com.pribevan.mars.net.NetworkDefine;

import app.character.CharacterInfoMgr;
import app.helper.CooldownTimer;
import app.message.MessageHandler;
import app.ui.AccountDialogManager;

import org.json.JSONObject;

public class GiftCodeMgr extends MessageHandler {

    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static GiftCodeMgr instance = null;
    private final CooldownTimer coolDown = new CooldownTimer();
    /**
     * Cooldown length in milliseconds, applied after each redeem request that was sent; it stays
     * 5000 until parseCoolDown reads a reply.
     */
    private int coolDownMs = 5000;

    public GiftCodeMgr() {
        super("20");
    }

    private void handleNewGiftComing(String[] params) {
        // The static callback is read once into a local, so the null check and the call use the
        // same reference.
        MarsGiftCodeBridge.IGiftCodeCallback callback = MarsGiftCodeBridge.Callback;
        if (callback == null) {
            UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventNewGiftIsComing");
            return;
        }

        callback.doEventNewGiftIsComing(params);
    }

    /**
     * Expects params[0] to be a decimal status; a non-numeric or missing first element throws
     * inside the try, is logged, and the callback is not called. The whole params array, status
     * included, is passed on.
     */
    private void handleRedeemResult(String[] params) {
        try {
            if (MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventRedeemCodeResult");
                return;
            }

            int status = Integer.parseInt(params[0]);
            MarsGiftCodeBridge.Callback.doEventRedeemCodeResult(status, params);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public static GiftCodeMgr getInstance() {
        synchronized (GiftCodeMgr.class) {
            if (instance == null) {
                instance = new GiftCodeMgr();
            }

            return instance;
        }
    }

    /**
     * Same shape as handleRedeemResult, but forwards to doEventQueryGiftsResult.
     */
    private void handleQueryResult(String[] params) {
        try {
            if (MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventQueryGiftsResult");
                return;
            }

            int status = Integer.parseInt(params[0]);
            MarsGiftCodeBridge.Callback.doEventQueryGiftsResult(status, params);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    protected void V_doMessageProcess(String s, String[] param) {
        // Sub-ids other than "1", "2" and "3" are ignored.
        switch (s) {
            case "1":
                handleRedeemResult(param);
                break;
            case "2":
                handleQueryResult(param);
                break;
            case "3":
                handleNewGiftComing(param);
                break;
        }
    }

    @Override
    protected GiftCodeMgr V_Self() {
        return this;
    }

    /**
     * Widens the int field to float for CooldownTimer.startFor.
     */
    public float getCoolDownMs() {
        return coolDownMs;
    }

    /**
     * Checks run in order: stored character data (toast, 67026), then a non-empty code (61009, no
     * toast), then an idle cooldown (toast, 61007). The code must be non-null because isEmpty is
     * called on it. A return of 0 means only that the request was sent; the outcome arrives later
     * through onRedeemResult.
     */
    public int redeemGiftCode(String code) {
        if (!CharacterInfoMgr.getInstance().hasCharacterData()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }

        if (code.isEmpty()) {
            return 61009;
        }

        if (!coolDown.isIdle()) {
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_cool_down"));
            return 61007;
        }

        final String characterId = CharacterInfoMgr.getInstance().getCharacterId();
        final String name = CharacterInfoMgr.getInstance().getCharacterName();
        final String extra = CharacterInfoMgr.getInstance().getCharacterExtra();
        // Request 75 carries the code followed by the three stored character fields.
        int id = AgentRequestSender.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 75, new String[]{code, characterId, name, extra});

        // The cooldown and progress start only when the sender returns an id other than -1; on
        // 41009 neither starts, so the player can retry at once.
        if (id != -1) {
            coolDown.startFor(getCoolDownMs());
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
            return 0;
        }
        return 41009;
    }

    /**
     * Returns 0 after opening frame 129 when setCharacterData accepts the values, 67026 with a
     * toast when it rejects them, and 41005 when either call throws.
     */
    public int initCharacterData(String characterId, String name, String extra) {
        try {
            if (CharacterInfoMgr.getInstance().setCharacterData(characterId, name, extra)) {
                AccountDialogManager.getInstance().switchToFrameWithData(129, new Object[0]);
            } else {
                UjLog.LogWarn("initCharacterData failed. Invalid character data format.");
                UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
                return 67026;
            }
        } catch (Exception e) {
            UjLog.printStackTrace(e);
            return 41005;
        }

        return 0;
    }

    /**
     * Maps result codes to string resources; any other code, for example 41009, becomes the
     * UnknowError text followed by "-41009".
     */
    public String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 61009:
                return UjTools.GetStringResource("giftcode_not_found");
            case 61018:
                return UjTools.GetStringResource("giftcode_duplicate");
            case 61010:
                return UjTools.GetStringResource("giftcode_not_enabled");
            case 61013:
                return UjTools.GetStringResource("giftcode_expired");
            case 61017:
                return UjTools.GetStringResource("giftcode_wrong_server");
            case 61015:
                return UjTools.GetStringResource("giftcode_exceeded_available_count");
            case 61005:
                return UjTools.GetStringResource("giftcode_char_reached_limit");
            case 61014:
                return UjTools.GetStringResource("giftcode_not_eligible");
            case 61004:
                return UjTools.GetStringResource("giftcode_used");
            case 61007:
                return UjTools.GetStringResource("giftcode_cool_down");
            default:
                return String.format("%s-%s", UjTools.GetStringResource("UnknowError"), errorCode);
        }
    }

    /**
     * Posts sub-id "2" with both counts as decimal strings.
     */
    public void reportRedeemCount(int redeemed, int passed) {
        MarsMain.Instance().SendMessage("20", "2", new String[]{String.valueOf(redeemed), String.valueOf(passed)});
    }

    /**
     * Redeem result callback. 0 is success; any other code is shown as an error message.
     */
    public void onRedeemResult(int errorCode, String giftCode, int giftCount) {
        // Closes the progress shown by redeemGiftCode before any toast.
        WaitProgressManager.Instance().Dismiss(0);

        if (errorCode == 0) {
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_redeem_success"));
        } else {
            UjTools.SafeToast(getErrorMessage(errorCode));
        }

        // Sub-id "1" carries the error code first, which is the element handleRedeemResult parses
        // as its status.
        MarsMain.Instance().SendMessage("20", "1", new String[]{String.valueOf(errorCode), giftCode});

        // A count of zero or less posts nothing under sub-id "3".
        if (giftCount > 0) {
            MarsMain.Instance().SendMessage("20", "3", new String[]{String.valueOf(giftCount)});
        }
    }

    /**
     * optInt returns 5000 when the key is missing or not a number, so {"coolDownMs":3000} gives
     * 3000 and {} resets it to 5000; the catch keeps the previous value, for example when
     * replyData is null.
     */
    public void parseCoolDown(JSONObject replyData) {
        try {
            coolDownMs = replyData.optInt("coolDownMs", 5000);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Unlike redeemGiftCode it shows no toast, cooldown or progress, and request 76 carries only
     * the three character fields. It returns 67026 without data, 0 when sent, and 41009 when the
     * sender returns -1.
     */
    public int queryGifts() {
        if (!CharacterInfoMgr.getInstance().hasCharacterData()) {
            return 67026;
        }

        final String characterId = CharacterInfoMgr.getInstance().getCharacterId();
        final String name = CharacterInfoMgr.getInstance().getCharacterName();
        final String extra = CharacterInfoMgr.getInstance().getCharacterExtra();
        int id = AgentRequestSender.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 76, new String[]{characterId, name, extra});

        if (id != -1) {
            return 0;
        }
        return 41009;
    }

    /**
     * Sends no query itself: with stored data it passes those same values back through
     * initCharacterData and returns that method's code.
     */
    public int initAndQueryGifts() {
        if (!CharacterInfoMgr.getInstance().hasCharacterData()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), 67026));
            return 67026;
        }

        return initCharacterData(CharacterInfoMgr.getInstance().getCharacterId(), CharacterInfoMgr.getInstance().getCharacterName(), CharacterInfoMgr.getInstance().getCharacterExtra());
    }
}
