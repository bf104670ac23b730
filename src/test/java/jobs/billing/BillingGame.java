package jobs.billing;

import static testing.GameHarness.await;

import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.LoginMgr;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import testing.GameHarness;

/** A logged-in player with a character, and the app's licence key registered with the server stand-in. */
class BillingGame {
    static final KeyPair LICENCE = newKey();
    static final String LICENCE_KEY = Base64.getEncoder().encodeToString(LICENCE.getPublic().getEncoded());


    static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newKeyText() {
        return Base64.getEncoder().encodeToString(newKey().getPublic().getEncoded());
    }

    /** Like GameHarness.await, for a message the plug-in sends with a platform id (RecvMsgWithPlatformId). */
    static String awaitPlatform(String platform, String method) throws InterruptedException {
        String head = "RecvMsgWithPlatformId|" + platform + "###" + method + "###";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; GameHarness.idleFor(50)) {
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    if (m.contains(head)) {
                        UnityPlayer.messages.remove(m);
                        return m.substring(m.indexOf(head) + head.length());
                    }
                }
            }
        }
        throw new AssertionError("no message " + platform + "/" + method + " in " + UnityPlayer.messages);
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
