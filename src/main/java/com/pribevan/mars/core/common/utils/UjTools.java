/*
 * Static helpers for an Android SDK layer: resource lookup by name, SDK language and locale
 * handling, HMAC and digest hashing, string escaping, input format checks, screenshots, clipboard
 * and toasts, device identifiers, and display-unit conversion. Most helpers reach the app through
 * MarsMain.Instance() for its context or activity, and post UI work onto the activity's UI thread
 * with runOnUiThread. The SDK language is shared state kept in PrefsDictionary under
 * "MarsSDKLanguage". GetResourceId re-applies that language through SetSDKLanguage before every
 * lookup. As a result, each string, color, array, integer or drawable resolved here also re-saves
 * the language, may update the app Resources locale, and resets the font scale.
 */
package com.pribevan.mars.core.common.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;

import app.data.PrefsDictionary;
import app.data.PlayerDataStore;

import config.LogConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.IntBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.opengles.GL10;

import services.ToastCompat;

import app.ui.AccountDialogManager;

import services.RestartHelper;

import org.json.JSONObject;

/**
 * Every helper except minifyJson is static. Most of them assume MarsMain.Instance() already holds
 * a context and activity; RemoveAllCookie is the only one that checks the context for null first.
 */
@SuppressWarnings("deprecation")
public class UjTools
{
    /**
     * Computes an HMAC-SHA256 of message keyed by secret, with both encoded as UTF-8. The result
     * is returned as 64 lowercase hex characters through toHex, not as Base64. Any exception,
     * including a null argument, is logged and yields null. The computed hash is also written to
     * the info log.
     */
    public static String Base64Sha256(String message, String secret)
    {
        String hash = null;
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            hash = toHex(mac.doFinal(message.getBytes("UTF-8")));
            UjLog.LogInfo("hash = " + hash);
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.Base64Sha256", e);
        }
        return hash;
    }

    /**
     * Returns true only when location permission is granted and neither the network nor the GPS
     * provider's last known fix is flagged as mocked.
     */
    public static boolean CheckGPSReal()
    {
        boolean result = true;

        LocationManager lm = (LocationManager)MarsMain.Instance().GetContext().getSystemService(Context.LOCATION_SERVICE);
        // When neither fine nor coarse location permission is granted, the method returns false. A
        // caller therefore gets the same answer for "no permission" as for "mock detected".
        if (ContextCompat.checkSelfPermission(MarsMain.Instance().GetContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(MarsMain.Instance().GetContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            UjLog.LogInfo("Location permission not found");
            return false;
        }

        Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // A provider with no last known location counts as not mocked. On API 18 and later the
        // Location itself is asked. Below that, the global ALLOW_MOCK_LOCATION setting is read
        // instead, so any value other than "0" marks the fix as mocked whatever its real source.
        boolean networkMock = network == null ? false :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? network.isFromMockProvider()
                        : !android.provider.Settings.Secure.getString(MarsMain.Instance().GetContext().getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        boolean gpsMock = gps == null ? false :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? gps.isFromMockProvider()
                        : !android.provider.Settings.Secure.getString(MarsMain.Instance().GetContext().getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");

        if(gpsMock == true) UjLog.LogInfo("isMock_GPS");
        if(networkMock == true) UjLog.LogInfo("isMock_netWork");

        // Example: gps is null, so gpsMock is false, but networkMock is true; the result is false.
        // Only two unmocked or absent fixes give true.
        result = gpsMock || networkMock ? false : true ;

        return result;
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits and nothing else. "abc12" fails on length and
     * "abc_123" fails on the underscore. A null password throws from matcher().
     */
    public static boolean CheckPasswordFormat(String password)
    {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,16}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Accepts 9 to 16 ASCII digits. "12345678" fails on length; a leading sign or any space also
     * fails.
     */
    public static boolean CheckPlayerIdFormat(String playerid)
    {
        Pattern pattern = Pattern.compile("^[0-9]{9,16}$");
        Matcher matcher = pattern.matcher(playerid);
        return matcher.matches();
    }

    /**
     * These static fields hand the label and text to the UI-thread runnable, which reads them when
     * it runs rather than when CopyToClipboard is called.
     */
    static String clipLabel = "";
    static String clipText = "";
    public static void CopyToClipboard(String label, String text, String message)
    {
        clipLabel = label;
        clipText = text;
        // The clipboard write is posted to the UI thread, so it may happen after this method has
        // already returned and shown the toast.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @SuppressLint("NewApi")
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) MarsMain.Instance().GetContext().getSystemService(MarsMain.Instance().GetContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(clipLabel, clipText);
                clipboard.setPrimaryClip(clip);
            };
        });
        // On API levels above S, when the app targets S or later, no toast is shown here and the
        // system's own copy confirmation is relied on instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S &&
                MarsMain.Instance().GetActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) // toast will be occupied by system
        {
            // do nothing
        }
        else
        {
            // An empty message suppresses the toast. message must be non-null, because equals is
            // called on it.
            if (!message.equals(""))
                SafeToast(message);
        }
    }

    /**
     * Wraps the context in the theme style resolved by name and then applies the dialog overlay
     * style to the builder. Both ids come from GetResourceId, so the SDK-language side effects run
     * twice.
     */
    public static MaterialAlertDialogBuilder CreateMarsAlertDialogBuilder(){
        ContextThemeWrapper wrapper = new ContextThemeWrapper(
                MarsMain.Instance().GetContext(),
                GetResourceId("style", "MarsTheme.Material.Light"));
        return new MaterialAlertDialogBuilder(wrapper, GetResourceId("style","MarsWidget.Light.Dialog"));
    }

    /**
     * Converts calendar fields into epoch milliseconds in the default time zone. month is 1-based
     * because the pattern uses "M".
     */
    public static long DateTime(int year, int month, int day, int hour, int min, int second)
    {
        // Fields are joined without zero padding, for example day 5, month 3, hour 13, min 4,
        // second 9 become "5-3-<year> 13:4:9". The default lenient parser accepts this, and also
        // rolls over out-of-range values.
        SimpleDateFormat formatter = new SimpleDateFormat ("dd-M-yyyy HH:mm:ss");
        String strDate = day + "-" + month + "-" + year + " " + hour + ":" + min + ":" + second;
        Date date = null;
        try
        {
            date = formatter.parse(strDate);
        }
        catch (ParseException e)
        {
            UjLog.printStackTrace(e);
        }
        return date.getTime();
    }

    /**
     * Captures only the given dialog's window and writes it as a PNG under Pictures/Screenshots on
     * external storage, named from the current time. Every failure, including storage or
     * permission errors, is caught as Throwable and logged.
     */
    public static void DialogViewScreenshot(AlertDialog ad)
    {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        CharSequence dateName = android.text.format.DateFormat.format("yyyy-MM-dd_hh-mm-ss", date);
        String path;
        try
        {
            // The "hh" pattern is a 12-hour clock, and "-" replaces ":" so the time can be part of
            // a file name.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots/" + dateName + ".png";

            Window w = ad.getWindow();
            View currentView = w.getDecorView().getRootView();

            // Screenshot
            currentView.setDrawingCacheEnabled(true);
            // The bitmap is copied before the drawing cache is disabled, because disabling the
            // cache releases the cached bitmap that getDrawingCache returned.
            Bitmap bitmap = Bitmap.createBitmap(currentView.getDrawingCache());
            currentView.setDrawingCacheEnabled(false);

            // Save
            File imageFile = new File(path);
            @SuppressWarnings("resource")
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Throwable e)
        {
            // Several exceptions are possible.
            UjLog.printStackTrace(e);
        }
    }
    public static String EncodeJsString(String s)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '\'':
                    sb.append("\\'");
                    break;
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                // ignore / (becase already available))
                default:
                    if ((c >= ' ') && (c <= '\u007f'))
                    {
                        sb.append(c);
                    }
                    else
                    {
                        Formatter f = new Formatter();
                        f.format("\\u%04x", (int) c);
                        sb.append(f.toString());
                    }
            }
        }
        sb.append("\"");
        return sb.toString();
    }

    /** take all screenshot
     * @param keepSave not used.
     */
    public static void FullScreenshot(String type, boolean keepSave)
    {
        // Captures the main layout's root view and, if AccountDialogManager has a current frame,
        // draws that dialog on top at its screen offset. The result is saved as a JPEG through
        // MediaStore; any exception is logged and nothing is returned.
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd_hh:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        String currentDate = sdf.format(date);
        // With type "Mars" the name becomes "Mars@yyyy-MM-dd_hh:mm:ss.jpg" for the current moment,
        // and the colons stay in the display name.
        String filename = type + String.format("@%s.jpg", currentDate);

        Bitmap bitmap;
        try
        {
            View currentView = MarsMain.Instance().MainLayout();
            View mainView = currentView.getRootView();
            // buildDrawingCache has to run before getDrawingCache so that the cache holds the
            // current content. createBitmap then copies it.
            mainView.buildDrawingCache();
            bitmap = Bitmap.createBitmap(mainView.getDrawingCache());

            // The dialog lives in its own window, so the main view's cache does not contain it and
            // it has to be captured and composited separately.
            if(AccountDialogManager.getInstance().getCurrentFrame() != null)
            {
                View dialogView = AccountDialogManager.getInstance().getCurrentFrame().getRootView();
                View dialogRootView = dialogView.getRootView();
                dialogRootView.buildDrawingCache();
                Bitmap dlgBitmap = Bitmap.createBitmap(dialogRootView.getDrawingCache());

                int[] mainViewLocation = new int[2];
                mainView.getLocationOnScreen(mainViewLocation);
                int[] dialogViewLocation = new int[2];
                dialogRootView.getLocationOnScreen(dialogViewLocation);

                // combineImages subtracts the two screen positions, so the dialog lands where it
                // appears relative to the main window.
                bitmap = combineImages(bitmap,dlgBitmap, mainViewLocation, dialogViewLocation);
            }
            else
            {
                UjLog.LogInfo("no dialog view");
            }

            ContentResolver resolver = MarsMain.Instance().GetContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,filename);
            // RELATIVE_PATH exists only from Q onward. On older releases the row goes to
            // MediaStore's default image location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                String directory = "ScreenShots";
                String relativeLocation = String.format("%s/%s/", Environment.DIRECTORY_PICTURES, directory);
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativeLocation);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = resolver.openOutputStream(uri);
            // A null stream is turned into an IOException so that it reaches the same
            // catch-and-log path as the other failures.
            if (outputStream == null)
            {
                throw new IOException("Failed to get output stream.");
            }
            // The inner finally closes the stream even when compress or flush throws; that
            // exception then reaches the outer catch.
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }
            finally
            {
                outputStream.close();
            }
        }
        catch(Exception e)
        {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Chooses the dialog style name by API level and by GetSDKCompany, then resolves it to a style
     * id by name.
     */
    public static int GetAlertDialogStyle()
    {
        String styleName = "UJDialogAppCompat";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if ("up".equals(GetSDKCompany()))
                styleName = "UJDialogAppCompat";
            else
                styleName = "UJDialogAppCompat";
        }
        else
        {
            if ("up".equals(GetSDKCompany()))
                styleName = "UJDialogAppCompatOld";
            else
                styleName = "UJDialogAppCompatOld";
        }

        // getIdentifier returns 0 when no style of that name exists in the app package.
        return MarsMain.Instance().GetContext().getResources().getIdentifier(styleName, "style", MarsMain.Instance().GetContext().getPackageName());
    }

    /**
     * Uses the localized label resource when one is set; otherwise it falls back to the plain
     * label, whose toString throws if that is null too.
     */
    public static String GetApplicationName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    /**
     * Returns the area-code display strings. Server data from TelephoneVerify is preferred; if the
     * server object is null or empty, a local string-array resource chosen by SDK language is used
     * instead.
     */
    public static String[] GetAreaCodeList()
    {
        JSONObject jsonObject = TelephoneVerify.Instance().GetServerAreaCodeList();
        String[] result = null;
        // area codes from the server, else from the local resources
        if (jsonObject == null || jsonObject.length() <= 0)
        {
            String id = "area_code";
            try
            {
                // The resource name gets a suffix per language code, for example 23 gives
                // "area_code_ko". Codes without a case, such as 40 or 22, use plain "area_code".
                switch (GetSDKLanguage())
                {
                    case 10:
                        id = id + "_en";
                        break;
                    case 23:
                        id = id + "_ko";
                        break;
                    case 41:
                        id = id + "_tw";
                        break;
                    case 20:
                        id = id + "_id";
                        break;
                    case 36:
                        id = id + "_th";
                        break;
                    default:
                        // keep id to default resource area code
                        break;
                }
                // If the array name is missing, the lookup yields an invalid id and getStringArray
                // throws. The catch then logs the error and returns null.
                int resid = GetResourceId("array", id);
                result = MarsMain.Instance().GetActivity().getResources().getStringArray(resid);
                return result;
            }
            catch (Exception e)
            {
                UjLog.LogErr("UjTools.GetStringArrayResource", e);
                return null;
            }
        }
        else
        {
            result = new String[jsonObject.length()];
            int index = 0;
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                String value = jsonObject.optString(key);
                String unicodeValue = unicodeToString(value);
                result[index] = unicodeValue;
                ++index;
            }
            return result;
        }
    }

    /**
     * Returns the app's version code as a decimal string, or "" if the package lookup fails.
     */
    public static String GetBundleVersion()
    {
        String result = "";
        try
        {
            PackageManager packageManager = MarsMain.Instance().GetActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MarsMain.Instance().GetActivity().getPackageName(), 0);
            // From API 28 the long version code is used, which includes the major part. Older
            // releases only expose the int versionCode.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            result = Long.toString(versionCode);
        }
        catch (Exception e)
        {
            UjLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Resolves a color by resource name under the current theme-free lookup. Any failure is logged
     * and returns 0.
     */
    public static int GetColorResource(String idName)
    {
        try
        {
            int id = GetResourceId("color", idName);
            Resources res = MarsMain.Instance().GetActivity().getResources();
            int iResult = ResourcesCompat.getColor(res, id, null);
            return iResult;
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetColorResource", e);
            return 0;
        }
    }

    /**
     * Get Device DensityDpi
     * ┌───────────────────────────┬─────────────┬─────────────┬─────────────┐
     * │   DENSITY_LOW: 0.75x      │120, LDDPI   │ 120 ~ 160   │             │
     * ├───────────────────────────┼─────────────┼─────────────┼─────────────┤
     * │medium density: 1x         │160, MDPI    │ 160 ~ 240   │             │
     * ├───────────────────────────┼─────────────┼─────────────┼─────────────┤
     * │   DENSITY_HIGH: 1.5x      │240, HDPI    │ 240 ~ 320   │             │
     * ├───────────────────────────┼─────────────┼─────────────┼─────────────┤
     * │   DENSITY_XHIGH: 2x       │320, XHDPI   │ 320 ~ 480   │             │
     * ├───────────────────────────┼─────────────┼─────────────┼─────────────┤
     * │  DENSITY_XXHIGH: 3x       │480, XXHDPI  │ 480 ~ 640   │             │
     * ├───────────────────────────┼─────────────┼─────────────┼─────────────┤
     * │  DENSITY_XXXHIGH: 4x      │640,XXXHDPI  │ 640         │             │
     * └───────────────────────────┴─────────────┴─────────────┴─────────────┘
     * @return density dpi of the device
     */
    public static int GetDensityDpi() {
        // Returns the same value as GetEnvironmentDPI.
        return MarsMain.Instance().GetContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Below Lollipop this builds "language-COUNTRY", for example "zh-TW", or "en-" when the
     * country is empty. Later releases return a BCP-47 tag, which can carry a script such as
     * "zh-Hant-TW".
     */
    public static String GetDeviceLanguage()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        else
            return Locale.getDefault().toLanguageTag();
    }

    /**
     * Maps the device language tag to an SDK language code, with 10 as the fallback.
     */
    public static int GetDeviceLanguageAfterMapping()
    {
        String temp = GetDeviceLanguage();
        int result = 10; // English

        // The exact region tags are tested first, so "zh-TW", "zh-HK" and "zh-MO" map to 41 and
        // "zh-CN" maps to 40 before any substring test runs.
        if (temp.equals("zh-TW") || temp.equals("zh-HK") || temp.equals("zh-MO"))
            result = 41; // Traditional Chinese
        else if (temp.equals("zh-CN"))
            result = 40; // Simplified Chinese
        else
        {
            // Substring tests catch script-tagged forms; for example, "zh-Hant-HK" maps to 41 and
            // "zh-Hans-CN" maps to 40.
            if (temp.contains("zh-Hant")) //繁中
            {
                result = 41;
            }
            else if (temp.contains("zh-Hans")) //簡中
            {
                result = 40;
            }
            else if (temp.contains("ja")) // Japanese
            {
                // contains("ja") matches "ja" anywhere in the tag, not only as the language part.
                result = 22;
            }
            else if (temp.equals("ko") || temp.startsWith("ko-")) // Korean
            {
                // Korean needs "ko" exactly or a "ko-" prefix, so "ko-KR" maps to 23. Anything
                // else unmatched, such as "en-GB" or "th-TH", stays at 10.
                result = 23;
            }
        }

        return result;
    }

    public static int GetEnvironmentDPI()
    {
        int result = MarsMain.Instance().GetContext().getResources().getDisplayMetrics().densityDpi;
        return result;
    }

    /**
     * Builds one "KeyHash:<base64>" line per signing certificate, from a SHA-1 digest of each
     * certificate's bytes. The text is logged and returned, or "" if the package or the algorithm
     * lookup fails.
     */
    public static String GetFacebookAndroidKeyHashes()
    {
        String result = "";

        PackageInfo info;
        try
        {
            PackageManager pm = MarsMain.Instance().GetActivity().getPackageManager();
            info = pm.getPackageInfo(MarsMain.Instance().GetActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // The JCA name "SHA" resolves to SHA-1. A new digest is created per signature so
                // that hashes are not mixed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                result = result + "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT) + "\n";
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo(result);
        return result;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, which can belong
     * to any active interface. Returns null when there is none or on error.
     */
    public static String GetIPv4Address()
    {
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements())
                {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetIPv4Address", e);
        }
        return null;
    }

    /**
     * Resolves a drawable by resource name. Any failure is logged together with the name and
     * returns null.
     */
    public static Drawable GetImageResource(String resName)
    {
        try
        {
            int id = GetResourceId("drawable", resName);
            Resources res = MarsMain.Instance().GetActivity().getResources();
            return ResourcesCompat.getDrawable(res, id, null);
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetImageResource: " + resName, e);
            return null;
        }
    }

    /**
     * Resolves an integer array by name; failure is logged and returns null.
     */
    public static int[] GetIntArrayResource(String idName)
    {
        try
        {
            int id = GetResourceId("array", idName);
            Resources res = MarsMain.Instance().GetActivity().getResources();
            return res.getIntArray(id);
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetStringArrayResource", e);
            return null;
        }
    }

    /**
     * Resolves an integer resource by name. Failure returns -1, which a caller cannot tell apart
     * from a stored -1.
     */
    public static int GetIntResource(String idName)
    {
        try
        {
            int id = GetResourceId("integer", idName);
            Resources res = MarsMain.Instance().GetActivity().getResources();
            return res.getInteger(id);
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetIntResource", e);
            return -1;
        }
    }

    /**
     * From API 24 the first locale of the configuration's list is used; older releases have a
     * single locale field.
     */
    public static Locale GetLocale()
    {
        Resources resources = MarsMain.Instance().GetContext().getResources();
        int apiLevel = Build.VERSION.SDK_INT;
        Configuration configuration = resources.getConfiguration();
        if (apiLevel >= Build.VERSION_CODES.N)
            return configuration.getLocales().get(0);
        return configuration.locale;
    }
    
    /**
     * Returns the current resource locale as a BCP-47 tag, for example "en-US".
     */
    public static String GetLocaleString()
    {
        Resources resources = MarsMain.Instance().GetContext().getResources();
        int apiLevel = Build.VERSION.SDK_INT;
        Configuration configuration = resources.getConfiguration();
        Locale locale = apiLevel >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        String lanageTag = locale.toLanguageTag();
        return lanageTag;
    }
 
    /**
     * Appends a suffix to name based on SDK language and company, then looks up the resulting
     * string resource. For example, name "Url" with language 22 becomes "UrlJP".
     */
    @Deprecated
    public static String GetMarsSettingWithSDKLanguage(String name)
    {
        String result = name;
        if (GetSDKLanguage() == 41
                || GetSDKLanguage() == 6
                || GetSDKLanguage() == 40)
        {
            // Codes 41, 6 and 40 get "TW" for company "uj" and "HK" for "up". Any other company
            // adds no suffix, so the bare name is looked up.
            if (GetSDKCompany().equals("uj"))
                result = result + "TW";
            else if (GetSDKCompany().equals("up"))
                result = result + "HK";
        }
        else if (GetSDKLanguage() == 22)
            result = result + "JP";
        else if (GetSDKLanguage() == 23)
            result = result + "KO";
        else
            result = result + "EN";
        return GetStringResource(result);
    }
    /** Get meta data
     * @param key Key to get meta data
     * @return Meta data
     */
    public static String GetMetaData(String key)
    {
        // Returns "" when the package lookup fails or the app has no meta-data bundle, because the
        // resulting NullPointerException is caught. A missing key inside an existing bundle
        // returns what Bundle.getString gives for it.
        String result = "";
        try
        {
            ApplicationInfo ai = MarsMain.Instance().GetContext().getPackageManager().getApplicationInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString(key);
        }
        catch (PackageManager.NameNotFoundException | NullPointerException e)
        {
            UjLog.LogErr("UjTools.GetMetaData", e);
        }
        return result;
    }

    /**
     * From Lollipop onward the progress style depends on the company string. Older releases always
     * use "OldProgressAppCompat".
     */
    public static int GetProgressStyle()
    {
        String styleName = "OldProgressAppCompat";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            UjLog.LogInfo("HK STYLE COLOR, NEW");

            if ("up".equals(GetSDKCompany()))
                styleName = "UPProgressAppCompat";
            else
                styleName = "UJProgressAppCompat";
        }
        else
        {
            styleName = "OldProgressAppCompat";
        }

        return MarsMain.Instance().GetContext().getResources().getIdentifier(styleName, "style", MarsMain.Instance().GetContext().getPackageName());
    }

    /**
     * Looks up a resource id by type and name in the activity's package. The context's resources
     * are used after the SDK language has been re-applied.
     */
    @SuppressLint("DiscouragedApi")
    public static int GetResourceId(String destDir, String resName)
    {
        try
        {
            // This re-saves the stored language, re-applies its Locale and resets the font scale
            // on every lookup. It is what keeps name-based lookups in the SDK language even after
            // the locale was changed elsewhere.
            SetSDKLanguage(GetSDKLanguage(), false);
            // getIdentifier returns 0 for an unknown name. -1 is returned only when an exception
            // occurs.
            return MarsMain.Instance().GetContext().getResources().getIdentifier(resName, destDir, MarsMain.Instance().GetActivity().getPackageName());
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetResourceId:", e);
            return -1;
        }
    }

    /** get SDK company
     * @return Company,ex: "uj"
     */
    public static String GetSDKCompany()
    {
        // Reads the "Company" string resource, so it returns "" if that resource is missing.
        return GetStringResource("Company");
    }

    /** get SDK language
     * @return language code
     */
    public static int GetSDKLanguage()
    {
        // a stored language wins over the device language
        int deviceLanguage = GetDeviceLanguageAfterMapping();
        // A language saved through SetSDKLanguage takes priority. Without one, the mapped device
        // language is returned, but it is not saved.
        return PrefsDictionary.getInstance().getInt("MarsSDKLanguage", deviceLanguage);
    }

    /** get device scaled density, used when get view size.
     * @return scaled density.
     */
    public static double GetScaledDensity()
    {
        return MarsMain.Instance().GetContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Wraps content in level nested small tags and parses the result as HTML. For example, level 2
     * gives "<small><small>x</small></small>", and level 0 or less gives plain content.
     */
    public static Spanned GetSmallerString(String content, int level)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; ++i)
        {
            sb.append("<small>");
        }
        sb.append(content);
        for (int i = 0; i < level; ++i)
        {
            sb.append("</small>");
        }

        // The single-argument Html.fromHtml is used on every API level.
        return Html.fromHtml(sb.toString());
    }

    /**
     * Resolves a string array by name; failure is logged and returns null.
     */
    public static String[] GetStringArrayResource(String idName)
    {
        try
        {
            int id = GetResourceId("array", idName);
            Resources res = MarsMain.Instance().GetActivity().getResources();
            return res.getStringArray(id);
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetStringArrayResource", e);
            return null;
        }
    }

    /**
     * Resolves a string by name. An unknown name gives id 0 and getString throws; that is caught
     * and returns "".
     */
    public static String GetStringResource(String id)
    {
        try
        {
            return MarsMain.Instance().GetContext().getString(GetResourceId("string", id));
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.GetStringResource by key : " + id, e);
            return "";
        }
    }

    /** get system current seconds
     * @return system current seconds
     */
    public static long GetSystemSeconds()
    {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    /** get time stamp.
     * @return timestamp
     */
    public static String GetTimeStamp()
    {
        // The Unix time in whole seconds, as a decimal string.
        long timeStamp = GetSystemSeconds();
        String result = Long.toString(timeStamp);
        return result;
    }

    /** get unique uid for app
     * @return unique uid for app
     */
    public static String GetUniqueUIDForApp()
    {
        // Derives a UUID from the "gameid" string plus a fixed set of Build fields, with the
        // serial as the low half. The same app on the same device and build gets the same value,
        // and different gameid values give different UUIDs.
        String m_uniqueUid = "";
        String m_szLongID = "";
        String m_Names = GetStringResource("gameid");

        m_szLongID += m_Names;
        m_szLongID += Build.BOARD;
        m_szLongID += Build.BRAND;
        m_szLongID += Build.CPU_ABI;
        m_szLongID += Build.DEVICE;
        m_szLongID += Build.DISPLAY;
        m_szLongID += Build.HOST;
        m_szLongID += Build.ID;
        m_szLongID += Build.MANUFACTURER;
        m_szLongID += Build.MODEL;
        m_szLongID += Build.PRODUCT;
        m_szLongID += Build.TAGS;
        m_szLongID += Build.TYPE;
        m_szLongID += Build.USER;

        String m_szSerial = "";
        try
        {
            // SERIAL is read by reflection. If that throws, the gameid string stands in, so the
            // low half still has a stable input.
            m_szSerial = android.os.Build.class.getField("SERIAL").get(null).toString();
        }
        catch (Exception e)
        {
            UjLog.printStackTrace(e);
            m_szSerial = m_Names;
        }

        // Each half is a 32-bit String.hashCode sign-extended to a long, so the UUID carries at
        // most 64 bits of input.
        UUID deviceUuid = new UUID(m_szLongID.hashCode(), m_szSerial.hashCode());
        m_uniqueUid = deviceUuid.toString();

        return m_uniqueUid;
    }

    /** Get the unique uid for device
     * @return unique uid for device.
     */
    public static String GetUniqueUIDForDevice()
    {
        String m_uniqueUid = "";
        String m_szLongID = "";

        // The fixed seed makes this id the same for every app that uses this method on the same
        // device and build. It also stands in for the serial when reflection fails.
        String m_Names = "UjMsdk";

        m_szLongID += m_Names;
        m_szLongID += Build.BOARD;
        m_szLongID += Build.BRAND;
        m_szLongID += Build.CPU_ABI;
        m_szLongID += Build.DEVICE;
        m_szLongID += Build.DISPLAY;
        m_szLongID += Build.HOST;
        m_szLongID += Build.ID;
        m_szLongID += Build.MANUFACTURER;
        m_szLongID += Build.MODEL;
        m_szLongID += Build.PRODUCT;
        m_szLongID += Build.TAGS;
        m_szLongID += Build.TYPE;
        m_szLongID += Build.USER;

        String m_szSerial = "";
        try
        {
            m_szSerial = android.os.Build.class.getField("SERIAL").get(null).toString();
        }
        catch (Exception e)
        {
            UjLog.printStackTrace(e);
            m_szSerial = m_Names;
        }

        UUID deviceUuid = new UUID(m_szLongID.hashCode(), m_szSerial.hashCode());
        m_uniqueUid = deviceUuid.toString();

        return m_uniqueUid;
    }

    /**
     * algo names both the key spec and the Mac, for example "HmacSHA1" or "HmacSHA256". The digest
     * is returned as zero-padded lowercase hex, or null on an encoding, key or algorithm error.
     */
    public static String Hash_Hmac(String algo, String value, String key)
    {
        String result = null;
        try
        {
            byte[] keyBytes = null;
            keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : rawHmac)
            {
                // Masking with 0xFF avoids sign extension, and single-digit values get a leading
                // '0'. For example, byte 0x0A becomes "0a" and byte -1 becomes "ff".
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1)
                    sb.append('0');
                sb.append(hex);
            }
            result = sb.toString();
        }
        catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e)
        {
            UjLog.LogErr("UjTools.Hash_Hmac", e);
        }
        return result;
    }

    /** get user privacy rule from server is enabled or not
     * @return True/Enabled, False/Disabled.
     */
    public static boolean IsAskPrivacyEnabled()
    {
        // Any positive value of the MarsDefine constant enables the check; zero or negative
        // disables it.
        return MarsDefine.ENABLE_ASK_PRIVACY > 0;
    }

    /** get user service rule from server is enabled or not
     * @return True/Enabled, False/Disabled.
     */
    public static boolean IsAskUserRuleEnabled()
    {
        return MarsDefine.ENABLE_ASK_USERRULE > 0;
    }

    public static boolean IsEmailAddress(String email)
    {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Results meaning "update required" or "disabled" return
     * false.
     */
    public static boolean IsGooglePlayServicesAvailable(Context context)
    {
        final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        final int googleResult = instance.isGooglePlayServicesAvailable(context);
        return googleResult == ConnectionResult.SUCCESS;
    }

    /**
     * Returns true only for platform ids 9 and 3.
     */
    public static boolean IsHighPriorityPlatform(int platformId)
    {
        boolean result = false;
        // The do-while(false) block lets each match leave with break instead of nesting the
        // checks.
        do
        {
            if (platformId == 9)
            {
                result = true;
                break;
            }
            if (platformId == 3)
            {
                result = true;
                break;
            }
        } while (false);

        return result;
    }

    /**
     * True only above API 29 (Q), so Q itself counts as not using scoped storage here.
     */
    public static boolean IsUseScopedStorage()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Maps an SDK language code to a tag string. Unknown codes, including 39, fall back to
     * "en-US".
     */
    public static String LanguageCodeConverter(int language)
    {
        String returnLanguage = "en-US";
        switch (language)
        {
            case 10:
                returnLanguage = "en-US";
                break;
            case 40:
                returnLanguage = "zh-CN";
                break;
            case 41:
                returnLanguage = "zh-TW";
                break;
            case 22:
                returnLanguage = "ja-JP";
                break;
            case 23:
                returnLanguage = "ko-KR";
                break;
            case 20:
                returnLanguage = "id-ID";
                break;
            case 36:
                returnLanguage = "th-TH";
                break;
            case 6:
                returnLanguage = "zh";
                break;


            default:
                break;
        }
        return returnLanguage;
    }

    // maps a Mars SDK language code to a Locale
    public static Locale LanguageToLocale(int marsSDKLanguageCode)
    {
        // Unknown codes fall back to Locale.US. 6 and 41 share Traditional Chinese, and 39 has a
        // case here but none in LanguageCodeConverter.
        Locale returnLanguage = Locale.US;
        switch(marsSDKLanguageCode)
        {
            case 6:
            case 41:
                returnLanguage = Locale.TRADITIONAL_CHINESE;
                break;
            case 40:
                returnLanguage = Locale.SIMPLIFIED_CHINESE;
                break;
            case 22:
                returnLanguage = Locale.JAPAN;
                break;
            case 23:
                returnLanguage = Locale.KOREA;
                break;
            case 10:
                returnLanguage = Locale.US;
                break;
            case 36:
                returnLanguage = new Locale("th", "TH");
                break;
            case 20:
                returnLanguage = new Locale("id", "ID");
                break;
            case 39:
                returnLanguage = new Locale("vi", "VN");
                break;
            default:
                break;
        }
        return returnLanguage;
    }

    /**
     * Returns 32 lowercase hex characters of MD5, or "" if the digest is unavailable.
     */
    public static String MD5_Encrypt(String s)
    {
        MessageDigest digest;
        try
        {
            digest = java.security.MessageDigest.getInstance("MD5");
        }
        catch (Exception e)
        {
            UjLog.LogErr("UjTools.MD5_Encrypt", e);
            return "";
        }

        char[] charArray = s.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to a byte, keeping only its low 8 bits. ASCII text hashes as expected,
        // but other characters do not hash as their UTF-8 bytes.
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];

        byte[] md5Bytes = digest.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes)
        {
            // The mask turns negative bytes into 0-255, and values below 16 get a "0" so that each
            // byte takes two characters.
            int val = ((int) md5Byte) & 0xFF;
            if (val < 16)
            {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    //Reset WebView Cookie.
    public static void RemoveAllCookie()
    {
        // Does nothing when no context exists yet.
        if (MarsMain.Instance().GetContext() == null)
            return;

        // Before Lollipop, CookieSyncManager must exist before the removal and is synced
        // afterwards to persist the change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            android.webkit.CookieSyncManager.createInstance(MarsMain.Instance().GetContext());
            CookieManager.getInstance().removeAllCookie();
            android.webkit.CookieSyncManager.getInstance().sync();
        }
        else
        {
            // The null callback makes the removal asynchronous without notification. flush then
            // writes the cookie store to storage.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Delegates the restart to a new RestartHelper on each call.
     */
    public static void RestartUnity()
    {
        RestartHelper unityRestarter = new RestartHelper();
        unityRestarter.restartApp();
    }

    /** Show a safe toast, this method will perform in UI thread.
     * @param message Message to show on the toast
     */
    public static void SafeToast(String message)
    {
        // When LogConfig.ToastSwitch is off, no toast is shown at all.
        if (!LogConfig.ToastSwitch)
            return;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // On API 25 alone, ToastCompat shows the toast; every other level uses the plain
                // Toast.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                    ToastCompat.showToast(MarsMain.Instance().GetContext(), message, Toast.LENGTH_SHORT);
                else
                    Toast.makeText(MarsMain.Instance().GetContext(), message, Toast.LENGTH_SHORT).show();
            };
        });
    }

    /**
     * Reads a w by h region at (x, y) from the current GL framebuffer into an ARGB bitmap,
     * flipping it vertically. It must run on the thread that owns the current GL context.
     */
    public static Bitmap SavePixels(int x, int y, int w, int h, GL10 gl)
    {
        // The buffer holds y + h full rows because glReadPixels below reads from row 0 up to row y
        // + h, but only the h rows from row y up are copied out.
        int b[] = new int[w * (y + h)];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        // Reading always starts at row 0 and column x, covering y + h rows.
        gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        for (int i = 0, k = 0; i < h; i++, k++)
        {
            for (int j = 0; j < w; j++)
            {
                // Only the rows from y upward are copied, so the y rows below the region are
                // discarded.
                int pix = b[(i + y) * w + j];
                // This swaps bits 0-7 with bits 16-23 and keeps alpha and green. For example,
                // 0xFF112233 becomes 0xFF332211, which turns GL's RGBA byte order into Android's
                // ARGB int.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // GL rows run bottom-up, so source row k is written to bitmap row h-k-1.
                bt[(h - k - 1) * w + j] = pix1;
            }
        }
        Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }

    /**
     * Posts FullScreenshot with type "Mars" to the UI thread, because its views and drawing caches
     * must be used there. first is passed on as keepSave.
     */
    public static void Screenshot(String postfix, boolean first)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FullScreenshot("Mars", first);
            };
        });
    }

    /**
     * Also changes the JVM default Locale, which SetLocale(Locale) does not do. A bare language
     * such as "en" yields a locale without a country.
     */
    public static void SetLocale(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = MarsMain.Instance().GetContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            configuration.setLocale(locale);
            Context context = MarsMain.Instance().GetContext();
            context.createConfigurationContext(configuration);
        }
        else
            configuration.locale = locale;
        // updateConfiguration applies the new locale to the shared Resources that later lookups
        // use.
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Applies locale to the app's Resources without touching Locale.getDefault().
     */
    public static void SetLocale(Locale locale)
    {
        Resources resources = MarsMain.Instance().GetContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            configuration.setLocale(locale);
            Context context = MarsMain.Instance().GetContext();
            context.createConfigurationContext(configuration);
        }
        else
            configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Saves and applies the language without resetting the per-player update times.
     */
    public static void SetSDKLanguage(int language)
    {
        SetSDKLanguage(language, false);
    }

    /** Set SDK language.
     * @param language SDK language.
     */
    public static void SetSDKLanguage(int language, boolean canUpdate)
    {
        // The language is saved first, so GetSDKLanguage returns it from now on, even if the
        // locale update below throws.
        PrefsDictionary.getInstance().putInt("MarsSDKLanguage", language);
        Locale locale = LanguageToLocale(language);

        // reference comparison: the locale is applied again unless it is the same instance
        if (locale != GetLocale())
            SetLocale(locale);
        // re-new text size if it overwritten by other resources
        applyFontScale();

        // Only when canUpdate is true and a non-empty player id exists are that player's user-rule
        // and privacy update times, and the global user-rule time, set to 0.
        if (canUpdate && LoginMgr.Instance().GetPlayerID() != null && !LoginMgr.Instance().GetPlayerID().equals("")) //Update immediately when language change and have PlayerID
        {
            //Reset Time
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(Long.valueOf("0"));
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
            PrefsDictionary.getInstance().commitInt("Mars_UserRule_UpdateTime", 0);
        }
    }

    /** Show a screenshot.
     * @param screenshot Screenshot to show.
     */
    public static void ShowScreenshot(File screenshot)
    {
        // Opens the file in whatever activity handles ACTION_VIEW for images.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(screenshot);
        intent.setDataAndType(uri, "image/*");
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    /** Convert a ui string to UIOpertaion id
     * @param _switch UI String. ex: AccountManagement, FAQ, GooglePlay
     * @return UIOpertaion id.
     */
    public static int UISwitchStringToInt(String _switch)
    {
        // Maps a UI name to an operation id. Several names share an id: UJOneClick and
        // ChangeAccount both give 9, Facebook and AccountManagement both give 1, FanPage and
        // GooglePlay both give 3, and Twitter and PrivacyPolicy both give 6. A null argument
        // throws.
        switch (_switch)
        {
            case "Report":
                return 4;
            case "AccountManagement":
                return 1;
            case "UJOneClick":
                return 9;
            case "ChangeAccount":
                return 9;
            case "News":
                return 2;
            case "DMM":
                return 22;
            case "Facebook":
                return 1;
            case "FanPage":
                return 3;
            case "GooglePlay":
                return 3;
            case "Twitter":
                return 6;
            case "PrivacyPolicy":
                return 6;
            case "FAQ":
                return 5;
            case "TermsOfServices":
                return 7;
            case "ChangePassword":
                return 8;

            case "EmailVerify":
                return 11;
            case "MoJoyEmailVerify":
                return 12;
            case "TelephoneVerify":
                return 10;
            case "GameCenter":
                return 21;
            case "Telephone":
                return 18;
            case "DeleteAccount":
                return 13;
            case "Apple":
                return 23;
            case "BindPlatform":
                return 0;
        }
        // An unknown name is logged and gives -100, which no case returns.
        UjLog.LogErr("Cant find case : " + _switch);
        return -100;
    }

    /** view screenshot, save file to sdcard.
     */
    public static void ViewScreenshot()
    {
        // image naming and path to include sd card appending name you choose for file
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        CharSequence dateName = android.text.format.DateFormat.format("yyyy-MM-dd_hh-mm-ss", date);
        String path;

        try
        {
            // The legacy external storage root is used, with the name built from the 12-hour time
            // as in DialogViewScreenshot.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots/" + dateName + ".png";

            View currentView = MarsMain.Instance().MainLayout().getRootView();

            Rect rect = new Rect();
            // The visible-frame rect is only logged; the capture below uses the view's full width
            // and height from (0, 0).
            currentView.getWindowVisibleDisplayFrame(rect);
            UjLog.LogInfo("View:" + currentView + "rect size: " + rect.width() + "," + rect.height());
            UjLog.LogInfo("View:" + currentView + "rect left,top: " + rect.left + "," + rect.top);
            UjLog.LogInfo("View:" + currentView + "size: " + currentView.getWidth() + "," + currentView.getHeight());

            // Pixels come from the current GL framebuffer, not from the view hierarchy, so this
            // has to run on the GL thread while a context is current.
            Bitmap bitmap = readPixels(0, 0, currentView.getWidth(), currentView.getHeight());

            // Save
            File imageFile = new File(path);
            @SuppressWarnings("resource")
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Same conversion as SavePixels, but it reads exactly the w by h region at (x, y) through
     * GLES20.
     */
    private static Bitmap readPixels(int x, int y, int w, int h)
    {
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

        for (int i = 0, k = 0; i < h; i++, k++)
        {
            for (int j = 0; j < w; j++)
            {
                int pix = b[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                bt[(h - k - 1) * w + j] = pix1;
            }
        }
        Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }

    /**
     * Converts each byte into two lowercase hex digits, high nibble first; null input gives null.
     */
    static String toHex(byte[] bytes)
    {
        if (bytes == null)
            return null;
        StringBuilder buffer = new StringBuilder(bytes.length * 2);

        for (byte b : bytes)
        {
            // The mask before the shift avoids sign extension. For example, byte 0x3F gives '3'
            // then 'f', and -1 gives "ff".
            buffer.append("0123456789abcdef".charAt((b & 0xf0) >> 4));
            buffer.append("0123456789abcdef".charAt(b & 0xF));
        }
        return buffer.toString();
    }

    /** Reset the font scale of the configuration to 1.
     */
    private static void applyFontScale() {
        // Forces the configuration's font scale back to 1.0, so the system font-size setting does
        // not scale text. Nothing is done when it is already 1.0.
        Configuration configuration = MarsMain.Instance().GetContext().getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        if (fontScale != 1.0f) {
            configuration.fontScale = 1.0f;

            // Up to API 24 the metrics come from the default display, and scaledDensity is
            // recomputed, because updateConfiguration uses the passed metrics as they are.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                MarsMain.Instance().GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // With fontScale now 1.0, scaledDensity equals density; for example, density 2.0
                // gives scaledDensity 2.0.
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                Context context = MarsMain.Instance().GetContext();
                context.getResources().updateConfiguration(configuration, metrics);
            }
            else
            {
                Context context = MarsMain.Instance().GetContext();
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Draws childBmp onto parentBmp itself and returns that same object, so parentBmp must be
     * mutable. The offset is the child's screen position minus the parent's; for example, parent
     * (0, 0) and child (100, 200) put the child at 100, 200.
     */
    static public Bitmap combineImages(Bitmap parentBmp, Bitmap childBmp, int[] parentXY, int[] childXY)
    {
        Canvas canvas = new Canvas(parentBmp);
        float adjustX = childXY[0] - parentXY[0];
        float adjustY = childXY[1] - parentXY[1];
        canvas.drawBitmap(childBmp, adjustX, adjustY, new Paint());
        return parentBmp;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, 11 dp at
     * density 1.5 gives 16.5 + 0.5 = 17.
     */
    public static int dp2px(float dpValue)
    {
        final float scale = MarsMain.Instance().GetActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Draws 32 bytes from SecureRandom and encodes them as URL-safe Base64 without padding, giving
     * 43 characters.
     */
    public static String generateNonce()
    {
        SecureRandom secureRandom = new SecureRandom();
        byte[] randomBytes = new byte[32];
        secureRandom.nextBytes(randomBytes);
        // From API 26 the JDK encoder is used; before that, Android's Base64 gives the same
        // alphabet, and NO_WRAP keeps it from adding a newline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
        else
            return Base64.encodeToString(randomBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns the app's launcher icon, or null if the package lookup fails.
     */
    public static Drawable getAppIcon()
    {
        try
        {
            return MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            UjLog.LogErr("UjTools.getAppIcon", e);
        }
        return null;
    }

    /**
     * The bitmap is sized from the view's current width and height, then the view is measured
     * unconstrained and laid out at its measured size from (0, 0) before drawing. This changes the
     * view's layout, and a zero width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View v)
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return returnedBitmap;
    }

    public static String unicodeToString(String unicodeString)
    {
        // replace each unicode escape sequence with the character it stands for
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(unicodeString);

        char ch;
        while (matcher.find())
        {
            // group(2) holds the four hex digits, parsed in base 16 as one UTF-16 unit.
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // replace swaps every copy of that escape at once. Later matches run against the
            // original text, so repeats are only replaced again with no further effect.
            unicodeString = unicodeString.replace(matcher.group(1), ch + "");
        }
        return unicodeString;
    }

    /**
     * Parses json with Gson and re-serializes it without whitespace, keeping null members.
     * Malformed input throws from the parser. This is an instance method, so it needs a UjTools
     * object.
     */
    public String minifyJson(String json)
    {
        JsonParser jsonParser = new JsonParser();
        JsonElement parsedJson = jsonParser.parse(json);
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.toJson(parsedJson);
    }

    /**
     * Returns MarsDefine.VERSION after its first dot. For example, "3.12.5" gives "12.5"; a
     * version without a dot, or an empty one, gives "".
     */
    public static String getMarsSdkVersion()
    {
        String marsVersion = "";

        if (MarsDefine.VERSION.isEmpty() == false)
        {
            // The limit of 2 keeps any later dots in the second part.
            String[] versionSplit = MarsDefine.VERSION.split("\\.", 2);
            if (versionSplit.length > 1)
            {
                marsVersion = versionSplit[1];
            }
        }

        return marsVersion;
    }

    /**
     * Returns the SHA-256 of value's UTF-8 bytes as 64 lowercase hex characters, or "" on failure.
     */
    public static String getSHA256(String value)
    {
        String ret = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(value.getBytes("UTF-8"));
            byte[] mdBytes = md.digest();

            ret = toHex(mdBytes);
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }

        return ret;
    }

    /**
     * Returns one of the Configuration.ORIENTATION_* values of the activity's resources.
     */
    public static int getOrientation()
    {
        Resources resources = MarsMain.Instance().GetActivity().getResources();
        return resources.getConfiguration().orientation;
    }

    /**
     * Converts pixels to dp and rounds the same way as dp2px. For example, 17 px at density 1.5
     * gives 11.33 + 0.5, which truncates to 11.
     */
    public static int px2dp(float pxValue)
    {
        final float scale = MarsMain.Instance().GetActivity().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
