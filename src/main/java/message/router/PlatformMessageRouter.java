/*
 * Routes messages addressed by an agent code to handler singletons. SendMessage first checks a
 * global enable flag, then looks the code up in a fixed table filled by the constructor. Each
 * table entry forwards the message and args to one singleton's DoMessageProcess. Codes not in the
 * table go to the plugin dispatcher, and a warning is logged if it also fails to deliver. The
 * extension and platform-id variants skip both the table and the flag, calling the dispatcher
 * directly and logging when it returns false.
 */
package message.router;

import dispatch.PluginDispatcher;

import character.PlayerCharactor;

import com.pribevan.mars.LocalNotification.LocalNotificationPlugin;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PlayGameServicePlatform;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import giftcode.GiftCodeManager;

import java.util.HashMap;
import java.util.Map;

public class PlatformMessageRouter extends OperationBase {
    /**
     * A single functional shape lets every table entry be a lambda.
     */
    private interface MessageHandler {
        void handle(String message, String[] args);
    }

    /**
     * Raw map from agent code strings to MessageHandler, so dispatch has to cast on get.
     */
    private final Map handlers = new HashMap<>();

    public PlatformMessageRouter() {
        // The codes are matched with String.equals and are not contiguous: "5" is missing and
        // falls through to the dispatcher, and "07" does not match "7". Each key is distinct, so
        // no entry replaces another.
        handlers.put("0", (MessageHandler) (msg, args) -> routePermission(msg, args));
        handlers.put("1", (MessageHandler) (msg, args) -> routeMars(msg, args));
        handlers.put("2", (MessageHandler) (msg, args) -> routeGoogle(msg, args));
        handlers.put("3", (MessageHandler) (msg, args) -> routePribevan(msg, args));
        handlers.put("4", (MessageHandler) (msg, args) -> routeFacebook(msg, args));
        handlers.put("7", (MessageHandler) (msg, args) -> routeTelephoneVerify(msg, args));
        handlers.put("14", (MessageHandler) (msg, args) -> routeMailVerify(msg, args));
        handlers.put("9", (MessageHandler) (msg, args) -> routeMobileMail(msg, args));
        handlers.put("11", (MessageHandler) (msg, args) -> routeTelephoneLogin(msg, args));
        handlers.put("13", (MessageHandler) (msg, args) -> routeApple(msg, args));
        handlers.put("6", (MessageHandler) (msg, args) -> routeTwitter(msg, args));
        handlers.put("16", (MessageHandler) (msg, args) -> routeMoJoy(msg, args));
        handlers.put("19", (MessageHandler) (msg, args) -> routeSocialMedia(msg, args));
        handlers.put("20", (MessageHandler) (msg, args) -> routeServiceAgent(msg, args));
        handlers.put("21", (MessageHandler) (msg, args) -> routeSdkAgent(msg, args));
        handlers.put("17", (MessageHandler) (msg, args) -> routeLocalNotification(msg, args));
        handlers.put("24", (MessageHandler) (msg, args) -> routePlayGames(msg, args));
        handlers.put("103", (MessageHandler) (msg, args) -> routeDmmAppStore(msg, args));
        handlers.put("105", (MessageHandler) (msg, args) -> routeErolabs(msg, args));
    }

    /**
     * Each route looks up its singleton when a message arrives, not when the table is built; the
     * constructor only stores lambdas. Code 20 goes to the gift-code manager rather than a
     * platform.
     */
    private static void routeServiceAgent(String msg, String[] args) {
        GiftCodeManager.getInstance().DoMessageProcess(msg, args);
    }

    private static void routeApple(String msg, String[] args) {
        ApplePlatform.Instance().DoMessageProcess(msg, args);
    }

    /**
     * Code 21 goes to the character singleton.
     */
    private static void routeSdkAgent(String msg, String[] args) {
        PlayerCharactor.getInstance().DoMessageProcess(msg, args);
    }

    private static void routePlayGames(String msg, String[] args) {
        PlayGameServicePlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeDmmAppStore(String msg, String[] args) {
        DmmAppStorePlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeMars(String msg, String[] args) {
        MarsPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeGoogle(String msg, String[] args) {
        GooglePlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routePribevan(String msg, String[] args) {
        PribevanPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeFacebook(String msg, String[] args) {
        FacebookPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeTelephoneVerify(String msg, String[] args) {
        TelephoneVerifyPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeErolabs(String msg, String[] args) {
        ErolabsPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeMailVerify(String msg, String[] args) {
        MailVerifyPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeMobileMail(String msg, String[] args) {
        MobileMailPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeSocialMedia(String msg, String[] args) {
        SocialMediaPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routePermission(String msg, String[] args) {
        PermissionManager.Instance().DoMessageProcess(msg, args);
    }

    private static void routeTelephoneLogin(String msg, String[] args) {
        TelephoneLoginPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeTwitter(String msg, String[] args) {
        TwitterPlatform.Instance().DoMessageProcess(msg, args);
    }

    private static void routeLocalNotification(String msg, String[] args) {
        LocalNotificationPlugin.Instance().DoMessageProcess(msg, args);
    }

    private static void routeMoJoy(String msg, String[] args) {
        MoJoyPlatform.Instance().DoMessageProcess(msg, args);
    }

    @Override
    public void SendMessage(String Agent, String message, String[] args) {
        // When the flag is off, every message sent through this method is dropped without a log,
        // including table codes; the other two send methods do not check it.
        if (!MarsDefine.SendMessages) {
            return;
        }
        // The table is checked first, so a code listed here never reaches the dispatcher, even if
        // a plugin also handles it.
        if (this.handlers.containsKey(Agent)) {
            ((MessageHandler) this.handlers.get(Agent)).handle(message, args);
            return;
        }
        // The warning is logged only when the dispatcher reports failure, and it includes the
        // agent and message but not args.
        if (!PluginDispatcher.sendToAgent(Agent, message, args)) {
            UjLog.LogWarn("Agent not found : " + Agent + " msg : " + message);
        }
    }

    @Override
    public void SendMessageToExtensionPlugin(String extension, String message, String[] args) {
        // Goes straight to the dispatcher with no enable check and no table lookup.
        if (!PluginDispatcher.sendToExtension(extension, message, args)) {
            UjLog.LogWarn("Extension not found : " + extension + " msg : " + message);
        }
    }

    @Override
    public void SendMessageWithPlatformId(int platformId, String message, String[] args) {
        // Takes an integer platform ID, unrelated to the table's string codes, so 2 here does not
        // pass through the table entry for "2".
        if (!PluginDispatcher.sendToPlatform(platformId, message, args)) {
            UjLog.LogWarn("Platform not found : " + platformId + " msg : " + message);
        }
    }
}
