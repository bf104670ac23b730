// Stand-in for the game-account server (not part of the plug-in): a plain HTTP server on 127.0.0.1 that answers the
// commands the plug-in's jobs send, from in-memory state (devices, accounts, sessions, characters, gift codes, orders,
// uploads). Requests are decoded and replies encoded with the project's own codec (services.CheckedCodec) and the keys
// that com.pribevan.mars.net.NetworkDefine derives; every reply is computed from the request and that state.
package accountserver;

import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import services.CheckedCodec;
import twitterserver.TwitterServer;

public class AccountServer {

    /** One account: what the login, bind and account commands read and change. */
    public static class Account {
        public final String accountId, playerId;
        public String password, nickname = "";
        public int pwdVersion = 1;
        public boolean isNew = true, reset;
        public long regretDeadline;
        public final Map<String, String> bindings = new LinkedHashMap<>();
        public String serverId, characterId, characterName;

        Account(String accountId, String playerId, String password) {
            this.accountId = accountId;
            this.playerId = playerId;
            this.password = password;
        }
    }

    /** A live login session of an account. */
    public static class Session {
        public final Account account;
        public final String id, deviceId, passKey, accessToken, dssKey;

        Session(Account account, String deviceId) {
            this.account = account;
            id = UUID.randomUUID().toString();
            this.deviceId = deviceId;
            passKey = UUID.randomUUID().toString().replace("-", "");
            accessToken = UUID.randomUUID().toString().replace("-", "");
            dssKey = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The commands of one job area; answers null for a command that is not its own. */
    public interface Commands {
        JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException;
    }

    // binding tags by platform type, as in the bind list the plug-in reads (IsBind* tests the key)
    private static final Map<Integer, String> TAGS = Map.of(1, "_FB_", 16, "_UJ_FB_", 3, "_GO_", 6, "_TW_", 23, "_APPLE_",
            21, "_GC_", 22, "_DMM_", 19, "_UJ_MM_");
    private static final long REGRET_SECONDS = 7 * 24 * 3600;

    public final Map<String, Account> accountsById = new HashMap<>();
    public final Map<String, Account> accountsByPlayerId = new HashMap<>();
    public final Map<String, Account> deviceAccounts = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<JSONObject> requests = new ArrayList<>();
    public String agreementUrl = "", privacyUrl = "";
    public long agreementTime, privacyTime, settingVersion = 1;
    /** The settings (cmd 11) as a real server is configured: lists by the names the plug-in reads; an empty value is not sent. */
    public final List<String> platforms = new ArrayList<>(List.of("UJOneClick", "GooglePlay", "Facebook"));
    public final List<String> menu = new ArrayList<>(List.of("AccountManagement", "ChangeAccount"));
    public final List<String> management = new ArrayList<>(List.of("BindPlatform", "ChangePassword", "DeleteAccount"));
    public String newsUrl = "", faqUrl = "", fanPageUrl = "", eulaDefaultKey = "";
    /** Fan pages by service ("Facebook", "Twitter", "NaverCafe"), social links as {name, id, URL}. */
    public final Map<String, String> fanPages = new LinkedHashMap<>();
    public final List<String[]> socialMedia = new ArrayList<>();
    /** Terms and privacy pages by language code. */
    public final Map<String, String> userRuleUrls = new LinkedHashMap<>(), privacyUrls = new LinkedHashMap<>();
    public String twitterApiKey = "", twitterApiKeySecret = "", twitterAccessToken = "", twitterAccessTokenSecret = "",
            twitterCallbackUrl = "", appleLoginUrl = "";
    /** The phone rules: the area list, the number rewrites and the number rules by length (sent together). */
    public JSONObject areaCodeList, reviseFormatList, verifyPhoneNumberRule;
    /** The passkey service: on or off, and its settings as the plug-in reads them (rpID, usersideApiUrl, config);
     *  passkeyService.enable() sets them to the stand-in's own passkey service. */
    public boolean fido2Enabled;
    public JSONObject fido2Settings;
    /** The Twitter stand-in that issued the access tokens a Twitter login carries, whom the server asks for the user. */
    public TwitterServer twitter;
    // a reply that goes in the same batch after the command's own (74: the SNS data of a Twitter login)
    private JSONObject nextReply;
    final AtomicLong ids = new AtomicLong(100000000L);
    /** The commands of further job areas, asked in turn before the account commands below. */
    public final List<Commands> commands = new ArrayList<>();
    public final BillingCommands billing = new BillingCommands();
    public final GiftCommands gifts = new GiftCommands();
    public final CoreCommands core = new CoreCommands();
    public final MailCommands mail = new MailCommands();
    public final SnsCommands sns = new SnsCommands();
    public final VerifyCommands verify = new VerifyCommands();
    public final PasskeyService passkeyService = new PasskeyService(this);
    private String requestKey, replyKey;
    private HttpServer http;

    public AccountServer() {
        commands.add(billing);
        commands.add(gifts);
        commands.add(core);
        commands.add(mail);
        commands.add(sns);
        commands.add(verify);
    }

    // the check strings are derived by NetworkDefine itself; the stand-in reads them, it has none of its own
    private static String key(String name) {
        try {
            Field f = NetworkDefine.class.getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AccountServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/mars", this::serveCommand);
        http.createContext("/dss", this::serveDss);
        http.createContext("/fido2", passkeyService::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mars";
    }

    private String dssUrl(String what) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/dss/" + what;
    }

    private void serveCommand(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        if (form.containsKey("signedRequest")) { // the game's own web API, which a game may point at the stand-in
            String reply;
            synchronized (this) {
                reply = core.webApi(this, form.get("signedRequest"));
            }
            respond(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (requestKey == null) { // read when the plug-in is up, as its resources set NetworkDefine's other fields
            requestKey = key("encryptKey");
            replyKey = key("replyDecryptKey");
        }
        String plain = CheckedCodec.decodeChecked(form.getOrDefault("p", ""), requestKey);
        String body;
        try {
            JSONObject req = new JSONObject(plain);
            synchronized (this) {
                requests.add(req);
                JSONObject batch = new JSONObject().put("0", answer(req)).putOpt("1", nextReply);
                nextReply = null;
                body = CheckedCodec.encodeChecked(new JSONObject().put("SVRCB", batch).toString(), replyKey);
            }
        } catch (JSONException e) {
            respond(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The reply to one command: its own reply, or a service error (reply 56). */
    JSONObject answer(JSONObject req) throws JSONException {
        int cmd = req.getInt("cmd");
        String session = req.optString("session");
        switch (cmd) {
            case 11: return settings();
            case 40: case 69: return oneClick(cmd, session);
            case 43: return byPlayerId(session);
            case 41: case 72: case 132: return snsLogin(cmd, session);
            case 44: return login(req, session);
            case 107: return ok(108).put("uURL", agreementUrl).put("pURL", privacyUrl)
                    .put("time", agreementTime).put("ptime", privacyTime);
            case 134: return restore(req.optString("playerId"));
        }
        for (Commands c : commands) {
            JSONObject r = c.answer(this, cmd, req);
            if (r != null) return r;
        }
        JSONObject refused = checkSession(req);
        if (refused != null) return refused;
        Session s = sessions.get(session);
        Account a = s.account;
        switch (cmd) {
            case 30: return ok(31);
            case 94: return ok(95).put("sessionKey", s.dssKey);
            case 101: a.nickname = req.optString("nickname"); return ok(102);
            case 70: return changePassword(a, req);
            case 126: return resetAccount(a);
            case 36: return bind(a, req.optString("data").split(",", 4));
            case 38: return unbind(a, req.optString("data").split(",", 2));
            case 136:
                a.serverId = req.optString("serverID");
                a.characterId = req.optString("characterID");
                a.characterName = req.optString("characterName");
                return ok(1361);
        }
        return status(cmd + 1, "10001");
    }

    /** Null when the request carries a live session and its pass key, else the service error to answer. */
    public JSONObject checkSession(JSONObject req) throws JSONException {
        Session s = sessions.get(req.optString("session"));
        if (s == null) return serviceError(17);
        JSONArray keys = req.optJSONArray("keys");
        if (keys == null || !s.passKey.equals(keys.optString(0))) return serviceError(19);
        return null;
    }

    /** The session a request carries, once checkSession let it through. */
    public Session sessionOf(JSONObject req) {
        return sessions.get(req.optString("session"));
    }

    private JSONObject settings() throws JSONException {
        JSONObject dss = new JSONObject().put("uploadURL", dssUrl("voice")).put("downloadURL", dssUrl("file"))
                .put("personal_image_uploadURL", dssUrl("personal")).put("message_image_uploadURL", dssUrl("image"));
        JSONObject setting = new JSONObject().put("TermsOfServices", agreementTime > 0 ? 1 : 0)
                .put("PrivacyPolicy", privacyTime > 0 ? 1 : 0);
        if (!newsUrl.isEmpty()) setting.put("NewsURL", newsUrl);
        if (!faqUrl.isEmpty()) setting.put("FaqURL", faqUrl);
        if (!fanPageUrl.isEmpty()) setting.put("FanPageURL", fanPageUrl);
        JSONObject reply = ok(12).put("gameid", "1").put("isInit", "0").put("version", settingVersion)
                .put("setting", setting).put("platform", list(platforms)).put("menu", list(menu))
                .put("management", list(management)).put("dssSettings", dss)
                .put("ITRI_FIDO2Enabled", fido2Enabled ? "1" : "0");
        if (!fanPages.isEmpty()) reply.put("fanpages", new JSONObject(fanPages));
        if (!userRuleUrls.isEmpty()) reply.put("UserRuleURLList", new JSONObject(userRuleUrls));
        if (!privacyUrls.isEmpty()) reply.put("PrivacyURLList", new JSONObject(privacyUrls));
        if (!socialMedia.isEmpty()) {
            JSONObject links = new JSONObject();
            for (String[] l : socialMedia) links.put(l[0], new JSONObject().put("Name", l[0]).put("ID", l[1]).put("URL", l[2]));
            reply.put("socialMedia", links);
        }
        if (!eulaDefaultKey.isEmpty()) reply.put("eula_default_key", eulaDefaultKey);
        if (!twitterApiKey.isEmpty()) reply.put("twitterSettings", new JSONObject().put("apiKey", twitterApiKey)
                .put("apiKeySecret", twitterApiKeySecret).put("accessToken", twitterAccessToken)
                .put("accessTokenSecret", twitterAccessTokenSecret).put("callbackURL", twitterCallbackUrl));
        if (!appleLoginUrl.isEmpty()) reply.put("siwaSettings", new JSONObject().put("loginURL", appleLoginUrl));
        if (areaCodeList != null) reply.put("areaCodeList", areaCodeList).put("reviseFormatList", reviseFormatList)
                .put("verifyPhoneNumberRule", verifyPhoneNumberRule);
        if (fido2Settings != null) reply.put("ITRI_FIDO2Settings", fido2Settings);
        return reply;
    }

    // a settings list as the plug-in reads it: an object of names under "a", "b", ...
    private static JSONObject list(List<String> names) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < names.size(); i++) o.put(String.valueOf((char) ('a' + i)), names.get(i));
        return o;
    }

    private Account newAccount() {
        long n = ids.incrementAndGet();
        String playerId = "100" + n;
        Account a = new Account(Long.toHexString(n * 7919), playerId, "p" + Long.toString(n * 31, 36));
        accountsById.put(a.accountId, a);
        accountsByPlayerId.put(playerId, a);
        return a;
    }

    private JSONObject accountReply(int reply, Account a, boolean withPassword) throws JSONException {
        JSONObject r = ok(reply).put("platformId", "9").put("0", a.accountId).put("1", a.playerId).put("2", a.isNew ? "1" : "0");
        if (withPassword) r.put("3", a.password).put("4", String.valueOf(a.pwdVersion)).put("5", String.valueOf(a.pwdVersion));
        return r;
    }

    private JSONObject oneClick(int cmd, String deviceId) throws JSONException {
        Account a = deviceAccounts.get(deviceId);
        if (a == null || a.reset) {
            a = newAccount();
            deviceAccounts.put(deviceId, a);
        }
        return accountReply(42, a, cmd == 69);
    }

    private JSONObject byPlayerId(String playerId) throws JSONException {
        Account a = accountsByPlayerId.get(playerId);
        if (a == null) return serviceError(22);
        String device = "";
        for (Map.Entry<String, Account> e : deviceAccounts.entrySet()) if (e.getValue() == a) device = e.getKey();
        return accountReply(45, a, false).put("3", device);
    }

    /** The SNS uid within a credential: the Facebook user id is its second field, a Google user the subject of the ID
     *  token wherever it stands (a name may hold commas), others lead with theirs. */
    private static String snsUid(int type, String[] cred) {
        if ((type == 1 || type == 16) && cred.length > 1) return cred[1];
        if (type == 3) for (String field : cred) {
            String[] jwt = field.split("\\.");
            if (jwt.length < 2) continue;
            try {
                String sub = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).optString("sub");
                if (!sub.isEmpty()) return sub;
            } catch (JSONException | IllegalArgumentException notAToken) {
                // an e-mail address or a URL
            }
        }
        if (type == 3 && cred.length == 6) return cred[4];
        return cred[0];
    }

    private Account findBound(String tag, String uid) {
        for (Account a : accountsById.values()) if (uid.equals(a.bindings.get(tag))) return a;
        return null;
    }

    // session: "<device>,<type>,1,NOREGID,<credential...>"
    private JSONObject snsLogin(int cmd, String session) throws JSONException {
        String[] f = session.split(",", 5);
        if (f.length < 5) return status(42, "41001");
        int type = Integer.parseInt(f[1]);
        String[] cred = f[4].split(",", -1);
        int reply = cmd == 132 ? 1321 : 42;
        Account a;
        if (type == 0 || type == 13) {
            a = accountsByPlayerId.get(cred[0]);
            if (a == null) return status(reply, "41004").put("platformErrorCode", "1");
            if (type == 13 && (cred.length < 2 || !a.password.equals(cred[1])))
                return status(reply, "41004").put("platformErrorCode", "2");
        } else {
            String tag = TAGS.getOrDefault(type, "_" + type + "_");
            String uid = snsUid(type, cred);
            a = findBound(tag, uid);
            if (a == null) {
                if (cmd == 132) return status(reply, "41004").put("platformErrorCode", "1");
                a = newAccount();
                a.bindings.put(tag, uid);
            }
            String[] user = type == 6 && twitter != null ? twitter.userOf(uid) : null;
            if (user != null) nextReply = ok(74).put("bindSnsData", new JSONObject()
                    .put(tag, new JSONObject().put("uid", user[0]).put("displayName", user[1])));
        }
        if (a.reset) return resetError(a);
        JSONObject r = accountReply(reply, a, cmd != 41).put("platformId", String.valueOf(type));
        if (cmd != 41) r.put("3", "");
        return r;
    }

    private JSONObject login(JSONObject req, String deviceId) throws JSONException {
        Account a = accountsById.get(req.optString("0"));
        if (a == null || !a.playerId.equals(req.optString("1"))) return serviceError(22);
        if (a.reset) return resetError(a);
        if (!String.valueOf(a.pwdVersion).equals(req.optString("pwd_version", String.valueOf(a.pwdVersion))))
            return serviceError(32);
        // a passkey's verify token: one the passkey service issued to this player, used once
        if (req.has("fido2_verify_token") && !a.playerId.equals(sns.verifyTokens.remove(req.optString("fido2_verify_token"))))
            return serviceError(10);
        sessions.values().removeIf(s -> s.account == a); // one live session per account: older ones get 56/17
        Session s = new Session(a, deviceId);
        sessions.put(s.id, s);
        JSONObject r = ok(47).put("0", s.accessToken).put("1", s.id).put("2", s.passKey)
                .put("3", new JSONObject(a.bindings).toString()).put("4", "1").put("5", s.dssKey)
                .put("6", a.isNew ? "1" : "0").put("7", "");
        a.isNew = false;
        return r;
    }

    // an account being reset: waiting while its regret time runs (the plug-in's 1/36), deleted once it is over (1/28)
    private static JSONObject resetError(Account a) throws JSONException {
        long left = Math.max(0, (a.regretDeadline - System.currentTimeMillis()) / 1000);
        return serviceError(38).put("waitingToReset", left > 0 ? 1 : 0).put("regretCountDownTime", left);
    }

    private JSONObject changePassword(Account a, JSONObject req) throws JSONException {
        String pwd = req.optString("password");
        if (pwd.isEmpty()) return status(71, "71003");
        if (!pwd.equals(req.optString("confirmPassword", pwd))) return status(71, "71002");
        if (!pwd.matches("[A-Za-z0-9]{6,16}")) return status(71, "71001");
        a.password = pwd;
        a.pwdVersion++;
        return ok(71).put("password", pwd).put("pwd_version", String.valueOf(a.pwdVersion));
    }

    private JSONObject resetAccount(Account a) throws JSONException {
        a.reset = true;
        a.regretDeadline = System.currentTimeMillis() + REGRET_SECONDS * 1000;
        sessions.values().removeIf(s -> s.account == a);
        return ok(1261).put("regretCountDownTime", REGRET_SECONDS);
    }

    private JSONObject restore(String playerId) throws JSONException {
        if (playerId.isEmpty()) return status(1341, "42003");
        Account a = accountsByPlayerId.get(playerId);
        if (a == null || !a.reset) return status(1341, "42001");
        if (System.currentTimeMillis() > a.regretDeadline) return status(1341, "42002");
        a.reset = false;
        return ok(1341);
    }

    private JSONObject bindReply(int reply, Account a, int type) throws JSONException {
        return ok(reply).put("0", a.accountId).put("1", a.playerId).put("2", type).put("3", 0)
                .put("5", new JSONObject(a.bindings).toString());
    }

    // data: "<device>,<type>,<bindMode>,<credential>"
    private JSONObject bind(Account a, String[] d) throws JSONException {
        if (d.length < 4) return status(37, "36001");
        int type = Integer.parseInt(d[1]);
        String tag = TAGS.getOrDefault(type, "_" + type + "_");
        String uid = snsUid(type, d[3].split(",", -1));
        if (uid.equals(a.bindings.get(tag))) return status(37, "36003");
        if (a.bindings.containsKey(tag)) return status(37, "36011");
        Account other = findBound(tag, uid);
        if (other != null) {
            if ("0".equals(d[2])) return status(37, "36007");
            other.bindings.remove(tag);
        }
        a.bindings.put(tag, uid);
        return bindReply(37, a, type);
    }

    // data: "<type>,<credential>"
    private JSONObject unbind(Account a, String[] d) throws JSONException {
        int type = Integer.parseInt(d[0]);
        String tag = TAGS.getOrDefault(type, "_" + type + "_");
        if (a.bindings.remove(tag) == null) return status(39, "36010");
        return bindReply(39, a, type);
    }

    public static JSONObject ok(int reply) throws JSONException {
        return status(reply, "0");
    }

    public static JSONObject status(int reply, String status) throws JSONException {
        return new JSONObject().put("reply", reply).put("status", status);
    }

    // the plug-in reads both the player id and the error code from key "0": send the code in both
    public static JSONObject serviceError(int code) throws JSONException {
        return new JSONObject().put("reply", 56).put("0", String.valueOf(code)).put("1", String.valueOf(code));
    }

    /**
     * DSS. Uploads are multipart, checked against the DSS key of a live session, and answered in plain
     * JSON with the download key: /dss/voice (chat voice "2_<player>_<ms>.m4a", personal voice "1_<slot>_<player>..."
     * kept per slot 1-5), /dss/image (message image: big and small, key a/b/c with the files kept as a/b/Lc and a/b/Sc),
     * /dss/personal/<album>/<owner> (one personal image). GET /dss/file/<key> returns a stored file.
     */
    private void serveDss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/dss/file/")) {
            byte[] data;
            synchronized (this) { data = files.get(path.substring("/dss/file/".length())); }
            if (data == null) respond(ex, 404, new byte[0]);
            else respond(ex, 200, data);
            return;
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(),
                contentType.substring(contentType.indexOf("boundary=") + 9));
        JSONObject result = new JSONObject();
        try {
            synchronized (this) { result = storeUpload(path, parts); }
        } catch (JSONException ignored) {
        }
        String reply = "{}";
        try {
            reply = new JSONObject().put("SVRCB", new JSONObject().put("0", result)).toString();
        } catch (JSONException ignored) {
        }
        respond(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Personal voice clips: player id -> slot -> download key. */
    public final Map<String, Map<Integer, String>> personalVoices = new HashMap<>();

    private JSONObject storeUpload(String path, Map<String, byte[]> parts) throws JSONException {
        String dssKey = parts.containsKey("DSSSession") ? new String(parts.get("DSSSession"), StandardCharsets.UTF_8) : "";
        if (dssKey.isEmpty()) return new JSONObject().put("status", "7");
        Account a = null;
        for (Session s : sessions.values()) if (s.dssKey.equals(dssKey)) a = s.account;
        if (a == null) return new JSONObject().put("status", "3");
        byte[] file = parts.get("upload_file");
        String name = new String(parts.getOrDefault("upload_file.filename", new byte[0]), StandardCharsets.UTF_8);
        if (file == null || name.isEmpty() || name.contains("/")) return new JSONObject().put("status", "6");
        String key;
        if (path.equals("/dss/voice")) {
            key = "voice/" + a.playerId + "/" + name;
            String[] f = name.split("_");
            if (f[0].equals("1")) {
                int slot = f.length > 2 ? Integer.parseInt(f[1]) : 0;
                if (slot < 1 || slot > 5) return new JSONObject().put("status", "13");
                String old = personalVoices.computeIfAbsent(a.playerId, k -> new HashMap<>()).put(slot, key);
                if (old != null) files.remove(old);
            } else if (!f[0].equals("2")) return new JSONObject().put("status", "4");
            files.put(key, file);
        } else if (path.equals("/dss/image")) {
            byte[] small = parts.get("upload_file2");
            if (small == null) return new JSONObject().put("status", "6");
            String id = Long.toString(ids.incrementAndGet());
            key = "image/" + a.playerId + "/" + id;
            files.put("image/" + a.playerId + "/L" + id, file);
            files.put("image/" + a.playerId + "/S" + id, small);
        } else if (path.startsWith("/dss/personal/") && path.split("/").length == 5) {
            key = path.substring("/dss/personal/".length()) + "/" + name;
            files.put(key, file);
        } else {
            return new JSONObject().put("status", "4");
        }
        return new JSONObject().put("status", "0").put("downloadKey", key);
    }

    /**
     * The parts of a multipart body by name (the bytes between each part's blank line and the next boundary), and
     * the file name of each file part under "<name>.filename".
     */
    private Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int head = at + delimiter.length() + 2;
            int start = text.indexOf("\r\n\r\n", head);
            int next = text.indexOf("\r\n" + delimiter, start + 4);
            if (start < 0 || next < 0) break;
            String header = text.substring(head, start);
            String name = field(header, "name=\"");
            parts.put(name, text.substring(start + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            parts.put(name + ".filename", field(header, "filename=\"").getBytes(StandardCharsets.UTF_8));
            at = next + 2;
        }
        return parts;
    }

    private static String field(String header, String label) {
        int i = header.indexOf(label);
        if (i < 0 || (label.startsWith("name") && i > 0 && header.charAt(i - 1) != ' ' && header.charAt(i - 1) != ';')) return "";
        return header.substring(i + label.length(), header.indexOf('"', i + label.length()));
    }

    /** Adds the pairs of a form or query text (URL-encoded), if any, to the map; the other stand-in servers use it too. */
    public static void form(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
