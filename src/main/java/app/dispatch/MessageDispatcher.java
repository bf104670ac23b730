/*
 * Routes messages by a string agent ID to a handler. SendMessage does nothing unless
 * MarsDefine.SendMessages is true. With the flag on, a listed ID selects one handler singleton and
 * calls DoMessageProcess with the message and params. ID "22" is discarded. Any other ID is
 * offered to PluginDispatcher.sendToAgent, with a warning logged when that returns false. The
 * other two entry points skip the table and the flag and go straight to PluginDispatcher, keyed by
 * extension type or by numeric platform ID, using the same warn-on-false pattern.
 */
package app.dispatch;

import com.pribevan.mars.LocalNotification.LocalNotificationPlugin;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMessageProcess;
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
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.PlayGameServicePlatform;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import giftcode.GiftCodeManager;

import dispatch.PluginDispatcher;

import character.PlayerCharactor;

/**
 * Routes messages by agent ID to a singleton handler; IDs not listed here go to PluginDispatcher.
 */
public class MessageDispatcher extends OperationBase {
    @Override
    public void SendMessage(String agentId, String message, String[] params) {
        // With the flag off, every message is dropped silently, including ones that would have
        // gone to PluginDispatcher, and no warning is logged.
        if (MarsDefine.SendMessages) {
            MarsMessageProcess process = null;
            // IDs are matched as exact strings, so "01" or " 1" does not match "1" and goes to the
            // default branch. IDs missing from the table, such as "5" or "8", also go there.
            switch (agentId) {
                case "1":
                    process = MarsPlatform.Instance();
                    break;
                case "2":
                    process = GooglePlatform.Instance();
                    break;
                case "3":
                    process = PribevanPlatform.Instance();
                    break;
                case "4":
                    process = FacebookPlatform.Instance();
                    break;
                case "6":
                    process = TwitterPlatform.Instance();
                    break;
                case "7":
                    process = TelephoneVerifyPlatform.Instance();
                    break;
                case "9":
                    process = MobileMailPlatform.Instance();
                    break;
                case "11":
                    process = TelephoneLoginPlatform.Instance();
                    break;
                case "13":
                    process = ApplePlatform.Instance();
                    break;
                case "14":
                    process = MailVerifyPlatform.Instance();
                    break;
                case "0":
                    process = PermissionManager.Instance();
                    break;
                case "17":
                    process = LocalNotificationPlugin.Instance();
                    break;
                case "16":
                    process = MoJoyPlatform.Instance();
                    break;
                case "20":
                    process = GiftCodeManager.getInstance();
                    break;
                // Messages for agent "22" are dropped here on purpose and never reach PluginDispatcher.
                case "22":
                    return;

                case "19":
                    process = SocialMediaPlatform.Instance();
                    break;
                case "103":
                    process = DmmAppStorePlatform.Instance();
                    break;
                case "105":
                    process = ErolabsPlatform.Instance();
                    break;
                case "21":
                    process = PlayerCharactor.getInstance();
                    break;
                case "24":
                    process = PlayGameServicePlatform.Instance();
                    break;
                // Unknown IDs fall through to PluginDispatcher; a warning is logged only if no agent
                // there takes the message.
                default: {
                    // The boolean result tells whether any plugin agent took the message. Only
                    // false produces the warning.
                    if (!PluginDispatcher.sendToAgent(agentId, message, params)) {
                        UjLog.LogWarn("Agent not found : " + agentId + " msg : " + message);
                    }
                    return;
                }

            }

            // Reached only from cases that assign a handler, because the "22" and default branches
            // return first.
            process.DoMessageProcess(message, params);
        }
    }

    @Override
    public void SendMessageToExtensionPlugin(
        String AgentType,
        String message,
        String[] params
    ) {
        // Not gated by MarsDefine.SendMessages, unlike SendMessage, so extension messages go out
        // even when that flag is off.
        if (!PluginDispatcher.sendToExtension(AgentType, message, params)) {
            UjLog.LogWarn("Extension not found : " + AgentType + " msg : " + message);
        }
    }

    @Override
    public void SendMessageWithPlatformId(
        int PlatformId,
        String message,
        String[] params
    ) {
        // The platform is looked up by its int ID. Like the extension path, this ignores
        // MarsDefine.SendMessages.
        if (!PluginDispatcher.sendToPlatform(PlatformId, message, params)) {
            UjLog.LogWarn("Platform not found : " + PlatformId + " msg : " + message);
        }
    }
}
