package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.platform.FacebookPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import fbhelper.FacebookRequestData;
import graphserver.GraphServer;
import testing.GameHarness;
import testing.GraphNetwork;

/** The friend list and the app requests (list, delete): the SDK's Graph calls answered by the Graph stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookGraphTest {

    @Test
    public void friendListAndAppRequests() throws Exception {
        GraphServer graph = new GraphServer().start();
        GraphNetwork.route(graph.url());
        GameHarness game = new GameHarness();
        try {
            GraphServer.User ann = new GraphServer.User("fb42", "Ann Lee"), bob = new GraphServer.User("fb7", "Bob"),
                    cy = new GraphServer.User("fb9", "Cy");
            cy.usesApp = false;
            ann.friends.addAll(Arrays.asList(bob, cy));
            graph.tokens.put("token-fb42", ann);
            FacebookLoginTest.facebookUser(game.game, "fb42", "Ann Lee", "public_profile", "user_friends");

            // the friends who use the app, and the count of all: 4/1 [FriendList, 0]
            FacebookPlatform.RequestFriendList();
            assertEquals("FriendList@@@0", GameHarness.await("4", "1"));
            assertEquals(Arrays.asList("fb7"), Arrays.asList(FacebookPlatform.GetFriendList()));
            assertEquals("Bob", FacebookPlatform.GetFriendName("fb7"));
            assertEquals(1, FacebookFriendList.NotInGameFriendsCount());

            // Ann's app requests (Bob's to her, not hers to Cy) go to the game as sent and are kept parsed
            String toAnn = graph.addRequest(bob, ann, "help");
            graph.addRequest(ann, cy, "gift");
            FacebookRequestList.GetRequestList();
            String[] list = GameHarness.await("4", "1").split("@@@");
            assertEquals("Send_Request_Data", list[0]);
            assertTrue(list[1].contains(toAnn));
            assertEquals(1, FacebookPlatform.Instance().GetFacebookRequestDataList().size());
            FacebookRequestData r = FacebookPlatform.Instance().GetFacebookRequestDataList().get(0);
            assertEquals(toAnn + " fb42 fb7 Bob", r.id + " " + r.toId + " " + r.fromId + " " + r.fromName);
            // deleting it: 4/1 [Delete_Request]; once gone, Graph's error goes to the game as 4/3
            FacebookRequestList.DeleteRequest(toAnn);
            assertEquals("Delete_Request", GameHarness.await("4", "1"));
            assertFalse(graph.requests.containsKey(toAnn));
            FacebookRequestList.DeleteRequest(toAnn);
            assertTrue(GameHarness.await("4", "3").startsWith("Delete_Request@@@100@@@"));
        } finally {
            game.stop();
            graph.stop();
        }
    }
}
