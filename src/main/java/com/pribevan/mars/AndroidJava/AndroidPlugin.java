/*
 * Builds the plugin for an activity, creates a message dispatcher and hands it to the MarsMain
 * singleton, and records itself as the static instance. It then pins the resource font scale to 1
 * so text size ignores the system font setting. On API level N and below, scaledDensity is set by
 * hand from the display metrics; on later levels the resources' own metrics are passed back in.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

import app.dispatch.MessageDispatcher;

public class AndroidPlugin extends PluginBase {


    MessageDispatcher dispatcher = null;
    public AndroidPlugin(Activity activity, String object_name) {
        super(activity, object_name);
        dispatcher = new MessageDispatcher();
        MarsMain.Instance().SetOperation(dispatcher);
        // Set inside the constructor, so Instance() returns null until the first plugin is built
        // and afterwards returns the most recently built one.
        currentPlugin = this;

        Configuration config = GetContext().getResources().getConfiguration();
        //解决改变系统字体大小APP字体大小不变问题
        config.fontScale = 1; //0.85 小, 1 标准大小,  1.15 大， 1.3 超大 ， 1.45 特大
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.GetActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // With a fixed scale of 1, scaledDensity equals density, e.g. density 2.0 gives 2.0,
            // so sp units size like dp.
            metrics.scaledDensity = config.fontScale * metrics.density;
            this.GetContext().getResources().updateConfiguration(config, metrics);
        } else {
            // The resources of this context are updated in place with the fixed scale, and
            // scaledDensity is recomputed from it.
            this.GetContext().getResources().updateConfiguration(config,
                    this.GetContext().getResources().getDisplayMetrics());
        }
    }

    private static AndroidPlugin currentPlugin = null;
    public static AndroidPlugin Instance() {
        return currentPlugin;
    }
}
