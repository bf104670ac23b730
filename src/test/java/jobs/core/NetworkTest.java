/*
 * Logs in as a guest, empties the DSS session key, and sends the upload-session-key command to the
 * Mars agent through the network manager. It then waits for the reply handler to fill the key in.
 * The test checks that the request went out as cmd 94 and that the key now held matches the one
 * the server keeps for that session.
 */
package jobs.core;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** One command through NetworkAgentMgr to the stand-in; its reply handler acts on the decoded reply. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void sessionKeyCommandSetsTheUploadKeyFromTheReply() throws Exception {
        GameHarness game = new GameHarness();
        try {
            String session = GuestAccountTest.guestLogin(game)[1];
            // Emptying the key first means the wait below can only pass once the reply has set it,
            // not on a key left over from login.
            DSSManager.Instance().SetSessionKey("");
            // Requests are recorded in order, so this count is the index of the command sent next.
            int before = game.server.requests.size();
            NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UPLOAD_SESSION_KEY, new String[0]);
            GameHarness.awaitTrue("the upload key", () -> !DSSManager.Instance().GetSessionKey().isEmpty());
            assertEquals(94, game.server.requests.get(before).getInt("cmd"));
            assertEquals(game.server.sessions.get(session).dssKey, DSSManager.Instance().GetSessionKey());
        } finally {
            game.stop();
        }
    }
}
