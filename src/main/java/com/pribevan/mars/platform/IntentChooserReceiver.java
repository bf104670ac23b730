/*
 * Records which app the user picked from a share chooser: it reads EXTRA_CHOSEN_COMPONENT, stores
 * a short name in the static SocialMediaPlatform.Choosed_SNS, and passes that name on through
 * MarsMain.
 */
package com.pribevan.mars.platform;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;

/**
 * This receiver mainly use for choose app to post.
 * 
 */
public class IntentChooserReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Tests run in order on substrings of the component text, so the first match wins; a name
		// containing both instagram and facebook becomes Instagram, and any name containing line,
		// such as online, becomes Line.
		if(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("instagram") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Instagram")){
			SocialMediaPlatform.Choosed_SNS = "Instagram";
		}else if(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("facebook") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Facebook")){
			SocialMediaPlatform.Choosed_SNS = "Facebook";
		}else if(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("twitter") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Twitter")){
			SocialMediaPlatform.Choosed_SNS = "Twitter";
		}else if(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("line") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Line")){
			SocialMediaPlatform.Choosed_SNS = "Line";
		}else{
			// An app that matches none of the checks is stored under its full class name instead
			// of a short label.
			SocialMediaPlatform.Choosed_SNS = ((ComponentName)intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT)).getClassName();
		}
		// Sends the stored name as a one-element array with message ids 19 and 4.
		MarsMain.Instance().SendMessage("19", "4", new String[] { SocialMediaPlatform.Choosed_SNS });
    }

}
