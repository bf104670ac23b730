/*
 * Launches photo-sharing and app-install flows on Android and relays share results back to one
 * app-supplied listener. Each share method either stores image bytes in the static SharePhotoData
 * or takes a file path. It then starts PlatformProxyActivity on the UI thread with a Bundle that
 * names the target package, an image source under imgPath and a protocol code. The per-app
 * byte-array methods first check that the package is installed and open its store page instead if
 * it is not. Result messages arrive by string key at handlers registered in the constructor, and
 * each handler forwards them to the static Callback. The fan-page methods look up a named link and
 * open it.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.core.common.utils.UjLog;

import app.social.SocialLink;

/**
 * Passes the key "19" to the base class; Instance() creates one object on first use and returns it
 * afterwards.
 */
public class SocialMediaPlatform extends MarsMessageProcess<SocialMediaPlatform>
{
    /**
     * Receives every share result; while it is null, results are only logged as errors and are not
     * delivered anywhere.
     */
    public static MessageProcess Callback = null;
    /**
     * Request codes for startActivityForResult and protocol values for the Bundle; every share
     * call that waits for a result uses CHOOSER_SHAREPHOTO as its request code, whatever protocol
     * it sends.
     */
    public static final int INSTALL_APPLICATION     = 0;
    public static final int INSTAGRAM_SHAREPHOTO    = 1;
    public static final int FACEBOOK_SHAREPHOTO     = 2;
    public static final int TWITTER_SHAREPHOTO      = 3;
    public static final int LINE_SHAREPHOTO         = 4;
    public static final int CHOOSER_SHAREPHOTO      = 9;

    /**
     * Message keys bound to the four handler methods in the constructor; the same values appear in
     * the handlers' MarsMessageProcessTag annotations.
     */
    public static final String PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG = "1";
    public static final String PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG = "2";
    public static final String PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG = "3";
    public static final String PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG = "4";

    /**
     * Holds the bytes for the pending byte-array share; the Bundle carries only the literal name
     * "SharePhotoData" as imgPath, and each new byte-array share overwrites this field.
     */
    public static byte[] SharePhotoData = null;
    public static String Choosed_SNS = "None";

    /**
     * 安裝程式
     *
     * @param appPackageName 平台中的程式名稱
     *
     */
    public static void InstallApplication(String appPackageName)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("market://details?id=" + appPackageName));
        MarsMain.Instance().GetActivity().startActivityForResult(i,INSTALL_APPLICATION);
    }

    private static SocialMediaPlatform instance = null;
    public static SocialMediaPlatform Instance()
    {
        // Built on the first call and reused afterwards, so the handler registration in the
        // constructor runs once along this path.
        if (instance == null)
            instance = new SocialMediaPlatform();
        return instance;
    }

    public SocialMediaPlatform()
    {
        // Maps each result key by reflection to its private handler; a lookup only succeeds with
        // the exact method name and a single String[] parameter.
        super("19");
        try
        {
            AddMessageProcess(PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG,this.getClass().getDeclaredMethod("MsgProcessOnSuccess",new Class[]{ String[].class }));
            AddMessageProcess(PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG,this.getClass().getDeclaredMethod("MsgProcessOnCancel",new Class[]{ String[].class }));
            AddMessageProcess(PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG,this.getClass().getDeclaredMethod("MsgProcessOnError",new Class[]{ String[].class }));
            AddMessageProcess(PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG,this.getClass().getDeclaredMethod("MsgProcessOnSend",new Class[]{ String[].class }));
        }
        catch (NoSuchMethodException e)
        {
            // A renamed handler or changed signature ends up here; the stack trace is logged and
            // the registrations after the failing one in the try block are skipped.
            UjLog.printStackTrace(e);
        }
    }

    public static String SharePhoto_API = "SharePhoto";

    /**
     * Each of the four handlers passes the message parameters unchanged to the matching Callback
     * method, or logs an error if no Callback is set.
     */
    @MarsMessageProcessTag(PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG)
    private void MsgProcessOnSuccess(String[] parms)
    {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSuccess");
        else
            Callback.doCallbackSharePhotoOnSuccess(parms);
    }

    @MarsMessageProcessTag(PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG)
    private void MsgProcessOnCancel(String[] parms)
    {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnCancel");
        else
            Callback.doCallbackSharePhotoOnCancel(parms);
    }

    @MarsMessageProcessTag(PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG)
    private void MsgProcessOnError(String[] parms)
    {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnError");
        else
            Callback.doCallbackSharePhotoOnError(parms);
    }

    @MarsMessageProcessTag(PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG)
    private void MsgProcessOnSend(String[] parms)
    {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSend");
        else
            Callback.doCallbackSharePhotoOnSend(parms);
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its ApplicationInfo; a
     * NameNotFoundException makes the result false.
     */
    public static boolean VerificateApp(String appPackageName)
    {
        ApplicationInfo info;
        try
        {
            info = MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(appPackageName, 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            info = null;
        }

        return (info != null);
    }

    /**
     * If the package is absent, only the store page opens and SharePhotoData is left as it was;
     * otherwise the bytes are stored before the UI-thread task is posted, so they are in place
     * before the proxy starts.
     */
    public void SharePhotoToLine(final byte[] parms)
    {
        if (!VerificateApp("jp.naver.line.android"))
        {
            InstallApplication("jp.naver.line.android");
            return ;
        }
        SharePhotoData = parms;
        // runOnUiThread lets this method be called from any thread; the Bundle carries the
        // package, the "SharePhotoData" marker and LINE_SHAREPHOTO.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "jp.naver.line.android");
                b.putString("imgPath", "SharePhotoData");
                b.putInt("protocol", LINE_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Same flow as SharePhotoToLine, with the Facebook package and FACEBOOK_SHAREPHOTO.
     */
    public void SharePhotoToFacebook(final byte[] parms)
    {
        if (!VerificateApp("com.facebook.katana"))
        {
            InstallApplication("com.facebook.katana");
            return ;
        }
        SharePhotoData = parms;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "com.facebook.katana");
                b.putString("imgPath", "SharePhotoData");
                b.putInt("protocol", FACEBOOK_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Same flow as SharePhotoToLine, with the Twitter package and TWITTER_SHAREPHOTO.
     */
    public void SharePhotoToTwitter(final byte[] parms)
    {
        if (!VerificateApp("com.twitter.android"))
        {
            InstallApplication("com.twitter.android");
            return ;
        }
        SharePhotoData = parms;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "com.twitter.android");
                b.putString("imgPath", "SharePhotoData");
                b.putInt("protocol", TWITTER_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Same flow as SharePhotoToLine, with the Instagram package and INSTAGRAM_SHAREPHOTO.
     */
    public void SharePhotoToInstagram(final byte[] parms)
    {
        if (!VerificateApp("com.instagram.android"))
        {
            InstallApplication("com.instagram.android");
            return;
        }
        SharePhotoData = parms;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "com.instagram.android");
                b.putString("imgPath", "SharePhotoData");
                b.putInt("protocol", INSTAGRAM_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Path variant with no install check and no write to SharePhotoData; the caller's path goes
     * into imgPath, and startActivity is used, so no request code comes back to the activity.
     */
    public void SharePhotoToInstagram(final String imageFilePath)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "com.instagram.android");
                b.putString("imgPath", imageFilePath);
                b.putInt("protocol", INSTAGRAM_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    /**
     * The chooser variants set appPackage to "Chooser" and skip any install check; this one also
     * forwards exclude unchanged as excludeList, so a two-element array of package names arrives
     * as that same array.
     */
    public void SharePhotoToChooser(final byte[] parms, final String[] exclude)
    {
        SharePhotoData = parms;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "Chooser");

                b.putString("imgPath", "SharePhotoData");
                b.putInt("protocol", CHOOSER_SHAREPHOTO);
                b.putStringArray("excludeList", exclude);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Same as the excluding variant but without an excludeList; the marker string sits in a final
     * local so the runnable can capture it.
     */
    public void SharePhotoToChooser(final byte[] parms)
    {
        SharePhotoData = parms;
        final String path = "SharePhotoData";
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "Chooser");

                b.putString("imgPath", path);
                b.putInt("protocol", CHOOSER_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Path-based chooser that puts the caller's path straight into imgPath and leaves
     * SharePhotoData untouched.
     */
    public void SharePhotoToChooser(final String path, final String[] exclude)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "Chooser");
                b.putString("imgPath", path);
                b.putInt("protocol", CHOOSER_SHAREPHOTO);
                b.putStringArray("excludeList", exclude);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    public void SharePhotoToChooser(final String path)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
                Bundle b = new Bundle();
                b.putString("appPackage", "Chooser");
                b.putString("imgPath", path);
                b.putInt("protocol", CHOOSER_SHAREPHOTO);
                intent.putExtras(b);
                MarsMain.Instance().GetActivity().startActivityForResult(intent, CHOOSER_SHAREPHOTO);
            }
        });
    }

    /**
     * Looks up the link named "Facebook" and returns true after opening it, or false if no such
     * link is found.
     */
    public static boolean OpenFacebookFanPage()
    {
        SocialLink linkdata = SocialMedia.getInstance().findLink("Facebook");

        if (linkdata != null) {
            SocialMedia.openLink(linkdata);
            return true;
        }

        return false;
    }

    /**
     * Same lookup and return values as OpenFacebookFanPage, using the name "NaverCafe".
     */
    public static boolean OpenNaverCafeFanPage()
    {
        SocialLink linkdata = SocialMedia.getInstance().findLink("NaverCafe");

        if (linkdata != null) {
            SocialMedia.openLink(linkdata);
            return true;
        }

        return false;
    }

    /**
     * Same lookup and return values as OpenFacebookFanPage, using the name "Twitter".
     */
    public static boolean OpenTwitterFanPage()
    {
        SocialLink linkdata = SocialMedia.getInstance().findLink("Twitter");

        if (linkdata != null) {
            SocialMedia.openLink(linkdata);
            return true;
        }

        return false;
    }

    @Override
    protected SocialMediaPlatform V_Self() { return this; }

    /**
     * Implemented by the app and assigned to Callback; each method receives the raw message
     * parameters.
     */
    public interface MessageProcess
    {
        void doCallbackSharePhotoOnSuccess(String[] parms);
        void doCallbackSharePhotoOnCancel(String[] parms);
        void doCallbackSharePhotoOnSend(String[] parms);
        void doCallbackSharePhotoOnError(String[] parms);
    }
}
