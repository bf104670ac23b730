// Stand-in for the Unity engine's UnityPlayer (not part of the plug-in): only the members the plug-in calls.
// UnitySendMessage records each message, so a run or a test can read what the plug-in sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object|method|message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
            messages.notifyAll();
        }
    }
}
