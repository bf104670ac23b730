package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** The game has the bound phone re-verified with a pass code (TelephoneVerifyPlatform API, no screen). */
@RunWith(RobolectricTestRunner.class)
public class PhonePassTest {
    static final String PHONE = PhoneVerifyTest.PHONE;

    @Test
    public void passCheckOfTheBoundPhone() throws Exception {
        GameHarness game = new GameHarness();
        try {
            PhoneVerifyTest.logIn(game);
            TelephoneVerifyPlatform tv = TelephoneVerifyPlatform.Instance();
            assertEquals(7, tv.RequestTelephoneVerifyPass()); // nothing bound yet
            game.server.verify.passSeconds = 0; // binding opens no pass period here
            assertEquals(0, tv.RequestSendVerifyCode(PHONE));
            assertEquals("0@@@", GameHarness.await("7", "4"));
            assertEquals(0, tv.RequestVerify(game.server.verify.sentCodes.get(PHONE)));
            assertEquals("0", GameHarness.await("7", "2"));

            game.server.verify.passSeconds = 600;
            assertEquals(0, tv.RequestTelephoneVerifyPass());
            assertEquals("0@@@", GameHarness.await("7", "4"));
            assertEquals(6, tv.RequestTelephoneVerifyPass()); // the code sent is still valid
            String code = game.server.verify.sentCodes.get(PHONE);
            tv.RequestPassVerify(code.equals("000000") ? "000001" : "000000");
            assertEquals("6", GameHarness.await("7", "3"));
            assertEquals(0, tv.RequestPassVerify(code));
            assertEquals("0", GameHarness.await("7", "3"));
            assertTrue(tv.CheckPass());
            assertTrue(tv.GetPassTime() > 500);
            assertEquals(8, tv.RequestTelephoneVerifyPass()); // within the pass period

            tv.TestServerSMSContent(PHONE); // debug: the SMS the server sent last, in a dialog
            String sms = PhoneVerifyTest.awaitDialogText();
            assertTrue(sms, sms.contains(PHONE) && sms.contains(code));
        } finally {
            game.stop();
        }
    }
}
