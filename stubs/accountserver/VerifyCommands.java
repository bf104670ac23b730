// Part of the game-account server stand-in (see AccountServer): the telephone login (cmd 109), the telephone
// verification (88, 90, 92, 123, 128) and the e-mail / MoJoy e-mail verification (121, 122, 129, 130, 131, 137).
// Codes are generated, kept and checked here, with expiry, fail counts and locks; a code is printed where a real
// server would send an SMS or a mail. Durations in replies are relative seconds.
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import accountserver.AccountServer.Account;

import static accountserver.AccountServer.ok;
import static accountserver.AccountServer.status;

public class VerifyCommands implements AccountServer.Commands {
    /** A code lives CODE_SECONDS and takes CODE_TRIES wrong entries; a code that runs out either way is one failure,
     *  DAILY_FAILS of them lock the day (the fail window), FOREVER_FAILS in all lock for good. */
    public static final int CODE_SECONDS = 300, CODE_TRIES = 3, FAIL_WINDOW_SECONDS = 24 * 3600, DAILY_FAILS = 5, FOREVER_FAILS = 20;
    public static final int LOGIN_SMS_PER_DAY = 5, LOGIN_TRIES = 5;
    /** How long a passed check (bind or pass code) lets the player skip the next one. */
    public int passSeconds = 3600;

    /** One verification record (phone, mail or MoJoy mail) of an account. */
    public static class Record {
        public boolean bound;
        public String boundValue = "", pendingValue = "", code, prefix = "";
        public long codeExpiry, passUntil, failWindowEnd;
        public int failCount, failHistory, tries;
        public boolean dailyLock, lockForever, passCode;
    }

    /** A telephone-login attempt of a device: the robot token, the SMS code and the numbers sent today. */
    public static class PhoneLogin {
        public String robotToken = "", phone = "", code;
        public long codeExpiry, dayEnd;
        public int sentToday, tries;
    }

    public final Map<String, Record> phones = new HashMap<>(), mails = new HashMap<>(), mojoyMails = new HashMap<>();
    public final Map<String, PhoneLogin> phoneLogins = new HashMap<>();
    /** The last code "sent" to each phone number or mail address (what the SMS or mail would carry). */
    public final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd == 109) return phoneLogin(server, req);
        if (cmd != 88 && cmd != 90 && cmd != 92 && cmd != 123 && cmd != 128 && (cmd < 121 || cmd > 122)
                && (cmd < 129 || cmd > 131) && cmd != 137) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        String accountId = server.sessionOf(req).account.accountId;
        int action = req.optInt("action");
        switch (cmd) {
            case 88: return statusReply(89, record(phones, accountId)).put("passTime", left(record(phones, accountId).passUntil));
            case 90: return action == 1 ? sendBindCode(91, phones, accountId, req.optString("telephoneNumber"), false)
                    : checkCode(91, record(phones, accountId), req.optString("verifyCode"), false);
            case 92: return action == 1 ? sendPassCode(93, record(phones, accountId), false)
                    : checkCode(93, record(phones, accountId), req.optString("verifyCode"), true);
            case 123: return ok(1231).putOpt("areaCodeList", server.areaCodeList); // as the settings carry it
            case 128: return ok(1281).put("mode", "stand-in").put("lan", String.valueOf(req.optInt("language_code")))
                    .put("telephoneNumber", req.optString("telephoneNumber", "0000"))
                    .put("msg", smsText(sentCodes.getOrDefault(req.optString("telephoneNumber"), "")));
            case 122: return statusReply(1221, record(mails, accountId)).put("passTime", left(record(mails, accountId).passUntil));
            case 121: return action == 1 ? sendBindCode(1211, mails, accountId, req.optString("mail"), true)
                    : checkCode(1211, record(mails, accountId), req.optString("verifyCode"), false);
            case 137: return action == 1 ? sendPassCode(1371, record(mails, accountId), true)
                    : checkCode(1371, record(mails, accountId), req.optString("verifyCode"), true);
            case 130: return statusReply(1301, record(mojoyMails, accountId));
            case 129: return action == 1 ? sendBindCode(1291, mojoyMails, accountId, req.optString("mail"), true)
                    : checkCode(1291, record(mojoyMails, accountId), req.optString("verifyCode"), false);
            default: { // 131: the mail last sent to the account's (type 2: MoJoy) address, for the debug dialog
                boolean mojoy = "2".equals(req.optString("type"));
                Record r = record(mojoy ? mojoyMails : mails, accountId);
                return ok(1311).put("mode", "stand-in").put("subtitle", mojoy ? "MoJoy" : "Mail")
                        .put("msg", smsText(sentCodes.getOrDefault(r.pendingValue, "")));
            }
        }
    }

    // ---- telephone login: the session is the device id ----
    private JSONObject phoneLogin(AccountServer server, JSONObject req) throws JSONException {
        String device = req.optString("session");
        PhoneLogin p = phoneLogins.computeIfAbsent(device, d -> new PhoneLogin());
        long now = System.currentTimeMillis();
        switch (req.optInt("action")) {
            case 1:
                p.robotToken = UUID.randomUUID().toString().replace("-", "");
                return ok(110).put("verifyCode", p.robotToken);
            case 2: {
                String phone = req.optString("telephoneNumber");
                if (p.robotToken.isEmpty() || !p.robotToken.equals(req.optString("verifyCode"))) return status(110, "1");
                if (!phone.matches("\\+?[0-9]{8,18}")) return status(110, "5");
                Account a = boundAccount(server, phone);
                if (a != null && a.reset) return status(110, "9");
                if (a != null && record(phones, a.accountId).lockForever) return status(110, "8");
                if (now > p.dayEnd) {
                    p.dayEnd = now + 24 * 3600 * 1000L;
                    p.sentToday = 0;
                }
                if (p.sentToday >= LOGIN_SMS_PER_DAY) return status(110, "4");
                p.sentToday++;
                p.robotToken = ""; // a token is good for one message
                p.phone = phone;
                p.code = newCode();
                p.codeExpiry = now + CODE_SECONDS * 1000L;
                p.tries = 0;
                send(phone, p.code);
                return ok(110).put("expiry", String.valueOf(CODE_SECONDS)).put("messageCount", String.valueOf(p.sentToday));
            }
            default: {
                String phone = req.optString("telephoneNumber");
                if (p.code == null || now > p.codeExpiry || !phone.equals(p.phone)) return status(110, "3");
                if (!p.code.equals(req.optString("verifyCode"))) {
                    if (++p.tries >= LOGIN_TRIES) p.code = null;
                    return status(110, "6");
                }
                p.code = null;
                Account a = boundAccount(server, phone);
                if (a == null) { // the first login with a number makes its account, the number bound to it
                    long n = server.ids.incrementAndGet();
                    a = new Account(Long.toHexString(n * 7919), "100" + n, "p" + Long.toString(n * 31, 36));
                    server.accountsById.put(a.accountId, a);
                    server.accountsByPlayerId.put(a.playerId, a);
                    Record r = record(phones, a.accountId);
                    r.bound = true;
                    r.boundValue = phone;
                }
                if (a.reset) return status(110, "9");
                return ok(110).put("data", new JSONObject().put("0", a.accountId).put("1", a.playerId)
                        .put("2", a.isNew ? "1" : "0").put("3", a.password).put("4", String.valueOf(a.pwdVersion)));
            }
        }
    }

    private Account boundAccount(AccountServer server, String phone) {
        for (Map.Entry<String, Record> e : phones.entrySet())
            if (e.getValue().bound && phone.equals(e.getValue().boundValue)) return server.accountsById.get(e.getKey());
        return null;
    }

    // ---- verification records ----
    private static Record record(Map<String, Record> records, String accountId) {
        Record r = records.computeIfAbsent(accountId, k -> new Record());
        if (r.code != null && left(r.codeExpiry) == 0) failed(r); // a code left unanswered
        if (r.failWindowEnd != 0 && System.currentTimeMillis() > r.failWindowEnd) { // the fail window is over
            r.failCount = 0;
            r.failWindowEnd = 0;
            r.dailyLock = false;
        }
        return r;
    }

    /** The pending code is spent without success: one failure (a pass code of a bound account counts none). */
    private static void failed(Record r) {
        if (!r.bound) {
            if (r.failWindowEnd == 0) r.failWindowEnd = System.currentTimeMillis() + FAIL_WINDOW_SECONDS * 1000L;
            r.failCount++;
            r.failHistory++;
            if (r.failCount >= DAILY_FAILS) r.dailyLock = true;
            if (r.failHistory >= FOREVER_FAILS) r.lockForever = true;
        }
        r.code = null;
    }

    private static long left(long until) {
        return Math.max(0, (until - System.currentTimeMillis() + 999) / 1000);
    }

    private static JSONObject statusReply(int reply, Record r) throws JSONException {
        JSONObject s = ok(reply).put("bind", r.bound ? "1" : "0").put("bindFailCount", String.valueOf(r.failCount))
                .put("bindFailTime", String.valueOf(left(r.failWindowEnd))).put("bindFailHistory", String.valueOf(r.failHistory))
                .put("verifyCodeExpiryTime", String.valueOf(r.code == null ? 0 : left(r.codeExpiry)))
                .put("dailyLock", r.dailyLock ? "1" : "0").put("lockForever", r.lockForever ? "1" : "0");
        if (r.bound) s.put(reply == 89 ? "boundPhoneNumber" : "bindMail", r.boundValue);
        return s;
    }

    /** Action 1 of 90 / 121 / 129: a code to a new number or address, to bind it once the code comes back. */
    private JSONObject sendBindCode(int reply, Map<String, Record> records, String accountId, String to, boolean mail)
            throws JSONException {
        Record r = record(records, accountId);
        if (r.lockForever) return mail ? status(reply, "7") : status(reply, "1");
        if (r.dailyLock) return mail ? status(reply, "4").put("dailyLock", "1").put("lockForever", "0") : status(reply, "1");
        if (r.bound) return status(reply, "3");
        if (mail ? !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !to.matches("\\+?[0-9]{8,18}")) return status(reply, "5");
        for (Map.Entry<String, Record> e : records.entrySet())
            if (e.getValue().bound && to.equalsIgnoreCase(e.getValue().boundValue)) return status(reply, "2");
        if (!mail && r.code != null && left(r.codeExpiry) > 0) return status(reply, "8");
        r.pendingValue = to;
        return codeSent(reply, r, to, mail, false);
    }

    /** Action 1 of 92 / 137: a code to the bound number or address, to skip checks for a while. */
    private JSONObject sendPassCode(int reply, Record r, boolean mail) throws JSONException {
        if (!r.bound) return status(reply, "5");
        if (r.lockForever) return status(reply, mail ? "7" : "1");
        if (r.code != null && left(r.codeExpiry) > 0) return status(reply, "8");
        return codeSent(reply, r, r.boundValue, mail, true);
    }

    private JSONObject codeSent(int reply, Record r, String to, boolean mail, boolean passCode) throws JSONException {
        r.code = newCode();
        r.tries = 0;
        r.passCode = passCode;
        r.codeExpiry = System.currentTimeMillis() + CODE_SECONDS * 1000L;
        JSONObject ok = ok(reply).put("verifyCodeExpiryTime", String.valueOf(CODE_SECONDS));
        if (mail) {
            r.prefix = "";
            for (int i = 0; i < 3; i++) r.prefix += (char) ('A' + random.nextInt(26));
            ok.put("prefix", r.prefix + "-");
            send(to, r.prefix + "-" + r.code);
        } else {
            send(to, r.code);
        }
        return ok;
    }

    /** Action 2: the code typed back. A bind code binds the pending value; a pass code opens the pass period. */
    private JSONObject checkCode(int reply, Record r, String code, boolean passCode) throws JSONException {
        if (r.code == null || r.passCode != passCode || left(r.codeExpiry) == 0) return status(reply, "5").put("canTryAgain", "0");
        if (!r.code.equals(code)) {
            boolean again = ++r.tries < CODE_TRIES;
            if (!again) failed(r);
            return status(reply, "6").put("canTryAgain", again ? "1" : "0");
        }
        r.code = null;
        if (!passCode) {
            r.bound = true;
            r.boundValue = r.pendingValue;
        }
        r.passUntil = System.currentTimeMillis() + passSeconds * 1000L;
        return ok(reply).put("passTime", String.valueOf(passSeconds));
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String smsText(String code) {
        return "Your verification code is " + code;
    }

    private void send(String to, String code) {
        sentCodes.put(to, code);
        System.out.println("[account server] to " + to + ": " + smsText(code));
    }
}
