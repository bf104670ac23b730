/*
 * Routes outgoing operation messages to a Unity host. Each send method does nothing while
 * MarsDefine.SendMessages is false. Otherwise it hands the raw arguments to the listener when one
 * was given, or flattens them with joinMessage into one string for UnityPlayer.UnitySendMessage on
 * the object MarsObject, with each kind of message going to its own receiver method.
 */
package com.pribevan.mars.unity;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;

class UnityOperation extends OperationBase {

    /**
     * May be null, which selects the UnitySendMessage path in every send method; it is fixed at
     * construction.
     */
    private final IUnityMessageListener listener;
    public UnityOperation(IUnityMessageListener listener){
        this.listener = listener;
    }

    /**
     * Builds target + FieldSeparator + method + FieldSeparator + args, with the args joined by ItemSeparator;
     * e.g. args {"a","b"} gives target, FieldSeparator, method, FieldSeparator, "a", ItemSeparator, "b". Null
     * or empty args leave the last field empty but keep both FieldSeparators.
     */
    private String joinMessage(String target, String method, String[] args){
        String msg = "";
        if (args != null) {
            for (int i = 0; i < args.length; ++i) {
                // The first arg gets no leading ItemSeparator, so a single arg gives just that
                // arg.
                if (i == 0) msg += args[i];
                else msg += (ItemSeparator + args[i]);
            }
        }
        msg = target + FieldSeparator + method + FieldSeparator + msg;
        return msg;
    }

    @Override
    public void SendMessage(String target, String method, String[] args) {
        if(!MarsDefine.SendMessages) return;

        if(listener != null)
            listener.OnOperationSendMessage(target, method, args);
        else
            UnityPlayer.UnitySendMessage("MarsObject", "MsgReceiver", joinMessage(target, method, args));
    }

    @Override
    public void SendMessageToExtensionPlugin(String target, String method, String[] args) {
        if(!MarsDefine.SendMessages) return;

        if(listener != null)
            listener.OnOperationSendMessageToPlugin(target, method, args);
        else
            UnityPlayer.UnitySendMessage("MarsObject", "ExtensionPluginMsgReceiver", joinMessage(target, method, args));
    }

    @Override
    public void SendMessageWithPlatformId(int platformId, String method, String[] args) {
        if(!MarsDefine.SendMessages) return;

        if(listener != null)
            listener.OnOperationSendMessageWithPlatformId(platformId, method, args);
        else
            UnityPlayer.UnitySendMessage("MarsObject", "RecvMsgWithPlatformId", joinMessage(String.valueOf(platformId), method, args));
    }
}
