package example;

import com.pribevan.mars.core.LoginMgr;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/**
 * The example: an Activity plays the game's part. It starts the account-server stand-in, creates the plug-in with
 * the server's URL as a game would, waits for start-up (settings and init messages), logs in with a one-click guest
 * account, taps "start game" on the screen that follows and prints each message the plug-in sent to the game.
 * Run: mvn -B -ntp test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void playTheGame() throws Exception {
        GameHarness game = new GameHarness(); // returns once 1/31 (init completed) has come
        try {
            System.out.println("game got: 1/31 init completed");
            LoginMgr.Instance().LoginByOneClickV2();
            game.awaitView("btnStartGame").performClick();
            System.out.println("game got: 1/1 logged in [token, session, pass key] = " + GameHarness.await("1", "1"));
            System.out.println("game got: 1/14 login view closed " + GameHarness.await("1", "14"));
        } finally {
            game.stop();
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) System.out.println("game also got: " + m);
            }
        }
    }
}
