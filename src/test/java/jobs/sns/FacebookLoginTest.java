package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import accountserver.AccountServer;
import testing.GameHarness;

/** Facebook login with the SDK's current token, then binding the account to Facebook (by API and from the
 * binding screen) and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** Initialises the Facebook SDK with an app id and makes the given user current, as after a Facebook login. */
    static void facebookUser(android.content.Context context, String uid, String name, String... permissions) {
        app.facebook.FacebookConfig.appId = "1234567890"; // the game's facebook_app_id_gameapp resource
        app.facebook.FacebookConfig.clientToken = "client";
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("client");
        FacebookSdk.sdkInitialize(context);
        Profile.setCurrentProfile(uid == null ? null : new Profile(uid, null, null, null, name, null, null));
        AccessToken.setCurrentAccessToken(uid == null ? null : new AccessToken("token-" + uid, "1234567890", uid,
                Arrays.asList(permissions), null, null, null, new Date(System.currentTimeMillis() + 3600000), null, null));
    }

    @Test
    public void loginBindAndUnbind() throws Exception {
        GameHarness game = new GameHarness();
        try {
            facebookUser(game.game, "fb42", "Ann Lee", "public_profile");
            FacebookPlatform.LoginByFacebook();
            String[] login = GameHarness.await("1", "1").split("@@@");
            // cmd 8 carries "device,type 1,...,token,uid,name,picture" (wire 72); the server made an account bound to fb42
            JSONObject sent = game.server.requests.get(1);
            assertEquals(72, sent.getInt("cmd"));
            assertTrue(sent.getString("session").contains(",1,1,NOREGID,token-fb42,fb42,Ann Lee,"));
            AccountServer.Session session = game.server.sessions.get(login[1]);
            assertEquals("fb42", session.account.bindings.get("_FB_"));
            assertEquals(session.account.playerId, LoginMgr.Instance().GetPlayerID());
            // the bind list from the login reply
            assertTrue(FacebookPlatform.IsBindFacebook());
            assertEquals("fb42", FacebookPlatform.GetBindFacebookUID());
            assertEquals("fb42 Ann Lee", FacebookPlatform.GetFacebookUID() + " " + FacebookPlatform.GetFacebookDisplayName());

            // unbind (cmd 18) -> 1/21 [playerId, 1]
            FacebookPlatform.UnBindByFacebook();
            assertEquals(session.account.playerId + "@@@1", GameHarness.await("1", "21"));
            assertFalse(session.account.bindings.containsKey("_FB_"));
            assertFalse(FacebookPlatform.IsBindFacebook());
            assertEquals("", FacebookPlatform.GetFacebookUID()); // the cached profile is cleared and Facebook logged out
            assertEquals(null, AccessToken.getCurrentAccessToken());

            // bind to another Facebook user (cmd 7) -> 1/4 [playerId, 1]
            facebookUser(game.game, "fb77", "Bob", "public_profile");
            FacebookPlatform.BindByFacebook();
            assertEquals(session.account.playerId + "@@@1", GameHarness.await("1", "4"));
            assertEquals("fb77", session.account.bindings.get("_FB_"));
            assertEquals("fb77", FacebookPlatform.GetBindFacebookUID());
            // binding the same Facebook user again: the server's status 36003 goes to the game as 1/2
            FacebookPlatform.BindByFacebook();
            assertTrue(GameHarness.await("1", "2").contains("36003"));
            // unbinding again (Facebook logged in anew, as the unbind logged it out): nothing bound, 36010
            FacebookPlatform.UnBindByFacebook();
            GameHarness.await("1", "21");
            facebookUser(game.game, "fb77", "Bob", "public_profile");
            FacebookPlatform.UnBindByFacebook();
            assertTrue(GameHarness.await("1", "2").contains("36010"));

            // bind from the binding screen (frame 122): the settings list Google and Facebook; tapping Facebook binds
            MarsPlatform.OpenPlatformBindingPanel();
            RecyclerView rows = (RecyclerView) game.awaitView("list_menu");
            GameHarness.awaitTrue("the Facebook row", () -> rows.findViewHolderForAdapterPosition(1) != null);
            assertEquals(2, rows.getAdapter().getItemCount());
            View facebookRow = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(
                    game.game.getResources().getIdentifier("imgButton", "id", game.game.getPackageName()));
            facebookUser(game.game, "fb88", "Cy", "public_profile");
            facebookRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            facebookRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(session.account.playerId + "@@@1", GameHarness.await("1", "4"));
            assertEquals("fb88", session.account.bindings.get("_FB_"));
        } finally {
            game.stop();
        }
    }
}
