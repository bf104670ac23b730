/*
 * Sets up the Unity bridge: construction installs a UnityOperation carrying the optional listener
 * as the MarsMain operation, then forces the app's font scale to 1.0 so system font-size settings
 * do not change text size.
 */
package com.pribevan.mars.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.PluginBase;

public class UnityPlugin extends PluginBase{

    /**
     * Not initialised, so it holds 0, as does MESSAGE_SEND_SESSION_TO_UNITY; none of these fields
     * is final, so their values can be changed at run time.
     */
    public static int MESSAGE_OPEN_MAIN_FRAME;
    public static int MESSAGE_OPEN_WEB_FRAME             = 1;
    public static int MESSAGE_OPEN_FIRSTLOGIN_PANEL      = 2;
    public static int MESSAGE_SEND_SESSION_TO_UNITY;

    public UnityPlugin(@NonNull Activity activity, String release_ver) {
        super(activity, release_ver);
        // A null listener makes UnityOperation send through UnityPlayer.UnitySendMessage.
        Init(null);
    }
    public UnityPlugin(@NonNull Activity activity, String release_ver, IUnityMessageListener listener) {
        super(activity, release_ver);
        Init(listener);
    }


    private void Init(IUnityMessageListener listener){
        try {
            MarsMain.Instance().SetOperation(new UnityOperation(listener));

            // Lock the font scale at 1.0
            Configuration config = GetContext().getResources().getConfiguration();
            config.fontScale = 1.0f;

            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) { //Android 7.0 and below
                DisplayMetrics dm = new DisplayMetrics();
                GetActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // scaledDensity becomes density times the 1.0 scale, e.g. a density of 2.75 gives
                // 2.75.
                dm.scaledDensity = config.fontScale * dm.density;
                GetContext().getResources().updateConfiguration(config, dm);
			}
            else {
                // The resources are updated in place, so scaledDensity follows the 1.0 scale.
                GetContext().getResources().updateConfiguration(config, GetContext().getResources().getDisplayMetrics());
			}
        }
        catch (Exception e){
            // Any exception, including one from SetOperation, is logged and the constructor still
            // returns normally.
            UjLog.printStackTrace(e);
        }
    }
}
