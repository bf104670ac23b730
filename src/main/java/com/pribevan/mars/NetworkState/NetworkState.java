/*
 * Tracks the device's active network through ConnectivityManager and reports connection changes to
 * MarsMain as message "18"/"1" carrying a type code. A singleton, created on first use, adds
 * itself to ActivityLifecycleTracker when it is built. Each activity post-create raises a user
 * count, and the first one registers a default-network callback. Each activity destroy lowers the
 * count, and the last one unregisters the callback. When a network becomes available, the callback
 * classifies it with the transport queries and sends "1" for Wi-Fi, "2" for cellular, "3" for
 * Ethernet and "4" for anything else; when the network is lost it sends "5". Public queries also
 * report Wi-Fi, VPN, internet and temporarily-not-metered status, plus a mobile generation label
 * read from TelephonyManager.
 */
package com.pribevan.mars.NetworkState;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;

import monitor.ActivityLifecycleTracker;
import monitor.MarsActivityCallbacks;
import network.NetworkTypeName;

public class NetworkState implements DefaultLifecycleObserver, MarsActivityCallbacks {
    /**
     * Resolved once, when the singleton is built, from MarsMain's context, so MarsMain must
     * already hold a context before the first getInstance call.
     */
    private final ConnectivityManager connectivityManager =
        (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Kept in one field because unregisterNetworkCallback must be handed the same object that
     * registerDefaultNetworkCallback received.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {//監聽網路回調

        @Override
        public void onAvailable(Network network) {//網路連上
            String type;

            // The type is judged from the current active network, not from the network argument.
            // Wi-Fi is tested first, and Bluetooth or unknown transports fall through to "4".
            if(isWifi())
                type = "1";//Wi-Fi
            else {
                String networkType = getNetworkTypeName();

                if(networkType.equals(NetworkTypeName.ETHERNET))
                    type = "3";//乙太網路
                else if(networkType.equals(NetworkTypeName.CELLULAR))
                    type = "2";//行動網路
                else
                    type = "4";//無法確定網路
            }

            notifyNetworkType(type);
        }

        @Override
        public void onLost(Network network) {//網路斷線
            // A lost default network is reported as type "5" over the same message channel as the
            // connected types.
            notifyNetworkLost();
        }
    };
    private static NetworkState instance;
    /**
     * Number of activities that have asked for the callback; the callback is registered only while
     * this count is above zero.
     */
    private int callbackUsers = 0;

    public NetworkState() {
        // Building the instance hooks it into activity lifecycle events, and those events drive
        // registering and unregistering the network callback.
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    public static NetworkState getInstance() {
        // Created on the first call and returned unchanged on later calls.
        return null == instance ? (instance = new NetworkState()) : instance;
    }

    private boolean isCellular() {//是否為行動網路
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    private boolean hasTransport(int transportType) {//是否連上指定的網路模式
        // A missing active network or missing capabilities both yield false rather than an
        // exception.
        Network network = connectivityManager.getActiveNetwork();
        boolean connected = false;

        if (null != network) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

            if (null != networkCapabilities && networkCapabilities.hasTransport(transportType))
                connected = true;
        }

        return connected;
    }

    private void notifyNetworkType(String type) {//通知當前網路模式
        MarsMain.Instance().SendMessage("18", "1", new String[] {type});
    }

    private void notifyNetworkLost() {//通知網路斷線
        notifyNetworkType("5");
    }

    private boolean hasPhoneStatePermission(){
        return PermissionManager.Instance().CheckPermission(Manifest.permission.READ_PHONE_STATE);
    }

    private void registerNetworkCallback(){//註冊網路狀態
        // The post-increment compares the old count, so only the first user registers. For
        // example, 0 becomes 1 and registers, while 1 becomes 2 and does nothing.
        if (0 == callbackUsers++)
            connectivityManager.registerDefaultNetworkCallback(networkCallback);//註冊回調函數監聽連線網路狀況
    }

    private void unregisterNetworkCallback() {
        // A count already at 0 returns without decrementing, so extra destroy events cannot drive
        // it negative. Otherwise only the step from 1 to 0 unregisters; for example, 2 becomes 1
        // and returns.
        if (0 == callbackUsers || 0 != --callbackUsers)
            return;
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);//註銷回調函數監聽連線網路狀況
        } catch(Exception e) {
            // Unregister failures are logged and swallowed so the lifecycle callback that
            // triggered them keeps running.
            UjLog.printStackTrace(e);
        }
    }

    public boolean isWifi() {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isVpn() {
        return hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public boolean hasInternetCapability() {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // Null capabilities count as no internet.
        return (null != capabilities) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isTemporarilyNotMetered() {
        boolean notMetered = false;

        // The temporarily-not-metered capability exists only from Android R onward, so earlier
        // versions always report false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            notMetered = (null != capabilities)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
        }

        return notMetered;
    }

    public String getNetworkTypeName() {//取得網路模式名稱
        // The order decides overlapping transports. A network with Wi-Fi and another transport
        // reports WIFI, and a network matching none of the four reports UNKNOWN.
        if(isWifi())//無線網路
            return NetworkTypeName.WIFI;
        else if(hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))//藍芽
            return NetworkTypeName.BLUETOOTH;
        else if(hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))//乙太網路
            return NetworkTypeName.ETHERNET;
        else if(isCellular())//行動網路
            return NetworkTypeName.CELLULAR;

        return NetworkTypeName.UNKNOWN;//無法判斷網路
    }

    public String getMobileNetworkType() {//取得行動網路名稱
        // Without READ_PHONE_STATE the TelephonyManager is not queried and the result is
        // "Unknown".
        if(hasPhoneStatePermission()) {
            TelephonyManager manager = (TelephonyManager) MarsMain.Instance().GetContext().
                    getSystemService(Context.TELEPHONY_SERVICE);

            if (null != manager) {
                String type;

                // Maps the data bearer to a generation label: for example, NETWORK_TYPE_HSPAP
                // gives "3G" and NETWORK_TYPE_EDGE gives "2G". Any unlisted type gives "Unknown".
                switch (manager.getDataNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_NR:
                        type = "5G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G";
                        break;

                    default:
                        type = "Unknown";
                }

                return type;
            }
        }

        return "Unknown";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        UjLog.LogDebug("onActivityDestroyed -- NetworkState");
        // Paired with onActivityPostCreated, so the callback stays registered while at least one
        // tracked activity has been created and not yet destroyed.
        unregisterNetworkCallback();
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        UjLog.LogDebug("onActivityPostCreated -- NetworkState");
        registerNetworkCallback();
    }

}
