/*
 * A broadcast receiver that turns an intent's extras into a posted status-bar notification.
 * onReceive reads the extras and picks one of three paths. A non-empty "bannerPath" goes to
 * showBannerNotification, which builds custom RemoteViews layouts from local image files. An empty
 * or missing "url" builds a text or big-picture notification on the spot from an optional local
 * "imagePath". Any other "url" hands the intent to NotificationImageTask, which fetches the image
 * and posts from onPostExecute. Every path opens the app's launch activity on tap, creates the
 * default channel named after the app label on API 26+, and posts under notifyID, so a later
 * intent with the same id replaces the shown notification.
 */
package com.pribevan.mars.LocalNotification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver{

    /**
     * Used when the intent has no "channelID" extra, and the only channel id this class creates a
     * channel for; any other id is passed to the builder as given.
     */
    private final String defaultChannelId = "UJMSDK_CHANNEL";

    /**
     * Holds the values copied from the intent and the image fetched from imageUrl. Its typed
     * onPostExecute builds and posts the notification the same way as onReceive's local path, with
     * the fetched image in place of the local file. Being a non-static inner class, it reads the
     * outer receiver's defaultChannelId.
     */
    @SuppressLint("StaticFieldLeak")
    private class NotificationImageTask extends ExecutorAsyncTask
	{
		private Context context;
		private String channelId = defaultChannelId;
		private int notifyId = 0;
		private String title= "";
		private String message = "";
		private int iconId = 0;
		private String imageUrl = "";
		
		/**
		 * Copies every extra into fields at construction, so later steps never read the intent
		 * again. getExtras() must be non-null here; missing int extras become 0, and missing
		 * string extras except channelID become null.
		 */
		public NotificationImageTask(Context context, Intent intent){
			this.context = context;

            this.channelId = intent.getExtras().getString("channelID", defaultChannelId);
			this.notifyId = intent.getExtras().getInt("notifyID");
			this.title = intent.getExtras().getString("title");
			this.message = intent.getExtras().getString("msg");	
			this.iconId = intent.getExtras().getInt("iconID");	 
			this.imageUrl = intent.getExtras().getString("url");
		}  

		/**
		 * The untyped overrides only forward to the typed overloads below. The params array is
		 * never read, because the URL comes from the imageUrl field.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return this.doInBackground((String[])params);
		}

		/**
		 * A null result passes through the cast and yields a notification without a picture.
		 */
		@Override
		protected void onPostExecute(Object o) {
			this.onPostExecute((Bitmap) o);
		}

		/**
		 * When img is null (failed download or undecodable data), the notification carries only
		 * title, text and small icon.
		 */
		protected void onPostExecute(Bitmap img){
			super.onPostExecute(img);
			NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				PendingIntent contentIntent;
				// FLAG_IMMUTABLE is only combined on API 23 and up. Using notifyId as the request
				// code gives each notification id its own PendingIntent, and FLAG_CANCEL_CURRENT
				// drops an earlier one with the same code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
				else
					contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationCompat.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Only the default channel is created here, on every alarm. The platform
					// accepts creating an existing channel again.
					if (channelId.equals(defaultChannelId))
					{
						ApplicationInfo applicationInfo = context.getApplicationInfo();
						int stringId = applicationInfo.labelRes;				
						// A labelRes of 0 means the app label is a literal string rather than a
						// resource, so it is taken from nonLocalizedLabel.
						CharSequence channelName = (stringId == 0) ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
						NotificationChannel c = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);					
						notificationManager.createNotificationChannel(c);
					}	
					
					builder = new NotificationCompat.Builder(context,channelId)
							.setContentTitle(title) 
							.setContentText(message)
							.setWhen(System.currentTimeMillis() )
							.setAutoCancel(true)
							.setSmallIcon(iconId)
							.setContentIntent(contentIntent);
					// On API 26+ the picture is also the large icon. bigLargeIcon(null) hides that
					// icon while the notification is expanded, so the picture is not shown twice.
					if (img != null)
					{
						builder.setLargeIcon(img);
						NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
								.bigPicture(img)
								.bigLargeIcon((Bitmap) null);
						builder.setStyle(bigStyle);
					}
				} else {
					builder = new NotificationCompat.Builder(context,channelId)
							.setContentTitle(title) 
							.setContentText(message)
							.setWhen(System.currentTimeMillis() )
							.setAutoCancel(true)
							.setSmallIcon(iconId)
							.setContentIntent(contentIntent);
					// Before API 26 there is no large icon; the message becomes the expanded
					// summary. Priority 2 is PRIORITY_MAX, which is set only when a picture is
					// present.
					if (img != null)
					{
						NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
								.bigPicture(img)
								.setSummaryText(message);
						builder.setStyle(bigStyle);
						builder.setPriority(2);
					}
				}
				
				
				//發送通知
				notificationManager.notify(notifyId, builder.build());
			}
		}
		/**
		 * Returns null on a malformed URL, an I/O error or a server that doesn't answer within
		 * 15 s; the stream and the connection are closed after the decode.
		 */
		protected Bitmap doInBackground(String... params) {
            Bitmap myBitmap = null;

            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = null;
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null when the response is not a decodable image, so
                    // such a reply gives the same text-only result as a failed download.
                    myBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                UjLog.printStackTrace(e);
            } catch (IOException e) {
                UjLog.printStackTrace(e);
            }
            return myBitmap;
        }
	}

	/**
	 * Builds a notification whose visible content comes only from up to three custom layouts:
	 * collapsed, expanded and heads-up. Each layout is filled from its own file path. A null,
	 * empty, missing or undecodable path skips just that view, and the rest still apply. Title and
	 * message are not used on this path.
	 */
	private void showBannerNotification(Context context, String channelId, int notifyID, int iconId, String bannerPath, String bannerBigPath, String bannerHeadsUpPath) {
        String packageName = context.getPackageName();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            int pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;

            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    notifyID,
                    context.getPackageManager().getLaunchIntentForPackage(packageName),
                    pendingIntentFlag);

            //CreateNotificationChannel
            if (channelId.equals(defaultChannelId)) {
                //set channelName
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                // Same label lookup as the other paths: a labelRes of 0 falls back to
                // nonLocalizedLabel.
                int stringId = applicationInfo.labelRes;
                CharSequence channelName = (stringId == 0) ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

                //Create default NotificationChannel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // NotificationChannel only exists from API 26, so older devices skip creation
                    // and the builder's channel id has no effect there.
                    NotificationChannel c = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(c);
                }
            }

			// No title or text is set. If none of the three images decodes, the posted
			// notification shows only the small icon and time.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setSmallIcon(iconId)
					.setContentIntent(contentIntent);

			//banner notification
			if (bannerPath != null && !bannerPath.equals("")) {
				// Stays null when the file is missing, because FileNotFoundException is an
				// IOException and is logged. The collapsed view is then left unset.
				Bitmap bannerImg = null;
				try {
					FileInputStream inputStream = new FileInputStream(new File(bannerPath));
					bannerImg = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

				} catch (IOException e) {
					UjLog.printStackTrace(e);
				}

				if (null != bannerImg) {
					// Layouts and view ids are looked up by name in the app's own package at
					// runtime; getIdentifier returns 0 when no such resource exists.
					int layoutID = context.getResources().getIdentifier("banner_notification", "layout", packageName);
					int imgID = context.getResources().getIdentifier("notification_image", "id", packageName);
					RemoteViews banner = new RemoteViews(packageName, layoutID);
					banner.setImageViewBitmap(imgID, bannerImg);

					// DecoratedCustomViewStyle wraps the custom view in the system header, which
					// holds the icon and time.
					builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(banner);
				}
			}

			//banner big notification
			if (bannerBigPath != null && !bannerBigPath.equals("")) {
				Bitmap bannerBigImg = null;
				try {
					FileInputStream inputStream = new FileInputStream(new File(bannerBigPath));
					bannerBigImg = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

				} catch (IOException e) {
					UjLog.printStackTrace(e);
				}

				if (null != bannerBigImg) {
					int layoutID = context.getResources().getIdentifier("banner_notification_big", "layout", packageName);
					int imgID = context.getResources().getIdentifier("notification_image_big", "id", packageName);
					RemoteViews bannerBig = new RemoteViews(packageName, layoutID);
					bannerBig.setImageViewBitmap(imgID, bannerBigImg);

					// Set independently of the collapsed banner, so the expanded view appears even
					// if bannerPath failed to decode.
					builder.setCustomBigContentView(bannerBig);
				}
			}

			//banner headsUp notification
			if (bannerHeadsUpPath != null && !bannerHeadsUpPath.equals("")) {
				Bitmap bannerHeadsUpImg = null;
				try {
					FileInputStream inputStream = new FileInputStream(new File(bannerHeadsUpPath));
					bannerHeadsUpImg = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

				} catch (IOException e) {
					UjLog.printStackTrace(e);
				}

				if (null != bannerHeadsUpImg) {
					int layoutID = context.getResources().getIdentifier("banner_notification_heads_up", "layout", packageName);
					int imgID = context.getResources().getIdentifier("notification_image_heads_up", "id", packageName);
					RemoteViews bannerHeadsUp = new RemoteViews(packageName, layoutID);
					bannerHeadsUp.setImageViewBitmap(imgID, bannerHeadsUpImg);

					// The heads-up view is likewise independent of the other two images.
					builder.setCustomHeadsUpContentView(bannerHeadsUp);
				}
			}

			// Posting under notifyID replaces any notification already shown with the same id.
			manager.notify(notifyID, builder.build());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // Requires an extras bundle on the intent; every read below goes through getExtras().
        String channelId = intent.getExtras().getString("channelID", defaultChannelId);
		int notifyID = intent.getExtras().getInt("notifyID");		
		String title = intent.getExtras().getString("title");
		String message = intent.getExtras().getString("msg");		
		int iconId = intent.getExtras().getInt("iconID");
		String imgPath = intent.getExtras().getString("imagePath");
        String bannerPath = intent.getExtras().getString("bannerPath");
        String bannerBigPath = intent.getExtras().getString("bannerBigPath");
        String bannerHeadsUpPath = intent.getExtras().getString("bannerHeadsUpPath");
        String packgeName = context.getPackageName();
		
		// Defaults to "" so that a missing url selects the local path below rather than the
		// download task.
		String imageUrl = intent.getExtras().getString("url", "");

        // banner notification
        if (!TextUtils.isEmpty(bannerPath))
        {
            // The banner path takes precedence over both url and imagePath, and ignores title and
            // msg.
            showBannerNotification(context, channelId, notifyID, iconId, bannerPath, bannerBigPath, bannerHeadsUpPath);
            return;
        }

		//本地通知
        if (imageUrl.equals("")) 
        {
        	// Local path: the picture, if any, comes from a file, so the notification is built and
        	// posted within onReceive.
        	NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		if (notificationManager != null) {
    			PendingIntent contentIntent;
    			// FLAG_IMMUTABLE only from API 23; the request code notifyID keeps one
    			// PendingIntent per notification id.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    				contentIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packgeName), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    			} else {
    				contentIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packgeName), PendingIntent.FLAG_CANCEL_CURRENT);
    			}

				NotificationCompat.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creates the channel only for the default id, named from the app label as in
					// the other paths.
					if (channelId.equals(defaultChannelId))
    				{
						ApplicationInfo applicationInfo = context.getApplicationInfo();
						int stringId = applicationInfo.labelRes;				
	                	CharSequence channelName = (stringId == 0) ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	            		NotificationChannel c = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);					
	            		notificationManager.createNotificationChannel(c);
    				}	            				

					builder = new NotificationCompat.Builder(context,channelId)
							.setContentTitle(title)
							.setContentText(message)
							.setWhen(System.currentTimeMillis() )
							.setAutoCancel(true)
							.setSmallIcon(iconId)
							.setContentIntent(contentIntent);
					
					// A null or empty imagePath gives a notification with title and message only.
					if (imgPath != null && !imgPath.equals(""))
					{
						Bitmap img = null;
						try {
							FileInputStream inputStream = new FileInputStream(new File(imgPath));
							img = BitmapFactory.decodeStream(inputStream);	
							inputStream.close();
							
						} catch (IOException e) {
							UjLog.printStackTrace(e);
						}
					
						if (img != null)
						{
							// The message is repeated as the summary line of the expanded picture,
							// and bigLargeIcon(null) keeps no large icon in the expanded view.
							NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
									.bigPicture(img)
									.bigLargeIcon((Bitmap) null)
									.setSummaryText(message);

							builder.setStyle(bigStyle);
						}
					}					
				} else {
					
					// Identical to the API 26+ branch except that no channel is created, since
					// channels do not exist before API 26.
					builder = new NotificationCompat.Builder(context,channelId)
							.setContentTitle(title)
							.setContentText(message)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setSmallIcon(iconId)
							.setContentIntent(contentIntent);
					
					// Same file loading as above: a missing or undecodable file leaves img null
					// and drops the picture style.
					if (imgPath != null && !imgPath.equals(""))
					{
						Bitmap img = null;
						try {
							FileInputStream inputStream = new FileInputStream(new File(imgPath));
							img = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							
						} catch (IOException e) {
							UjLog.printStackTrace(e);
						}
					
						if (img != null)
						{
							NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
									.bigPicture(img)
									.bigLargeIcon((Bitmap) null)
									.setSummaryText(message);

							builder.setStyle(bigStyle);
						}						
					}
				}
				
				//發送通知
				notificationManager.notify(notifyID,  builder.build());		
    		}      	
		} else {			 
			
			//一般圖片通知
			NotificationImageTask taskImage = new NotificationImageTask(context,intent);
			// The empty array is never read, because the task takes its values from the intent in
			// its constructor. The notification is posted from the task's onPostExecute once
			// doInBackground has returned the image or null.
			taskImage.execute(new String[0]);
		}
	}
}
