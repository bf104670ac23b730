// Part of the game-account server stand-in (see AccountServer): the mobile-mail account commands (80 register,
// 82 log in, 83 forgotten password, 84 change password). Replies carry status "0" and the mail API's own code:
// "1" success, -7 bad mail, -8 no such account, -9 wrong password, -10 locked, -12 bad password, -13 exists.
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static accountserver.AccountServer.ok;

public class MailCommands implements AccountServer.Commands {

    /** One mobile-mail account: the game account id it logs in as (the SNS uid of type 19) and its password. */
    public static class MailAccount {
        public final String gameAccount;
        String passwordHash;
        public int failCount;

        MailAccount(String gameAccount, String password) {
            this.gameAccount = gameAccount;
            passwordHash = hash(password);
        }
    }

    static final int MAX_FAILS = 5;

    /** Mail address (lower case) -> account. */
    public final Map<String, MailAccount> accounts = new HashMap<>();

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        switch (cmd) {
            case 80: return register(server, req);
            case 82: return login(req);
            case 83: return forgot(req);
            case 84: {
                JSONObject refused = server.checkSession(req);
                return refused != null ? refused : modify(req);
            }
        }
        return null;
    }

    private static JSONObject code(int reply, String code) throws JSONException {
        return ok(reply).put("code", code);
    }

    private JSONObject register(AccountServer server, JSONObject req) throws JSONException {
        String mail = req.optString("mobilemailaccount").toLowerCase();
        String pwd = req.optString("mobilemailpassword");
        if (!mail.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) return code(801, "-7");
        if (!pwd.matches("[A-Za-z0-9]{6,16}")) return code(801, "-12");
        if (accounts.containsKey(mail)) return code(801, "-13");
        accounts.put(mail, new MailAccount("mm" + server.ids.incrementAndGet(), pwd));
        System.out.println("[mail stand-in] account created, activation mail to " + mail);
        return code(801, "1");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        MailAccount m = accounts.get(req.optString("mobilemailaccount").toLowerCase());
        if (m == null) return code(821, "-8");
        if (m.failCount >= MAX_FAILS) return code(821, "-10");
        if (!m.passwordHash.equals(hash(req.optString("mobilemailpassword")))) {
            m.failCount++;
            return code(821, "-9");
        }
        m.failCount = 0;
        return code(821, "1").put("gameaccount", m.gameAccount);
    }

    // the new password is "mailed": printed in place of sending it
    private JSONObject forgot(JSONObject req) throws JSONException {
        String mail = req.optString("mobilemailaccount").toLowerCase();
        MailAccount m = accounts.get(mail);
        if (m == null) return code(831, "-8");
        String pwd = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        m.passwordHash = hash(pwd);
        m.failCount = 0;
        System.out.println("[mail stand-in] new password for " + mail + ": " + pwd);
        return code(831, "1");
    }

    private JSONObject modify(JSONObject req) throws JSONException {
        MailAccount m = accounts.get(req.optString("mobilemailaccount").toLowerCase());
        if (m == null) return code(841, "-8");
        if (!m.passwordHash.equals(hash(req.optString("mobilemailpassword")))) return code(841, "-9");
        String pwd = req.optString("newmobilemailpassword");
        if (!pwd.matches("[A-Za-z0-9]{6,16}")) return code(841, "-12");
        m.passwordHash = hash(pwd);
        return code(841, "1");
    }

    static String hash(String password) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                out.append(String.format("%02x", b));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
