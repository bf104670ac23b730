package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import accountserver.AccountServer;
import app.ui.AccountDialogManager;

/**
 * The example: an Activity plays the game's part. It starts the account-server stand-in, creates the plug-in with
 * the server's URL as a game would, waits for start-up (settings and init messages), logs in with a one-click guest
 * account and prints each message the plug-in sends back through UnityPlayer.
 * Run: mvn -B -ntp test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void playTheGame() throws Exception {
        AccountServer server = new AccountServer().start();
        try {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.pribevan.mars.androidx-startup");
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            onlineDevice(game);
            UnityPlayer.currentActivity = game;
            new UnityPlugin(game, server.url());
            await("|1###31###"); // init completed
            LoginMgr.Instance().LoginByOneClickV2();
            // a new guest account is shown on the account-info screen; the player taps "start game"
            View start = awaitView(game, "btnStartGame");
            start.performClick();
            await("|1###1###"); // logged in: access token, session, pass key
        } finally {
            server.stop();
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) System.out.println("game got: " + m);
            }
        }
    }

    /** Runs the main looper until the frame dialog shows a view with the given id name. */
    static View awaitView(Context context, String idName) throws InterruptedException {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = AccountDialogManager.getInstance().getDialog();
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) return view;
            Thread.sleep(50);
        }
        throw new AssertionError("no view " + idName + " shown");
    }

    /** Gives the device a network with internet, which the plug-in checks before each request. */
    static void onlineDevice(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    /** Runs the main looper until a message to the game contains the given text, for at most ten seconds. */
    static void await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) if (m.contains(text)) return;
                UnityPlayer.messages.wait(50);
            }
        }
        throw new AssertionError("no message with " + text + " in " + UnityPlayer.messages);
    }
}
