// Part of the platform server stand-in (see PlatformServer): third-party sign-in, and the stand-in
// for TikTok's open API (which cannot be reached from here) that the SDK's TiktokApi calls.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /loginthird (signs in with a provider's user id, making the account on first use), /accountThird
 * (binds or unbinds a provider for the signed-in user), and TikTok's POST /v2/oauth/token/ and
 * GET /v2/user/info/. The TikTok stand-in's authorization code is base64url of
 * open_id + "\n" + display_name + "\n" + nonce; each code is taken once.
 */
public final class ThirdPartyEndpoints {

    private ThirdPartyEndpoints() {
    }

    /** Store of TikTok access tokens: token -> {open_id, display_name}. */
    static final String TIKTOK_TOKENS = "tiktokTokens";
    /** Store of TikTok codes already exchanged. */
    static final String TIKTOK_CODES = "tiktokCodes";

    /** Provider names as the SDK sends them ("TikTok", "facebook", "Facebook"...) are one key. */
    static String provider(String loginType) {
        return loginType.toLowerCase(Locale.ROOT);
    }

    public static void register(PlatformServer server) {
        server.register("/loginthird", (request, state) -> {
            String type = provider(request.require("login_type"));
            String openId = request.require("openid_login_type");
            synchronized (state) {
                ServerState.Account account = state.findThirdParty(type, openId);
                if (account == null) {
                    account = state.createAccount(null, state.randomHex(8));
                    account.user = type + account.uid;
                    String nick = request.opt("nickname");
                    account.nick = nick.isEmpty() ? account.user : nick;
                    account.thirdParty.put(type, openId);
                }
                return state.userReply(account, request);
            }
        });
        server.register("/accountThird", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String type = provider(request.require("login_type"));
            String openId = request.require("openid_login_type");
            synchronized (state) {
                if ("unbind".equals(request.opt("type"))) {
                    if (!openId.equals(account.thirdParty.get(type))) {
                        throw ApiError.refused("This " + type + " account is not bound to you");
                    }
                    account.thirdParty.remove(type);
                    return new Reply("Unbound", null);
                }
                ServerState.Account other = state.findThirdParty(type, openId);
                if (other != null && other != account) {
                    throw ApiError.refused("This " + type + " account is already bound to another account");
                }
                account.thirdParty.put(type, openId);
                return new Reply("Bound", null);
            }
        });

        server.raw("/v2/oauth/token/", (method, query, headers, form, state) -> {
            Map<String, String[]> tokens = state.store(TIKTOK_TOKENS, ConcurrentHashMap::new);
            Map<String, Boolean> used = state.store(TIKTOK_CODES, ConcurrentHashMap::new);
            JsonObject reply = new JsonObject();
            String code = form.getOrDefault("code", "");
            String[] parts;
            try {
                // TikTok issues opaque authorization codes from its own authorization page, but in
                // this stub the user's open id and display name are decoded from the code itself.
                parts = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8).split("\n", -1);
            } catch (IllegalArgumentException e) {
                parts = new String[0];
            }
            // Only POST, grant_type and client_key are checked here; TikTok's token endpoint also
            // requires client_secret, code and redirect_uri.
            if (!"POST".equals(method) || !"authorization_code".equals(form.get("grant_type"))
                    || form.getOrDefault("client_key", "").isEmpty()) {
                reply.addProperty("error", "invalid_request");
                reply.addProperty("error_description", "Expected a POST with grant_type authorization_code and client_key");
                return new RawHandler.Answer(400, reply);
            }
            if (parts.length != 3 || parts[0].isEmpty() || used.putIfAbsent(code, Boolean.TRUE) != null) {
                reply.addProperty("error", "invalid_grant");
                reply.addProperty("error_description", "Authorization code is invalid or already used");
                return new RawHandler.Answer(400, reply);
            }
            // Unlike TikTok's token reply, this one has no refresh_token or refresh_expires_in.
            String token = "act." + state.randomHex(16);
            tokens.put(token, new String[]{parts[0], parts[1]});
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("open_id", parts[0]);
            reply.addProperty("expires_in", 86400);
            reply.addProperty("scope", form.getOrDefault("scope", "user.info.basic"));
            return new RawHandler.Answer(200, reply);
        });
        server.raw("/v2/user/info/", (method, query, headers, form, state) -> {
            Map<String, String[]> tokens = state.store(TIKTOK_TOKENS, ConcurrentHashMap::new);
            String auth = headers.getOrDefault("authorization", "");
            String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            String[] user = tokens.get(token);
            JsonObject reply = new JsonObject();
            JsonObject error = new JsonObject();
            reply.add("error", error);
            if (user == null) {
                error.addProperty("code", "access_token_invalid");
                error.addProperty("message", "The access token is invalid or not found in the request.");
                return new RawHandler.Answer(401, reply);
            }
            JsonObject fields = new JsonObject();
            String wanted = query.getOrDefault("fields", "open_id,display_name");
            for (String f : wanted.split(",")) {
                switch (f.trim()) {
                    case "open_id":
                        fields.addProperty("open_id", user[0]);
                        break;
                    case "union_id":
                        // This stub returns the open id as union_id; on TikTok the union_id is a
                        // separate id shared across one developer's apps.
                        fields.addProperty("union_id", user[0]);
                        break;
                    case "display_name":
                        fields.addProperty("display_name", user[1]);
                        break;
                    case "avatar_url":
                        // The avatar URL is always empty here, not a TikTok image link.
                        fields.addProperty("avatar_url", "");
                        break;
                    default:
                        break;
                }
            }
            JsonObject data = new JsonObject();
            data.add("user", fields);
            reply.add("data", data);
            error.addProperty("code", "ok");
            error.addProperty("message", "");
            return new RawHandler.Answer(200, reply);
        });
    }
}
