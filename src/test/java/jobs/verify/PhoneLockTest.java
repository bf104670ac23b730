package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import accountserver.VerifyCommands;
import testing.GameHarness;

/** The phone binding's rules: number format, a number bound elsewhere, wrong codes, and the day lock after five spent codes. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLockTest {

    @Test
    public void refusalsAndDayLock() throws Exception {
        GameHarness game = new GameHarness();
        try {
            AccountServer.Account a = PhoneVerifyTest.logIn(game);
            TelephoneVerifyPlatform tv = TelephoneVerifyPlatform.Instance();
            // The format check is local, so the call returns 2 at once and no request reaches the
            // server.
            assertEquals(2, tv.RequestSendVerifyCode("+88691234")); // not a number of a known length
            VerifyCommands.Record other = new VerifyCommands.Record();
            other.bound = true;
            other.boundValue = "+886911111111";
            // Any other key in the phone map will do: the number only has to be recorded as bound
            // to an account other than the logged-in one.
            game.server.verify.phones.put("another account", other);
            tv.RequestSendVerifyCode("+886911111111");
            assertEquals("2@@@", GameHarness.await("7", "4"));

            game.server.verify.phones.get(a.accountId).failCount = 4; // four codes spent earlier today
            // The device only learns the server's count through a status reply, so this refresh
            // must come before reading the remaining count.
            tv.RequestTelephoneVerifyStatus();
            GameHarness.await("7", "1");
            assertEquals(1, tv.GetBindCodeRemainingCount());
            String phone = PhoneVerifyTest.PHONE;
            assertEquals(0, tv.RequestSendVerifyCode(phone));
            GameHarness.await("7", "4");
            // The wrong code is "000000", or "000001" when the server happened to send "000000",
            // so it can never match.
            String wrong = game.server.verify.sentCodes.get(phone).equals("000000") ? "000001" : "000000";
            tv.RequestVerify(wrong);
            assertEquals("6", GameHarness.await("7", "2"));
            tv.RequestVerify(wrong);
            assertEquals("6", GameHarness.await("7", "2"));
            tv.RequestVerify(wrong); // the last try: the code is cancelled, the day locked
            assertEquals("", GameHarness.await("7", "5"));
            assertTrue(tv.GetDailyLockStatus());
            assertTrue(game.server.verify.phones.get(a.accountId).dailyLock);
            // Once the day is locked, a send is refused locally with 5.
            assertEquals(5, tv.RequestSendVerifyCode(phone));
        } finally {
            game.stop();
        }
    }
}
