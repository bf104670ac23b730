/*
 * Declares a broadcast receiver meant for network-change events, whose onReceive and setCallback
 * bodies are empty, plus a package-private NetworkListener interface that has no methods.
 */
package com.pribevan.mars.NetworkState;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 監聽網路變化。
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * 網路狀態變化監聽接口。
     */
     interface NetworkListener {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void setCallback(NetworkListener networkListener) {

    }
}
