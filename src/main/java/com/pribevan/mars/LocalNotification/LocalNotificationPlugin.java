/*
 * Schedules local notifications through AlarmManager, manages notification channels and groups,
 * and runs the notification permission flow for the app's Mars message layer. Each register method
 * builds an Intent for AlarmReceiver, records its ID in a JSON array kept in PrefsDictionary, and
 * sets a wake-up alarm whose PendingIntent request code is that ID. cancelAllNotify reads that
 * array back to cancel each alarm. Permission results are sent as codes "1" to "4" through
 * MarsMain.SendMessage. Incoming command "1" is mapped to a matching NotificationBridge.Callback
 * method.
 */
package com.pribevan.mars.LocalNotification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.data.PrefsDictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton message processor registered under identifier "17", the same identifier its outgoing
 * permission results are sent with.
 */
public class LocalNotificationPlugin extends MarsMessageProcess<LocalNotificationPlugin> {

    /**
     * Fetched once in the constructor, so MarsMain must already hold a context when Instance is
     * first called.
     */
    private final NotificationManager notificationManager;
    /**
     * Lazily created single instance returned by Instance; it is kept for the life of the process
     * once created.
     */
    private static LocalNotificationPlugin future;

    public LocalNotificationPlugin() {
        super("17");
        notificationManager = (NotificationManager) MarsMain.Instance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static LocalNotificationPlugin Instance() {
        if (future == null) {
            future = new LocalNotificationPlugin();
        }
        return future;
    }

    /**
     * Builds the alarm Intent aimed at AlarmReceiver and first records notifyID in the history, so
     * every scheduled ID can later be found by cancelAllNotify. The channelID extra is left out
     * when channel is null or empty. The icon falls back to the ic_msdk_notification drawable
     * unless iconName resolves to a positive resource ID.
     */
    private Intent cast(String channel, int notifyID, String title, String msg, String iconName) {
        cast(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        if (channel != null && !channel.equals("")) {
            intent.putExtra("channelID", channel);
        }
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        int iconID = UjTools.GetResourceId("drawable", "ic_msdk_notification");
        if (!iconName.isEmpty()) {
            int id = UjTools.GetResourceId("drawable", iconName);
            if (id > 0) {
                iconID = id;
            }
        }
        intent.putExtra("iconID", iconID);
        return intent;
    }

    /**
     * Adds id to the JSON array stored under "LocalNotificationHistory" without duplicates. For
     * example, stored "[3,7]" stays "[3,7]" for id 7 and becomes "[3,7,9]" for id 9.
     */
    private void cast(int id) {
        String data = PrefsDictionary.getInstance().getString("LocalNotificationHistory", "");
        ArrayList list = new ArrayList<>();
        if (!data.equals("")) {
            try {
                JSONArray arr = new JSONArray(data);
                for (int i = 0; i < arr.length(); i++) {
                    list.add(arr.getInt(i));
                }
            } catch (JSONException e) {
                UjLog.LogWarn(e.getMessage());
            }
        }

        if (!list.contains(id)) {
            list.add(id);
        }

        JSONArray arr = new JSONArray(list);
        PrefsDictionary.getInstance().putString("LocalNotificationHistory", arr.toString());
    }

    /**
     * The notifyID doubles as the PendingIntent request code, so a later schedule with the same ID
     * replaces the earlier alarm instead of adding a second one; FLAG_UPDATE_CURRENT gives it the
     * new extras (title, text).
     */
    private void cast(int notifyID, Intent intent, long totalMilSec) {
        PendingIntent broadcast;
        // From API 23 the PendingIntent is also marked immutable; FLAG_UPDATE_CURRENT is kept in
        // both branches so the new extras replace the old ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            broadcast = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            broadcast = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats totalMilSec as wall-clock epoch milliseconds and wakes the device. On
        // API 19 and above set() is inexact, so the system may deliver the alarm later.
        am.set(AlarmManager.RTC_WAKEUP, totalMilSec, broadcast);
    }

    /**
     * Reports a permission result code as command "1" with the code as the only data element,
     * which is the shape V_doMessageProcess dispatches on.
     */
    private void cast(String code) {
        MarsMain.Instance().SendMessage("17",
                "1",
                new String[]{code});
    }

    /**
     * Requests POST_NOTIFICATIONS and maps the outcome to codes: confirm becomes "1", cancel
     * becomes "2", denied becomes "3". When callback is true, a denial also shows the settings
     * dialog, whose dismissal can later send "4" as well.
     */
    private void cast(boolean callback) {
        PermissionManager.Instance().RequestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionManager.PermissionRequestCallbacks() {
            @Override
            public void OnConfirm(String[] permissions) {
                LocalNotificationPlugin.this.cast("1");
            }

            @Override
            public void OnCancel(String[] permissions) {
                LocalNotificationPlugin.this.cast("2");
            }

            @Override
            public void OnDenied(String[] permissions) {
                if (callback) {
                    showPermissionDeniedDialog();
                }
                LocalNotificationPlugin.this.cast("3");
            }
        });
    }

    /**
     * Supplies the concrete self type required by the generic MarsMessageProcess base.
     */
    @Override
    protected LocalNotificationPlugin V_Self() {
        return this;
    }

    /**
     * Only command "1" is handled; any other command is ignored.
     */
    @Override
    protected void V_doMessageProcess(String command, String[] data) {
        if (command.equals("1"))
            cast(data);
    }

    /**
     * Turns a result code from data[0] into a NotificationBridge.Callback call. Nothing is called
     * when no callback is registered, apart from a warning, and unknown codes are ignored. Note
     * that code "2" (the request was cancelled) maps to OnNotificationPermissionDontAllow, while
     * "4" (the explanation dialog was dismissed) maps to OnNotificationPermissionCancel.
     */
    private void cast(String[] data) {
        String code = data[0];
        if (NotificationBridge.Callback == null) {
            UjLog.LogWarn("[Interface not implement exception] Please implement an instance for NotificationBridge.Callback");
            return;
        }

        switch (code) {
            case "1":
                NotificationBridge.Callback.OnNotificationPermissionAllow();
                break;
            case "2":
                NotificationBridge.Callback.OnNotificationPermissionDontAllow();
                break;
            case "3":
                NotificationBridge.Callback.OnNotificationPermissionDenied();
                break;
            case "4":
                NotificationBridge.Callback.OnNotificationPermissionCancel();
                break;
        }

    }

    /**
     * Before API 24 there is no per-app query, so notifications are reported as enabled.
     */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        } else {
            return true;
        }
    }

    /**
     * Before API 29 the paused state cannot be queried, so it is reported as not paused.
     */
    public boolean areNotificationsPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return notificationManager.areNotificationsPaused();
        } else {
            return false;
        }
    }

    /**
     * @brief Cancel notify for alarm
     */
    public void cancelAllNotify() {
        // Nothing is stored until the first registration, so there is nothing to cancel.
        String data = PrefsDictionary.getInstance().getString("LocalNotificationHistory", "");
        if (data.equals(""))
            return;

        ArrayList list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getInt(i));
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }

        // Cancels each recorded ID. The history itself is not modified here.
        for (int j = 0; j < list.size(); j++) {
            cancelNotify((int) list.get(j));
        }
    }

    /**
     * @param notifyID 欲刪除的通知ID
     * @breif 刪除指定的通知
     */
    public void cancelNotify(int notifyID) {
        // The Intent targets the same AlarmReceiver component, and notifyID is the request code.
        // PendingIntent matching ignores extras, so this finds the alarm scheduled with the fuller
        // Intent.
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        PendingIntent broadcast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            broadcast = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            broadcast = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, 0);

        AlarmManager am = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // Removes the pending alarm, then cancels the PendingIntent itself so it can no longer be
        // sent.
        am.cancel(broadcast);
        broadcast.cancel();
    }

    /**
     * @param channelID Notification Channel ID
     * @return result
     * @breif 應用於Android 9↑，判別channel是否是group的子集合
     */
    public String checkChannelParentGroup(String channelID) {
        // Scans every group's channels and returns the first group ID that contains channelID. It
        // returns "" when no group holds it or below API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (String groupID : getAllGroup()) {
                for (NotificationChannel channel : notificationManager.getNotificationChannelGroup(groupID).getChannels()) {
                    if (channel.getId().equals(channelID)) {
                        return groupID;
                    }
                }
            }
        }

        return "";
    }

    /**
     * @param id          Notification Channel ID
     * @param name        Notification Channel Name
     * @param importance  Notification Channel Priority Level
     * @param description Notification Channel Group ID
     * @brief 目前應用於Android 8↑
     */
    public void createChannel(String id, String name, int importance, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The description argument is used as the channel's group ID, and an empty string
            // leaves the channel ungrouped.
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            if (!description.equals(""))
                channel.setGroup(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * @param id           NotificationChannelGroup ID
     * @param name         NotificationChannelGroup Name
     * @param descriptions NotificationChannelGroup Description
     * @breif 目前應用於Android 8↑
     */
    public void createChannelGroup(String id, String name, String descriptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(id, name);
            // Group descriptions can only be set from API 28, so on API 26 to 27 the descriptions
            // argument is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                group.setDescription(descriptions);
            notificationManager.createNotificationChannelGroup(group);
        }
    }

    /**
     * @param id Notification Channel ID
     * @breif 刪除指定的通知頻道，用於Android 8↑
     */
    public void deleteChannel(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(id);
        }
    }

    /**
     * @param groupId Notification Channel Group ID
     * @brief 刪除指定的通知分類群集，用於Android 8↑
     */
    public void deleteChannelGroup(String groupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannelGroup(groupId);
        }
    }

    /**
     * @breif 回傳所有的通知頻道，用於Android 8↑
     */
    public String[] getAllChannel() {
        // Returns only the channel IDs. Below API 26 it returns null, so callers must check before
        // iterating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            String[] ids = new String[channels.size()];
            for (int i = 0; i < channels.size(); i++) {
                ids[i] = channels.get(i).getId();
            }
            return ids;
        } else
            return null;
    }

    /**
     * @breif 回傳所有的通知分類群集，用於Android 8↑
     */
    public String[] getAllGroup() {
        // Returns only the group IDs, or null below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> groups = notificationManager.getNotificationChannelGroups();
            String[] ids = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                ids[i] = groups.get(i).getId();
            }
            return ids;
        } else
            return null;
    }

    /**
     * @param callback True: 若遭到使用者拒絕或取消給予權限，則會彈跳式窗提醒權限功能
     *                 False: 不彈跳式窗提醒權限功能
     * @brief 取得通知權限(僅適用於Android 13以上的API level)
     */
    public void getNotificationPermission(boolean callback) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On API 33 and above with callback true, an explanation dialog is shown first;
                // its positive button starts the real request, and any other button reports "4".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (callback) {
                        String title = UjTools.GetStringResource("notification_alert_title");
                         String message = UjTools.GetStringResource("notification_permission_content");
                        UjMaterialAlertDialog.getInstance().createAlert(title, message, new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                    LocalNotificationPlugin.this.cast(true);
                                } else {
                                    LocalNotificationPlugin.this.cast("4");
                                }
                            }
                        });

                        UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
                        UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
                        UjMaterialAlertDialog.getInstance().show();
                    } else {
                        LocalNotificationPlugin.this.cast(false);
                    }
                } else {
                    // Below API 33 the request path is still taken directly, so the result comes
                    // back through PermissionManager's callbacks as well.
                    LocalNotificationPlugin.this.cast(callback);
                }
            }
        });
    }

    /**
     * @breif 遲低只有Android 13↑才有權限控管功能
     */
    public boolean hasRuntimePermissionSupported() {
        // This checks the app's targetSdkVersion, not the device's API level, so it can be true on
        // a device older than API 33.
        return MarsMain.Instance().GetContext().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * @brief 註冊通知提醒
     */
    public void registerNotify(String channel, int notifyID, String title, String message, String iconName, long totalMilSec) {
        Intent intent = cast(channel, notifyID, title, message, iconName);
        cast(notifyID, intent, totalMilSec);
    }

    /**
     * @brief 註冊URL通知提醒
     */
    public void registerNotifyWithURL(String channel, int notifyID, String title, String message, String iconName, long totalMilSec, String url) {
        // Same as registerNotify, with the url extra added before scheduling, so AlarmReceiver can
        // read it.
        Intent intent = cast(channel, notifyID, title, message, iconName);
        intent.putExtra("url", url);
        cast(notifyID, intent, totalMilSec);
    }

    /**
     * @param totalMilSec 通知的時間
     * @param imageData   圖片資料
     * @brief 註冊通知提醒，並且添加大圖模式
     */
    public void registerNotifyWithImage(String channel, int notifyID, String title, String message, String iconName, long totalMilSec, byte[] imageData) {
        File saveFilePath = null;
        // An empty array skips the file write, and imagePath is then passed as "".
        if (imageData.length > 0) {
            // The format is picked from the first two bytes; anything not matching the JPEG start
            // marker is saved with a png extension.
            boolean isJPG = imageData[0] == (byte) 0xff && imageData[1] == (byte) 0xd8;
            Context context = MarsMain.Instance().GetContext();

            File appPath = context.getFilesDir();
            // The name is notifyID, then the current epoch milliseconds, then the extension. For
            // example, ID 12 at millis 5000 as JPEG gives "125000.jpg". Each call therefore writes
            // a new file instead of replacing the previous image for that ID.
            saveFilePath = new File(appPath, String.format(Locale.TAIWAN, "%d%s.%s", notifyID, String.valueOf(System.currentTimeMillis()), isJPG ? "jpg" : "png"));

            try {
                UjLog.LogErr(saveFilePath.getAbsolutePath());
                FileOutputStream writer = new FileOutputStream(saveFilePath);
                try {
                    writer.write(imageData);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                // A write failure is rethrown unchecked, so no alarm is scheduled for this call.
                throw new RuntimeException(e);
            }
        }

        Intent intent = cast(channel, notifyID, title, message, iconName);
        intent.putExtra("imagePath", saveFilePath == null ? "" : saveFilePath.getAbsolutePath());
        cast(notifyID, intent, totalMilSec);
    }

    /**
     * @param totalMilSec      通知的時間
     * @param imageData        橫幅圖片資料
     * @param imageDataBig     展開時的大圖資料
     * @param imageDataHeadsUp 浮動通知的圖片資料
     * @brief 註冊橫幅通知提醒
     */
    public void registerBannerNotify(String channel, int notifyID, String iconName, long totalMilSec, byte[] imageData, byte[] imageDataBig, byte[] imageDataHeadsUp) {
        Context context = MarsMain.Instance().GetContext();
        // Without a context nothing is written or scheduled.
        if (context == null)
            return;

        String saveFilePath = "";
        String saveFilePath_Big = "";
        String saveFilePath_HeadsUp = "";

        if (imageData.length > 0) {
            boolean isJPG = imageData[0] == (byte) 0xff && imageData[1] == (byte) 0xd8;
            File appPath = context.getFilesDir();
            // The names are fixed per ID. For example, ID 5 as JPEG gives banner5.jpg,
            // banner5Big.jpg and banner5HeadsUp.jpg, so re-registering the same ID overwrites the
            // earlier images of the same format.
            File saveFile = new File(appPath, String.format(Locale.TAIWAN, "banner%d.%s", notifyID, isJPG ? "jpg" : "png"));

            try {
                FileOutputStream writer = new FileOutputStream(saveFile);
                try {
                    writer.write(imageData);
                } finally {
                    writer.close();
                }
                saveFilePath = saveFile.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        if (imageDataBig.length > 0) {
            boolean isJPG = imageDataBig[0] == (byte) 0xff && imageDataBig[1] == (byte) 0xd8;
            File appPath = context.getFilesDir();
            File saveFile = new File(appPath, String.format(Locale.TAIWAN, "banner%dBig.%s", notifyID, isJPG ? "jpg" : "png"));

            try {
                FileOutputStream writer = new FileOutputStream(saveFile);
                try {
                    writer.write(imageDataBig);
                } finally {
                    writer.close();
                }
                saveFilePath_Big = saveFile.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        if (imageDataHeadsUp.length > 0) {
            boolean isJPG = imageDataHeadsUp[0] == (byte) 0xff && imageDataHeadsUp[1] == (byte) 0xd8;
            File appPath = context.getFilesDir();
            File saveFile = new File(appPath, String.format(Locale.TAIWAN, "banner%dHeadsUp.%s", notifyID, isJPG ? "jpg" : "png"));

            try {
                FileOutputStream writer = new FileOutputStream(saveFile);
                try {
                    writer.write(imageDataHeadsUp);
                } finally {
                    writer.close();
                }

                saveFilePath_HeadsUp = saveFile.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }


        // Title and message are left empty, because the banner notification carries its content in
        // the three image paths. Any path whose data was empty is passed as "".
        Intent intent = cast(channel, notifyID, "", "", iconName);
        intent.putExtra("bannerPath", saveFilePath);
        intent.putExtra("bannerBigPath", saveFilePath_Big);
        intent.putExtra("bannerHeadsUpPath", saveFilePath_HeadsUp);

        cast(notifyID, intent, totalMilSec);
    }

    /**
     * Shown after a denial when the caller asked for dialogs. The positive button opens the app's
     * permission settings, and any other button reports "4". It is posted to the UI thread because
     * it may be reached from a permission callback.
     */
    private void showPermissionDeniedDialog() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = UjTools.GetStringResource("notification_alert_title");
                String message = UjTools.GetStringResource("notification_permission_denied_content");
                UjMaterialAlertDialog.getInstance().createAlert(title, message, new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                            PermissionManager.Instance().OpenPermissionSetting();
                        } else {
                            LocalNotificationPlugin.this.cast("4");
                        }
                    }
                });

                UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("gotoPermissionSettingButton"));
                UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));

                UjMaterialAlertDialog.getInstance().show();
            }
        });
    }
}
