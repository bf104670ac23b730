/*
 * Sets up the SDK around a host Activity. The constructor stores itself as the static instance,
 * installs the crash handler and fills the dispatch table with a logging default. It then hands
 * the rest of the setup to the UI thread, which registers lifecycle observation, runs InitService
 * then InitInstances, attaches the overlay layout, creates a main-looper Handler and notifies
 * _syncLock. SendMessageToPlugin posts string arrays to that Handler, which calls the table entry
 * at the message id, so that call needs the UI setup to have finished. The lifecycle callbacks
 * pass focus changes on to the activity and, on a return to the foreground, may query Google Play
 * purchases.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ui.AccountDialogManager;

import billing.GoogleBillingManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import message.StringArrayHolder;

import services.AdvertisingIdManager;

import config.LogConfig;

import app.data.ConfigData;

import monitor.ActivityLifecycleTracker;
import monitor.CrashHandler;
import monitor.ProcessLifecycleObserver;

/**
 * Owns the host activity, an overlay FrameLayout and a 256-slot handler table indexed by
 * Message.what. It is also registered with ProcessLifecycleObserver as a lifecycle observer.
 */
public class PluginBase implements DefaultLifecycleObserver
{
    /**
     * One handler per message id; it receives the StringArrayHolder carried in the message's obj.
     */
    public interface MessageHandler
    {
        void handle (StringArrayHolder result);
    }

    /**
     * Held during the UI-thread setup and notified at its end; GetSyncLock lets code on another
     * thread wait on it until _handler exists.
     */
    protected final Object _syncLock = new Object();

    /**
     * An index outside 0 to 255 in handleMessage throws ArrayIndexOutOfBoundsException.
     */
    protected MessageHandler []_msgProcessers;

    /**
     * Fallback for slots with no assigned handler; it only logs an error.
     */
    protected MessageHandler _default = new MessageHandler() {
        @Override
        public void handle(StringArrayHolder result)
        {
            UjLog.LogErr("!!!!! None process message");
        }
    };

    private Activity _mainActivity = null;

    /**
     * Replaced by each new construction; Instance() returns null before the first one.
     */
    private static PluginBase _instance;

    /**
     * Null until the UI-thread block runs; SendMessageToPlugin dereferences it, so it needs that
     * block finished.
     */
    private Handler _handler = null;
    private FrameLayout _mainlayout = null;
    private int _frameID = 0;

    public PluginBase(final Activity activity, final String serviceURL)
    {
        // Set first because the UI-thread Runnable registers _instance as the lifecycle observer.
        _instance = this;
        _mainActivity = activity;
        UjLog.LogInfo("[MarsSDK] Plugin Create With - " + _mainActivity.getLocalClassName());
        try {
            // Loads and initialises AsyncTask on the constructing thread; any Throwable is only
            // logged.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            UjLog.LogErr("Preload Class Error", true);
        }
        CrashHandler.getInstance().init();
        _mainlayout = new FrameLayout(activity);

        _msgProcessers = new MessageHandler[256];
        for (int i = 0; i < 256; ++i)
        {
            _msgProcessers[i] = _default;
        }

        // runOnUiThread runs this at once if the constructor is already on the UI thread.
        // Otherwise it is posted, and the constructor returns before _handler is set.
        _mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (_syncLock) {
                    ActivityLifecycleTracker.getInstance().registerSdkActivity();
                    ProcessLifecycleObserver.getInstance().clearObservers();
                    ProcessLifecycleObserver.getInstance().registerObserver(_instance);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // InitService runs first, so ConfigData is initialised and the settings
                    // request is sent before the managers and language in InitInstances are set
                    // up.
                    InitService(serviceURL);
                    InitInstances();
                    // Adds the full-size overlay on top of the activity's existing content, not in
                    // place of it.
                    _mainActivity.addContentView(_mainlayout, params);
                    _handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // The cast is unchecked; SendMessageToPlugin always puts a
                            // StringArrayHolder in obj.
                            StringArrayHolder result = (StringArrayHolder) msg.obj;
                            _msgProcessers[msg.what].handle(result);
                        }
                    };
                    // Called only after _handler is assigned, so woken waiters can use GetHandler.
                    _syncLock.notifyAll();
                }
            }
        });
        // Runs on the constructing thread, apart from the UI block, and only logs; for example, 2
        // logs "UnityPlugin" and 0 logs "UnknownPlugin".
        int plugin_type = MarsMain.Instance().GetPluginType();
        String show_plugin_msg = "[MarsSDK] Set plugin for => ";
        switch (plugin_type)
        {
            case OperationBase.PLUGIN_NATIVE:
                show_plugin_msg += "NativePlugin";
                break;
            case OperationBase.PLUGIN_UNITY:
                show_plugin_msg += "UnityPlugin";
                break;
            case OperationBase.PLUGIN_UNREAL:
                show_plugin_msg += "UnrealPlugin";
                break;
            default:
                show_plugin_msg += "UnknownPlugin";
                break;
        }
        UjLog.LogInfo(show_plugin_msg);
    }

    public static PluginBase Instance()
    {
        return _instance;
    }

    public Activity GetActivity()
    {
        // Both getters throw rather than return null; GetContext returns the same activity object.
        if (_mainActivity == null) {
            throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
        }
        return _mainActivity;
    }

    public Context GetContext()
    {
        if (_mainActivity == null) {
            throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
        }
        return _mainActivity;
    }

    public Handler GetHandler()
    {
        return _handler;
    }

    public Object GetSyncLock()
    {
        return _syncLock;
    }

    protected void InitInstances()
    {
        AccountDialogManager.getInstance();
        WaitProgressManager.Instance();

        int languageCode = UjTools.GetSDKLanguage();
        UjTools.SetSDKLanguage(languageCode, false);

        MarsDefines.loadSettings();
        AdvertisingIdManager.getInstance();
    }

    protected void InitService(String serviceURL)
    {
        ConfigData.getInstance().initialize(serviceURL);
        // The Mars agent URL comes from LoginMgr, not from the serviceURL argument, which goes
        // only to ConfigData.
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.MarsAgent, LoginMgr.Instance().GetServiceURL());
        // The status is reset to NONE before the settings request, which carries the device id and
        // "InitSDK".
        MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS, new String[] { LoginMgr.Instance().GetDeviceID(), "InitSDK" });
    }

    public FrameLayout MainLayout()
    {
        return _mainlayout;
    }

    /**
     * For example, messageId 5 posts the wrapped array, and handleMessage then runs
     * _msgProcessers[5].handle on the main thread. messageId must be 0 to 255.
     */
    public void SendMessageToPlugin(int messageId, String[] resultData)
    {
        StringArrayHolder resultHolder = new StringArrayHolder(resultData);
        GetHandler().obtainMessage(messageId, resultHolder).sendToTarget();
    }


    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        UjLog.LogDebug("Main - ON_CREATE");
    }

    /**
     * Starts false, so the first onResume is treated as a move to the foreground.
     */
    private boolean mIsForeground = false;

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        UjLog.LogDebug("Main - ON_PAUSE");
        mIsForeground = false;
        // Tells the host activity it lost window focus, matching the true sent in onResume.
        _mainActivity.onWindowFocusChanged(false);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        UjLog.LogDebug("Main - ON_RESUME.");
        _mainActivity.onWindowFocusChanged(true);

        // The billing check runs only on a change from background to foreground. A connecting
        // billing client is only logged, a ready one gets queryPurchases, and otherwise nothing
        // happens.
        if (!mIsForeground) {
            mIsForeground = true;
            if (GoogleBillingManager.getInstance().isConnecting()) {
                UjLog.LogDebug("Detect App To Foreground, wait for billing service connected..");
            }
            else if (GoogleBillingManager.getInstance().canStartPurchase()){
                UjLog.LogDebug("Detect App To Foreground, query purchase..");
                GoogleBillingManager.getInstance().queryPurchases();
            }
        }
    }

    public void setLogThreshold(int logLevel) {
        // Writes a static field, so the threshold applies everywhere LogConfig is read, not just
        // to this instance.
        LogConfig.Debug_Threshold = logLevel;
    }

    /**
     * Returning true consumes every touch, so a view with this listener never passes touches to
     * its own handling.
     */
    protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };
    /**
     * Setting this listener makes a view clickable while doing nothing on click.
     */
    protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

}
