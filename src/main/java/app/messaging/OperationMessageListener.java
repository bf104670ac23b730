/*
 * Callback contract for operation messages carrying a command id and string arguments, addressed
 * by module id, platform id or plugin.
 */
package app.messaging;

public abstract interface OperationMessageListener {
    public abstract void OnOperationSendMessage(String moduleId, String commandId, String[] args);

    public abstract void OnOperationSendMessageWithPlatformId(int platformId, String commandId, String[] args);

    public abstract void OnOperationSendMessageToPlugin(String moduleId, String commandId, String[] args);
}
