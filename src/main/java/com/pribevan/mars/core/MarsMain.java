/*
 * Process-wide singleton that gives code one access point to the host plugin's activity, context
 * and layout, and routes outgoing messages through the current OperationBase. The plugin objects
 * come from PluginBase's singleton on each call. The operation is held here, and SetOperation must
 * set it before any SendMessage variant delivers anything.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

import app.facebook.FacebookManager;

public class MarsMain {
    public static MarsMain Instance() {
        if (instance != null) {
            return instance;
        }

        // The instance is created lazily on the first call, and the static field holds it for
        // later calls.
        instance = new MarsMain();
        return instance;
    }

    public OperationBase GetOperation() {
        return operation;
    }
    /**
     * Each call also initialises the Facebook app-event logger and logs an app-activate event.
     */
    public void SetOperation(OperationBase op) {
        operation = op;
        FacebookManager.getInstance().initAppEventLogger();
        FacebookManager.getInstance().logEvent("fb_mobile_activate_app", null);
    }
    public Activity GetActivity() {
        return PluginBase.Instance().GetActivity();
    }
    public Context GetContext() {
        return PluginBase.Instance().GetContext();
    }

    public PluginBase GetPlugin() {
        return PluginBase.Instance();
    }
    public int GetPluginType() {
        // This matches exact classes, so a subclass of any of these plugins yields 0, while
        // Android gives 1, Unity 2 and Unreal 3.
        if (GetPlugin().getClass().equals(AndroidPlugin.class)) return 1;
        if (GetPlugin().getClass().equals(UjMarsUnrealPlugin.class)) return 3;
        if (GetPlugin().getClass().equals(UnityPlugin.class)) return 2;
        return 0;
    }
    public FrameLayout MainLayout() { return PluginBase.Instance().MainLayout(); }

    public LayoutInflater LayoutInflater() {
        return LayoutInflater.from(GetContext());
    }
    public View LayoutInflate(int resourceId, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater();
        // With a non-null parent, inflate attaches the new view to it and returns the parent, not
        // the inflated view.
        return layoutInflater.inflate(resourceId, parent);
    }

    /* 發送Message的方法 */
    public void SendMessage(String callback, String method, String[] param) {
        // Messages sent before SetOperation, or while operation is null, are dropped without
        // notice.
        if (operation != null)
            operation.SendMessage(callback, method, param);
    }
    public void SendMessageWithPlatformId(int id, String method, String[] param) {
        if(operation != null)
            operation.SendMessageWithPlatformId(id, method, param);
    }
    public void SendExtensionPluginMessage(String className, String method, String[] param)
    {
        if (operation != null)
            operation.SendMessageToExtensionPlugin(className, method, param);
    }

    protected static MarsMain instance;

    private OperationBase operation = null;
}
