/*
 * Drives NotificationBridge against Robolectric's system services: channel groups and channels,
 * alarms kept per notification id, AlarmReceiver showing a fired alarm's notification, and
 * cancelling all alarms. It then runs the notification-permission request, which the bridge starts
 * as PermissionProxyActivity for a result. The answer helper builds that activity from the
 * recorded intent and feeds it a grant or a denial, then reads the replies the game gets.
 */
package jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pribevan.mars.LocalNotification.AlarmReceiver;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.common.PermissionProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testing.GameHarness;

/** Local notifications and runtime permissions (through PermissionProxyActivity). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void scheduleShowCancelChannelsAndPermission() throws Exception {
        GameHarness game = new GameHarness();
        try {
            Context context = game.game;
            NotificationBridge bridge = NotificationBridge.getInstance();
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // channel groups and channels
            bridge.createChannelGroup("events", "Events", "in-game events");
            bridge.createChannel("raid", "Raids", NotificationManager.IMPORTANCE_HIGH, "events");
            // An empty group id leaves the channel ungrouped, which the null group below checks.
            bridge.createChannel("misc", "Other", NotificationManager.IMPORTANCE_LOW, "");
            assertArrayEquals(new String[]{"events"}, bridge.getAllGroup());
            assertEquals("events", notifications.getNotificationChannel("raid").getGroup()); // (Robolectric lists no channels in a group)
            assertNull(notifications.getNotificationChannel("misc").getGroup());
            bridge.deleteChannel("misc");
            assertArrayEquals(new String[]{"raid"}, bridge.getAllChannel());

            // the alarm is set at the given time (set again under its id: the new one); when it fires,
            // AlarmReceiver shows the notification
            long at = System.currentTimeMillis() + 60000;
            bridge.registerNotify("raid", 7, "Soon", "A raid is near", "", at - 1000);
            // Same id 7 replaces the earlier alarm, so the next scheduled alarm triggers at at,
            // not at at - 1000.
            bridge.registerNotify("raid", 7, "Raid", "The raid starts", "", at);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            assertEquals(at, alarm.getTriggerAtMs());
            // Robolectric does not fire the alarm itself, so the intent saved in its PendingIntent
            // is handed to AlarmReceiver directly.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            new AlarmReceiver().onReceive(context, fired);
            // Looked up by the id passed to registerNotify, 7.
            Notification shown = shadowOf(notifications).getNotification(7);
            assertEquals("Raid", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("raid", shown.getChannelId());

            // cancelling all removes every scheduled alarm
            bridge.registerNotify("", 8, "Daily", "Daily gift", "", at + 1000);
            // Two alarms: the one for id 7 and the new id 8 with an empty channel. The replaced
            // alarm for 7 is not counted.
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
            bridge.cancelAllNotify();
            assertNull(shadowOf(alarms).peekNextScheduledAlarm());

            // the permission request runs in PermissionProxyActivity; grant -> 0/1 and 17/1 "1"
            bridge.getNotificationPermission(false);
            assertEquals("1", answer(game, PackageManager.PERMISSION_GRANTED));
            // a permanent refusal -> 0/2 and 17/1 "3"
            shadowOf(game.game.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // The same request is made again, now with the permission denied in the shadow
            // application.
            bridge.getNotificationPermission(false);
            assertEquals("3", answer(game, PackageManager.PERMISSION_DENIED));
        } finally {
            game.stop();
        }
    }

    /** Plays the system's permission dialog in the proxy activity the plug-in started; returns its 17/1 code. */
    private static String answer(GameHarness game, int result) throws Exception {
        // Runs the bridge's posted work so the proxy activity's start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(game.game).getNextStartedActivityForResult().intent;
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
        String permission = request.getStringExtra("permission");
        // The system's callback is invoked directly with request code 1 and the permission named
        // in the intent's extra.
        proxy.onRequestPermissionsResult(1, new String[]{permission}, new int[]{result});
        // The permission's name comes back under 0/1 on a grant and 0/2 otherwise; the 17/1 code
        // that follows is returned to the caller.
        assertEquals(permission, GameHarness.await("0", result == PackageManager.PERMISSION_GRANTED ? "1" : "2"));
        return GameHarness.await("17", "1");
    }
}
