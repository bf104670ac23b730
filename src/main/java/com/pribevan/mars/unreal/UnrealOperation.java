/*
 * Forwards each operation message to the listener given at construction, but only while
 * MarsDefine.SendMessages is true; unlike the Unity operation it has no fallback path.
 */
package com.pribevan.mars.unreal;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;

import app.messaging.OperationMessageListener;

class UnrealOperation extends OperationBase {

    /**
     * Must be non-null, since every send method calls it without a check.
     */
    private final OperationMessageListener listener;

    public UnrealOperation(OperationMessageListener listener){
        this.listener = listener;
    }

    @Override
    public void SendMessage(String target, String method, String[] args) {
        if(!MarsDefine.SendMessages)
            return;
        // Arguments pass through as given, with no joining into a single string.
        listener.OnOperationSendMessage(target, method, args);
    }

    @Override
    public void SendMessageToExtensionPlugin(String target, String method, String[] args) {
        if(!MarsDefine.SendMessages)
            return;
        listener.OnOperationSendMessageToPlugin(target, method, args);
    }

    @Override
    public void SendMessageWithPlatformId(int platformId, String method, String[] args) {
        if(!MarsDefine.SendMessages)
            return;
        listener.OnOperationSendMessageWithPlatformId(platformId, method, args);
    }
}
