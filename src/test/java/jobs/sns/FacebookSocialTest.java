package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.platform.FacebookPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import fbhelper.FacebookRequestData;
import testing.GameHarness;

/**
 * Login without a Facebook session: the login activity starts and, when the player leaves it, the game gets 4/2.
 * Sharing without the Facebook app, friend list without the permission, parsing the app requests.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {

    @Test
    public void withoutSessionOrApp() throws Exception {
        GameHarness game = new GameHarness();
        try {
            FacebookLoginTest.facebookUser(game.game, null, null);
            FacebookPlatform.LoginByFacebook();
            GameHarness.awaitTrue("the Facebook login activity", () -> shadowOf(game.game).peekNextStartedActivity() != null);
            Intent started = shadowOf(game.game).getNextStartedActivity();
            assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Arrays.asList("public_profile"), Arrays.asList(started.getStringArrayExtra("permission")));
            assertEquals(1, started.getIntExtra("platform", 0));
            // the player leaves the Facebook login: 4/2 ["Login"], and nothing goes to the server
            ActivityController<FacebookLoginActivity> login = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup();
            login.pause().stop().destroy();
            assertEquals("Login", GameHarness.await("4", "2"));
            assertEquals(1, game.server.requests.size());

            // the token lacks user_friends -> logged out and the permission request activity starts
            FacebookLoginTest.facebookUser(game.game, "fb42", "Ann", "public_profile");
            shadowOf(game.game).clearNextStartedActivities(); // what the login activity started
            FacebookPlatform.RequestFriendList();
            GameHarness.awaitTrue("the permission request activity", () -> shadowOf(game.game).peekNextStartedActivity() != null);
            Intent ask = shadowOf(game.game).getNextStartedActivity();
            assertEquals(RequestExtendedPermissionActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals(Arrays.asList("public_profile", "user_friends"), Arrays.asList(ask.getStringArrayExtra("permission")));
            assertNull(AccessToken.getCurrentAccessToken());

            // without the Facebook app the store page opens
            shadowOf(game.game).clearNextStartedActivities();
            FacebookPlatform.ShareLink("https://example.invalid/game");
            GameHarness.awaitTrue("the store page", () -> shadowOf(game.game).peekNextStartedActivity() != null);
            assertEquals("market://details?id=com.facebook.katana", shadowOf(game.game).getNextStartedActivity().getDataString());

            // requests without "from" are skipped
            FacebookPlatform.Instance().SetFacebookRequestDate("{\"data\":[{\"id\":\"r1\",\"to\":{\"id\":\"a\",\"name\":\"A\"},"
                    + "\"from\":{\"id\":\"b\",\"name\":\"B\"},\"created_time\":\"t\"},{\"id\":\"r2\",\"to\":{\"id\":\"a\",\"name\":\"A\"}}]}");
            assertEquals(1, FacebookPlatform.Instance().GetFacebookRequestDataList().size());
            FacebookRequestData r = FacebookPlatform.Instance().GetFacebookRequestDataList().get(0);
            assertEquals("r1 a b B", r.id + " " + r.toId + " " + r.fromId + " " + r.fromName);
        } finally {
            game.stop();
        }
    }
}
