/*
 * Opens the store page for a package only when that package is not installed, checking
 * installation through the package manager and posting the store intent to the UI thread of the
 * MarsMain activity.
 */
package app.data;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

/**
 * To be able to launch the (Google Play) store
 */
public abstract class StoreLauncher {

    public static void openStorePage(String packageName) {

        final String thePackageName = packageName;
        if (!isInstalled(thePackageName)) {
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String url;
                    url = "market://details?id=";

                    intent.setData(Uri.parse(url + thePackageName));
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        }
    }

    public static boolean isInstalled(String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package, which is
            // turned into false.
            MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}
