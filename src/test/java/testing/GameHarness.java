package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.facebook.FacebookSdk;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import app.ui.AccountDialogManager;
import phone.CredentialService;

/**
 * Plays the game's part for the example and the tests: starts the account-server stand-in, creates the plug-in
 * with its URL on an online device (whose credential service is the stand-in phone.CredentialService), and waits on
 * the main looper for what the plug-in sends back.
 */
public class GameHarness {
    public final AccountServer server;
    public final Activity game;

    /** Boots the plug-in and waits until it reports init completed (1/31). */
    public GameHarness() throws Exception {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        server = new AccountServer().start();
        // no framework Credential Manager: androidx then takes the provider a service's meta-data names, as on a
        // device where the Google Play provider library is installed
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo provider = new ServiceInfo();
        provider.packageName = RuntimeEnvironment.getApplication().getPackageName();
        provider.name = CredentialService.class.getName();
        provider.metaData = new Bundle();
        provider.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", CredentialService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(provider);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.pribevan.mars.androidx-startup");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        new UnityPlugin(game, server.url());
        await("1", "31");
    }

    /** Starts the Facebook SDK as a game that ships it does (its manifest's app id), with nothing fetched. */
    public void startFacebookSdk() {
        FacebookSdk.setApplicationId("1");
        FacebookSdk.setClientToken("1");
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(game.getApplicationContext());
    }

    /**
     * Runs the main looper until the game has got a message from the given agent (or, for a store, with the given
     * platform id) with the given method, for at most thirty seconds, and returns its arguments (joined with "@@@").
     */
    public static String await(String agent, String method) throws InterruptedException {
        String head = "|" + agent + "###" + method + "###";
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    int at = m.indexOf(head);
                    if (at >= 0) {
                        UnityPlayer.messages.remove(m);
                        return m.substring(at + head.length());
                    }
                }
                UnityPlayer.messages.wait(50);
            }
        }
        throw new AssertionError("no message " + agent + "/" + method + " in " + UnityPlayer.messages);
    }

    /** Runs the main looper until the frame dialog shows a view with the given id name. */
    public View awaitView(String idName) throws InterruptedException {
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = AccountDialogManager.getInstance().getDialog();
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) return view;
            Thread.sleep(50);
        }
        throw new AssertionError("no view " + idName + " shown");
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds; what names it in the error. */
    public static void awaitTrue(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError(what + " never came");
    }

    /** Runs the main looper for the given time, so that requests in flight end. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public void stop() {
        server.stop();
    }
}
