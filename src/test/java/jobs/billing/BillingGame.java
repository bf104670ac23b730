/*
 * Gives the billing tests a common start. One RSA key pair, made when the class loads, serves as
 * the app's licence key. start() registers that key's Base64 public half and product 1001 as
 * "gem.100" with the game's server, logs in by one click, presses start and sets the character. It
 * waits for 1/1 and then 21/1, so each step finishes before the next begins.
 */
package jobs.billing;

import static testing.GameHarness.await;

import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.LoginMgr;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import testing.GameHarness;

/** A logged-in player with a character, and the app's licence key registered with the server stand-in. */
class BillingGame {
    /**
     * Shared by every test in the run; paid purchases signed with its private half pass the
     * server's check.
     */
    static final KeyPair LICENCE = newKey();
    static final String LICENCE_KEY = Base64.getEncoder().encodeToString(LICENCE.getPublic().getEncoded());


    /**
     * Any failure from the provider or the generator is rethrown unchecked, so the static field
     * initializer can call this.
     */
    static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A key the server has not registered, for tests that need it refused.
     */
    static String newKeyText() {
        return Base64.getEncoder().encodeToString(newKey().getPublic().getEncoded());
    }

    static GameHarness start() throws Exception {
        GameHarness game = new GameHarness();
        game.server.billing.licenceKey = LICENCE_KEY;
        game.server.billing.products.put(1001, "gem.100");
        LoginMgr.Instance().LoginByOneClickV2();
        game.awaitView("btnStartGame").performClick();
        await("1", "1");
        PlayerCharactorBridge.getInstance().setCharacterData("s1", "c1", "Hero"); // by position: server, character, name
        await("21", "1");
        return game;
    }
}
