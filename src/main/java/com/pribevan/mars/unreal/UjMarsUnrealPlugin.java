/*
 * Bridges operation messages to native code for an Unreal host. initPlugin builds the single
 * plugin. Its constructor installs an UnrealOperation with the plugin itself as listener and pins
 * the font scale at 1.0. Each callback then forwards its arguments unchanged to a matching native
 * method.
 */
package com.pribevan.mars.unreal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

import app.messaging.OperationMessageListener;

public class UjMarsUnrealPlugin extends PluginBase implements OperationMessageListener {

    /**
     * Null until initPlugin or createPlugin runs; each later call replaces it with a new plugin,
     * which also installs a new operation.
     */
    private static UjMarsUnrealPlugin instance;

    private UjMarsUnrealPlugin(Activity activity, String release_ver) {
        super(activity, release_ver);
        MarsMain.Instance().SetOperation(new UnrealOperation(this));
        // No exception is caught here, so a failure propagates out of initPlugin and leaves
        // instance unchanged.
        Configuration config = GetContext().getResources().getConfiguration();
        config.fontScale = 1.0f;

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) { //Android 7.0 and below
            DisplayMetrics dm = new DisplayMetrics();
            GetActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dm.scaledDensity = config.fontScale * dm.density;
            GetContext().getResources().updateConfiguration(config, dm);
        }
        else {
            GetContext().getResources().updateConfiguration(config, GetContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Same as initPlugin, but also returns the new plugin.
     */
    public static UjMarsUnrealPlugin createPlugin(@NonNull Activity activity, String release_ver) {
        initPlugin(activity, release_ver);
        return instance;
    }
    /**
     * init ujmars plugin
     * @param activity 傳入exe本身的activity
     * @param release_ver 傳入exe的版本號，ex:"1.0.0"
     */
    public static void initPlugin(@NonNull Activity activity, String release_ver) {
        instance = new UjMarsUnrealPlugin(activity, release_ver);
    }

    @Override
    public void OnOperationSendMessage(String target, String method, String[] args) {
        nativeSendMessage(target, method, args);
    }

    @Override
    public void OnOperationSendMessageToPlugin(String target, String method, String[] args) {
        nativeSendMessageToPlugin(target, method, args);
    }

    @Override
    public void OnOperationSendMessageWithPlatformId(int platformId, String method, String[] args) {
        nativeSendMessageWithPlatformId(platformId, method, args);
    }

    /**
     * These native methods need a loaded native library that provides them; calling one without it
     * throws UnsatisfiedLinkError.
     */
    public native void nativeSendMessage(String target, String method, String[] args);

    public native void nativeSendMessageToPlugin(String target, String method, String[] args);

    public native void nativeSendMessageWithPlatformId(int platformId, String method, String[] args);
}
