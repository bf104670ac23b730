/*
 * Runs one share from the launching intent's extras. onCreate reads the target package, image
 * source, request code and optional exclusion keywords; startShare opens an ACTION_SEND intent in
 * the system chooser. onActivityResult then reports to the game through MarsMain.SendMessage, with
 * "1" for success and "2" for cancel, and finishes. SocialMediaPlatform.Choosed_SNS is reset to
 * "None" before the chooser opens and is sent with each report.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlatformProxyActivity extends Activity
{
	/**
	 * Static reference to the most recent instance; cleared when that instance is destroyed.
	 */
	private static Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		activity = this;
		Bundle bundle = getIntent().getExtras();
		String resolvePackage = bundle.getString("appPackage");
		String imgPath = bundle.getString("imgPath");
		int _selecter = bundle.getInt("protocol");
		// excludeList is static and only replaced when the key is present, so a launch without it
		// reuses the previous launch's keywords, or none on the first.
		if(bundle.keySet().contains("excludeList"))
			excludeList = bundle.getStringArray("excludeList");

		try
		{
			// Any failure in startShare is logged, reported to the game as a cancel, and the
			// activity closes.
			startShare(resolvePackage, imgPath, _selecter);
		}
		catch(Exception ex)
		{
			UjLog.printStackTrace(ex);
			MarsMain.Instance().SendMessage("19", "2", new String[]{SocialMediaPlatform.Choosed_SNS});
			finish();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(activity == this)
			activity = null;
		super.onDestroy();
	}
	
	
	public final static String 
		INSTAGRAM = "com.instagram.android",
		FACEBOOK = "com.facebook.katana",
		TWITTER = "com.twitter.android";

	/**
	 * Values callers pass as the "protocol" extra; startShare uses it as the request code, and
	 * onActivityResult treats every code alike.
	 */
	public final static int 
		INSTAGRAM_SHAREPHOTO = 1,
		FACEBOOK_SHAREPHOTO = 2,
		TWITTER_SHAREPHOTO = 3,
		CHOOSER_SHAREPHOTO = 9;

	private static String[] excludeList = new String[]{};
	
	private void startShare(String appPackage, String imgPath, int protocol)
	{
		Uri uri = null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The value "Chooser" leaves the intent open to every share target; any other value pins
		// it to that package.
		if(appPackage.equals("Chooser") == false)
			intent.setPackage(appPackage);
		// The literal "SharePhotoData" shares the in-memory bytes from SocialMediaPlatform, a
		// string containing "https" is shared as plain text, and anything else is read as a local
		// file path.
		if(imgPath.equals("SharePhotoData"))
		{
			// Undecodable bytes make decodeByteArray return null; the next call then throws into
			// onCreate's catch, which reports a cancel.
			final Bitmap imgBmp = BitmapFactory.decodeByteArray(SocialMediaPlatform.SharePhotoData, 0, SocialMediaPlatform.SharePhotoData.length);
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			imgBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// The bitmap is written to a PNG file whose file URI is shared; the URI is null if
			// writing failed.
			uri = saveBitmapToShareUri(imgBmp);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else if(imgPath.contains("https"))
		{
			uri = Uri.parse(imgPath);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, imgPath);
		}
		else
		{

			uri = Uri.fromFile(new File(imgPath));
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		Intent chooser = new Intent(MarsMain.Instance().GetContext(), IntentChooserReceiver.class);
		PendingIntent chooserCallback = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), 0, chooser, PendingIntent.FLAG_UPDATE_CURRENT);
		// Reset before launch so a result with no recorded choice reports "None" rather than an
		// earlier share's target.
		SocialMediaPlatform.Choosed_SNS = "None";
		Intent shareIntent = Intent.createChooser(intent, UjTools.GetStringResource("phone_area_please_select"), chooserCallback.getIntentSender());
		// Components whose package or class name matches an exclusion keyword are hidden from the
		// chooser.
		shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
				(Parcelable[]) findMatchingComponents(intent, excludeList)
						.toArray(new ComponentName[0]));
		startActivityForResult(shareIntent, protocol);
	}
	
	private Uri saveBitmapToShareUri(Bitmap bitmap)
	{
		Uri uriRet = null;
		try
		{
			// The same file name is reused, so each share overwrites the previous image.
			final File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES), "to-share.png");
			final FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			
			uriRet = Uri.fromFile(file);
		}
		catch(IOException e)
		{
			UjLog.printStackTrace(e);
		}
		return uriRet;
	}

	private ArrayList findMatchingComponents(Intent shareIntent, String[] excludes) {
		ArrayList filtered = new ArrayList();

		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);

		// Keywords match as substrings of either name: with keyword "mail", package
		// "com.example.mail" is excluded. A component matching two keywords is added twice.
		for (ResolveInfo info : resInfos) {
			ActivityInfo itemInfo = info.activityInfo;
			String pkgName = itemInfo.packageName;
			String cmpName = itemInfo.name;
			for (String keyword : excludes) {
				if (pkgName.contains(keyword) || cmpName.contains(keyword)) {
					filtered.add(new ComponentName(pkgName, cmpName));
				}
			}
		}

		return filtered;
	}


	/**
	 * Launched from MarsMain's activity rather than this proxy, so its result never reaches this
	 * class's onActivityResult; if nothing resolves the intent, nothing starts or is reported.
	 */
	public void ShareToInstagramStory(byte[] sharePhotoData)
	{
		final Bitmap imgBmp = BitmapFactory.decodeByteArray(sharePhotoData, 0, sharePhotoData.length);
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		imgBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		Uri uriToImage = saveBitmapToShareUri(imgBmp);

		Intent shareIntent = new Intent("com.instagram.share.ADD_TO_STORY");

		shareIntent.setType("image/*");
		shareIntent.putExtra("interactive_asset_uri", uriToImage);
		shareIntent.putExtra("top_background_color", "#33FF33");
		shareIntent.putExtra("bottom_background_color", "#FF00FF");

		// Verify it will resolve implicit intent
		Activity activity = MarsMain.Instance().GetActivity();
		activity.grantUriPermission("com.instagram.android", uriToImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null)
		{
			activity.startActivityForResult(shareIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 (RESULT_FIRST_USER) only logs, and any code other than OK, CANCELED or 1
		// is reported as a cancel.
		if(resultCode == RESULT_OK)
		{
			UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto Success");
			UjTools.SafeToast(UjTools.GetStringResource("KeyboardHelperDone"));
			MarsMain.Instance().SendMessage("19", "1", new String[]{SocialMediaPlatform.Choosed_SNS});
			if(data != null)
			{
				UjLog.LogInfo("data:" + data.getDataString());
			}
		}
		else if(resultCode == RESULT_CANCELED)
		{
			UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto Cancel");
			UjTools.SafeToast(UjTools.GetStringResource("UjAlertDialogCancel"));
			MarsMain.Instance().SendMessage("19", "2", new String[]{SocialMediaPlatform.Choosed_SNS});
			if(data != null)
			{
				UjLog.LogInfo("data:" + data.getDataString());
			}
		}
		else if(resultCode == 1)
		{
			UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto first user");
			if(data != null)
			{
				UjLog.LogInfo("data:" + data.getDataString());
			}
		}
		else
		{
			UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto not determined");
			UjTools.SafeToast(UjTools.GetStringResource("UjAlertDialogCancel"));
			MarsMain.Instance().SendMessage("19", "2", new String[]{SocialMediaPlatform.Choosed_SNS});
		}
		// Finishes for every result code, so the proxy closes once the share returns.
		finish();
	}

}
