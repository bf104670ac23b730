package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.LoginMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import giftcode.GiftCodeManager;
import testing.GameHarness;

/** The character, the gift-code panel, redeeming codes and querying gifts, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeTest {

    public static GameHarness loggedIn() throws Exception {
        GameHarness game = new GameHarness();
        LoginMgr.Instance().LoginByOneClickV2();
        game.awaitView("btnStartGame").performClick();
        GameHarness.await("1", "1");
        return game;
    }

    @Test
    public void characterPanelRedeemAndQuery() throws Exception {
        GameHarness game = loggedIn();
        try {
            MarsGiftCodeBridge gifts = MarsGiftCodeBridge.getInstance();
            // before a character is set, gift codes are refused
            assertEquals(67026, gifts.QueryGifts());
            assertEquals("67026", GameHarness.await("20", "2"));

            // the character goes to the server (cmd 136) and is cached; the bridge's three values reach the wire
            // by position as serverID, characterID, characterName
            assertEquals(0, PlayerCharactorBridge.getInstance().setCharacterData("s1", "c1", "Hero"));
            assertEquals("0", GameHarness.await("21", "1"));
            AccountServer.Account account = game.server.sessions.values().iterator().next().account;
            assertEquals("Hero", account.characterName);
            assertTrue(PlayerCharactorBridge.getInstance().isSet());

            // the panel (frame 129) redeems the typed code
            game.server.gifts.addCode("WELCOME", 2, 3);
            GiftCodeManager.getInstance().parseConfig(new JSONObject().put("coolDownMs", 800));
            assertEquals(0, gifts.OpenGiftCodePanel());
            android.widget.EditText input = ((com.google.android.material.textfield.TextInputLayout)
                    game.awaitView("giftCodeInputLayout")).getEditText();
            assertEquals("Gift code", ((android.widget.TextView) game.awaitView("textTitleBar")).getText().toString());
            input.setText("WELCOME");
            game.awaitView("btnRedeemGiftCode").performClick();
            String[] result = GameHarness.await("20", "1").split("@@@");
            assertEquals("0", result[0]);
            assertTrue(result[1].length() > 0); // the gift token
            assertEquals("3", GameHarness.await("20", "3")); // reward waiting

            // the query reports the unclaimed gifts
            assertEquals(0, gifts.QueryGifts());
            assertEquals("0@@@3", GameHarness.await("20", "2"));

            // redeeming rules: empty code, cool-down, one use per character, unknown code
            GameHarness.idleFor(900);
            game.server.gifts.addCode("ONCE", 1, 1);

            assertEquals(61009, gifts.redeemGiftCode(""));
            assertEquals("61009", GameHarness.await("20", "1"));
            assertEquals(0, gifts.redeemGiftCode("ONCE"));
            assertEquals(61007, gifts.redeemGiftCode("ONCE")); // cooling down
            assertEquals("61007", GameHarness.await("20", "1"));
            assertEquals("0", GameHarness.await("20", "1").split("@@@")[0]);
            String[] codes = {"ONCE", "NOPE"};
            String[] expected = {"61005", "61009"};
            for (int i = 0; i < codes.length; i++) {
                GameHarness.idleFor(900);
                assertEquals(0, gifts.redeemGiftCode(codes[i]));
                assertEquals(expected[i] + "@@@", GameHarness.await("20", "1"));
            }
        } finally {
            game.stop();
        }
    }
}
