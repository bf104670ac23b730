package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;
import com.pribevan.mars.bridge.BridgeController;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import app.dispatch.MessageDispatcher;
import testing.GameHarness;

/** The game logs the player in by phone number and the code of the SMS the server sent. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the one that uses the login screens runs first in this JVM
public class TelephoneLoginTest {
    static final String PHONE = "+886912345678";

    @Test
    public void logInByPhoneAndSmsCode() throws Exception {
        GameHarness game = new GameHarness();
        try {
            TelephoneLogin tl = BridgeController.TelephoneLoginPlatformInstance();
            tl.StartTelephoneLogin();
            // The robot check reports "1" before any message may be requested.
            assertEquals("1", GameHarness.await("11", "1"));
            // typed with the local leading 0; the SMS and the login both go by the number in its fixed form
            assertEquals(0, tl.RequestSendMessage(tl.GetIAmNotARobot(), "+8860912345678"));
            // "0" is a sent message; with one message sent, the count reads 1.
            assertEquals("0@@@", GameHarness.await("11", "2"));
            assertEquals(1, tl.GetMessageCount());
            assertEquals(0, tl.VerifyMessage(game.server.verify.sentCodes.get(PHONE)));
            // A right code is reported as "1" and a wrong one as "0" (see the next test).
            assertEquals("1", GameHarness.await("11", "3"));
            game.awaitView("btnStartGame").performClick(); // a new account: the success screen first
            // The login reply's second argument is the session id, which leads to the account and
            // its bound number.
            String[] login = GameHarness.await("1", "1").split("@@@");
            AccountServer.Session s = game.server.sessions.get(login[1]);
            assertEquals(PHONE, game.server.verify.phones.get(s.account.accountId).boundValue);
        } finally {
            game.stop();
        }
    }

    @Test
    public void wrongCodeTokenAndDailyLimit() throws Exception {
        GameHarness game = new GameHarness();
        try {
            TelephoneLogin tl = TelephoneLogin.Instance();
            // This is refused with 1 because no StartTelephoneLogin has run in this test yet.
            assertEquals(1, tl.RequestSendMessage("forged", PHONE)); // no robot check passed yet
            tl.StartTelephoneLogin();
            GameHarness.await("11", "1");
            // A number this short is refused on the device with 2, before any request is sent.
            assertEquals(2, tl.RequestSendMessage(tl.GetIAmNotARobot(), "12"));
            assertEquals(0, tl.RequestSendMessage(tl.GetIAmNotARobot(), PHONE));
            GameHarness.await("11", "2");
            String code = game.server.verify.sentCodes.get(PHONE);
            tl.VerifyMessage(code.equals("000000") ? "000001" : "000000");
            // A wrong code is reported with "0".
            assertEquals("0", GameHarness.await("11", "3"));
            // each message takes a new robot token; the sixth of a day is refused (status 4)
            for (int i = 1; i < 6; i++) {
                tl.StartTelephoneLogin();
                GameHarness.await("11", "1");
                tl.RequestSendMessage(tl.GetIAmNotARobot(), PHONE);
                String[] reply = GameHarness.await("11", "2").split("@@@");
                // The status is the first argument of the reply.
                assertEquals(i < 5 ? "0" : "4", reply[0]);
            }
            assertEquals(20, tl.GetMessageCount());
            // With an expiry of 0 every code is already expired, so the call returns 3 without
            // asking the server.
            tl.SetVerifyCodeExpiry(0);
            assertEquals(3, tl.VerifyMessage("123456")); // expired code: nothing sent
            // No login completed in this test, so the server holds no session.
            assertTrue(game.server.sessions.isEmpty());
        } finally {
            game.stop();
        }
    }

    /** A native Android game gets the results through TelephoneLoginPlatform.Callback (MessageDispatcher). */
    @Test
    public void nativeGameGetsTheEvents() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // With this dispatcher set, results go to TelephoneLoginPlatform.Callback.
            MarsMain.Instance().SetOperation(new MessageDispatcher()); // as AndroidPlugin sets it
            List<String> events = new ArrayList<>();
            // The proxy records the name of each callback method it receives, in order of arrival.
            TelephoneLoginPlatform.Callback = (TelephoneLoginPlatform.MessageProcess) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{TelephoneLoginPlatform.MessageProcess.class},
                    (proxy, method, args) -> events.add(method.getName()));
            TelephoneLoginPlatform tlp = TelephoneLoginPlatform.Instance();
            tlp.StartTelephoneLogin();
            awaitEvent(events, "doTLEventCheckIsRobot");
            tlp.RequestSendMessage(tlp.GetIAmNotARobot(), PHONE);
            awaitEvent(events, "doTLEventVerifyCodeReady");
            // The code matches nothing the server sent, so verification fails.
            tlp.VerifyMessage("abcdef");
            awaitEvent(events, "doTLEventVerifyMessageFailed");
            tlp.RequestSendMessage("stale token", PHONE);
            // The last event is read right after the call without running the looper, so the
            // refusal is expected during the call itself.
            assertEquals("doTLEventVerifyRobotCodeNotMatch", events.get(events.size() - 1));
        } finally {
            game.stop();
        }
    }

    static void awaitEvent(List<String> events, String name) throws InterruptedException {
        // awaitTrue fails after thirty seconds with the event's name; the assertion after it puts
        // the whole event list in the message.
        GameHarness.awaitTrue(name, () -> events.contains(name));
        assertTrue(name + " in " + events, events.contains(name));
    }
}
