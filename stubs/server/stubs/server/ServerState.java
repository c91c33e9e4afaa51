// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Everything the server stand-in remembers, in memory only: accounts and passwords, login tokens,
 * the SMS codes it "sent", uploaded crash reports, and a named store per feature
 * ({@link #store}) for the endpoints other features add. The catalogue (data.json) is read-only.
 */
public final class ServerState {

    /** One player account. */
    public static final class Account {
        public final String uid;
        public String user;
        public String pass;
        public String nick;
        /** Phone number bound to the account (with its dial code), or null. */
        public String mobile;
        /** The device a quick-login (tourist) account belongs to, or null. */
        public String touristDevice;
        /** Third-party logins bound to the account: login type to open id. */
        public final Map<String, String> thirdParty = new LinkedHashMap<>();
        public int vip;
        public int yz;

        Account(String uid) {
            this.uid = uid;
        }
    }

    public final String gameId;
    public final String gameKey;
    /** The catalogue content of data.json. */
    public final JsonObject catalogue;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    /** login token -> uid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "type|user" -> code */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Object> stores = new ConcurrentHashMap<>();
    public final List<String> crashReports = new ArrayList<>();
    private int nextUid = 100001;

    public ServerState(String gameId, String gameKey, JsonObject catalogue) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        this.catalogue = catalogue;
    }

    // ---- accounts

    public synchronized Account createAccount(String user, String pass) {
        Account a = new Account(String.valueOf(nextUid++));
        a.user = user;
        a.pass = pass;
        a.nick = user;
        accountsByUid.put(a.uid, a);
        return a;
    }

    public synchronized Account accountByUid(String uid) {
        return accountsByUid.get(uid);
    }

    /** The account whose user name or bound phone number is this. */
    public synchronized Account findAccount(String userOrMobile) {
        for (Account a : accountsByUid.values()) {
            if (userOrMobile.equals(a.user) || userOrMobile.equals(a.mobile)) return a;
        }
        return null;
    }

    public synchronized Account findTourist(String device) {
        for (Account a : accountsByUid.values()) {
            if (device.equals(a.touristDevice)) return a;
        }
        return null;
    }

    public synchronized Account findThirdParty(String loginType, String openId) {
        for (Account a : accountsByUid.values()) {
            if (openId.equals(a.thirdParty.get(loginType))) return a;
        }
        return null;
    }

    // ---- login tokens

    /** A fresh login token for the account (the SDK sends it back as "token" with "uid"). */
    public String issueToken(Account account) {
        String token = randomHex(16);
        tokens.put(token, account.uid);
        return token;
    }

    /**
     * The account the request's uid and token belong to; a missing or stale token is answered
     * with code 400, on which the SDK logs the user out.
     */
    public Account loggedIn(ApiRequest request) {
        String uid = request.opt("uid");
        String token = request.opt("token");
        Account account = uid.equals(tokens.get(token)) ? accountByUid(uid) : null;
        if (account == null) throw new ApiError(ApiError.TOKEN_EXPIRED, "Login expired, please log in again");
        return account;
    }

    /**
     * The user object of the login replies (the SDK's User): the token in it is encrypted for the
     * requesting device, as the SDK decrypts it.
     */
    public JsonObject userReply(Account account, ApiRequest request) {
        String token = issueToken(account);
        JsonObject user = new JsonObject();
        user.addProperty("token", SdkCrypto.userToken(token, gameId, gameKey, request.deviceId()));
        user.addProperty("uid", account.uid);
        user.addProperty("nick", account.nick);
        user.addProperty("notice", catalogue.has("notice") ? catalogue.get("notice").getAsString() : "");
        user.addProperty("tips", "Welcome, " + account.nick);
        user.addProperty("vip", account.vip);
        user.addProperty("yz", account.yz);
        JsonObject update = catalogue.has("update") ? catalogue.getAsJsonObject("update") : new JsonObject();
        for (String k : new String[]{"edition", "version", "force", "download"}) {
            if (update.has(k)) user.add(k, update.get(k));
        }
        JsonObject info = new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        info.addProperty("time", now);
        info.addProperty("userid", account.uid);
        info.addProperty("sign", SdkCrypto.md5(account.uid + now + gameKey));
        user.add("info", info);
        return user;
    }

    // ---- SMS codes

    /** Makes a code for this phone and purpose and "sends" it by printing it. */
    public String sendSms(String area, String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + "|" + phone, code);
        System.out.println("[server stand-in] SMS to " + area + " " + phone + " (" + type + "): code " + code);
        return code;
    }

    /** Accepts the code once; a wrong or used code is refused. */
    public void useSmsCode(String phone, String type, String code) {
        if (!code.equals(smsCodes.get(type + "|" + phone))) throw ApiError.refused("Wrong verification code");
        smsCodes.remove(type + "|" + phone);
    }

    // ---- feature stores and catalogue

    /** A named store of a feature's own state, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T store(String name, Supplier<T> factory) {
        return (T) stores.computeIfAbsent(name, k -> factory.get());
    }

    public JsonObject catalogueObject(String name) {
        return catalogue.has(name) ? catalogue.getAsJsonObject(name) : new JsonObject();
    }

    public JsonArray catalogueArray(String name) {
        return catalogue.has(name) ? catalogue.getAsJsonArray(name) : new JsonArray();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
