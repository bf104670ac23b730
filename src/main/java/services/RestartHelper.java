/*
 * Restarts the app. It reads the current Activity from UnityPlayer.currentActivity, then a
 * background thread starts the package's own launch intent and kills the process while the calling
 * thread finishes the activity.
 */
package services;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Field;

public class RestartHelper {
	public Activity activity;
	private Field activityField;
	private Class unityPlayerClass;

	/**
	 * If the reflective read fails, the error is only logged, and activity keeps its previous
	 * value, which restartApp then uses.
	 */
	void resolveActivity() {
		try {
			Activity currentActivity = UnityPlayer.currentActivity;
			unityPlayerClass = UnityPlayer.class;
			activityField = UnityPlayer.class.getField("currentActivity");
			activity = (Activity) activityField.get(unityPlayerClass);
		} catch (Exception e) {
			UjLog.LogInfo(e.toString());
		}
	}


	public void restartApp() {
		resolveActivity();
		new Thread() {
			@Override
			public void run() {
				Intent mStartActivity = activity
					.getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(mStartActivity);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		this.activity.finish();
	}

}
