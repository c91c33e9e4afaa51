// Part of the platform server stand-in (see PlatformServer): accounts and login.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * /login (account and password), /register, /tourist (quick login bound to the device), /token
 * (login with a saved token), /sms (sends a code by printing it), /mobile (phone and code login,
 * making the account on first use) and /resets (new password with a code). The login calls answer
 * the SDK's user object, with a fresh token.
 */
public final class AccountEndpoints {

    private AccountEndpoints() {
    }

    public static void register(PlatformServer server) {
        server.register("/login", (request, state) -> {
            ServerState.Account account = state.findAccount(request.require("user"));
            if (account == null || !account.pass.equals(request.require("pass"))) {
                throw ApiError.refused("Wrong account or password");
            }
            return state.userReply(account, request);
        });
        server.register("/register", (request, state) -> {
            String user = request.require("user");
            String pass = request.require("pass");
            if (!pass.equals(request.opt("verify"))) throw ApiError.refused("The passwords do not match");
            synchronized (state) {
                if (state.findAccount(user) != null) throw ApiError.refused("This account already exists");
                ServerState.Account account = state.createAccount(user, pass);
                ProfileEndpoints.messages(state, account);
                return state.userReply(account, request);
            }
        });
        server.register("/tourist", (request, state) -> {
            String device = request.deviceId();
            if (device.isEmpty()) throw ApiError.refused("Missing parameter: idfa");
            synchronized (state) {
                ServerState.Account account = state.findTourist(device);
                if (account == null) {
                    account = state.createAccount(null, state.randomHex(8));
                    account.user = "guest" + account.uid;
                    account.nick = account.user;
                    account.touristDevice = device;
                }
                return state.userReply(account, request);
            }
        });
        server.register("/token", (request, state) -> state.userReply(state.loggedIn(request), request));
        server.register("/sms", (request, state) -> {
            String phone = request.require("user");
            String type = request.require("type");
            switch (type) {
                case "login":
                    break;
                case "reset":
                    if (state.findAccount(phone) == null) throw ApiError.refused("No account uses this phone number");
                    break;
                case "bind":
                    state.loggedIn(request);
                    if (state.findAccount(phone) != null) throw ApiError.refused("This phone number is already bound");
                    break;
                default:
                    throw ApiError.refused("Unknown code type: " + type);
            }
            state.sendSms(request.opt("sms_area"), phone, type);
            JsonObject data = new JsonObject();
            JsonObject catalogueSms = state.catalogueObject("sms");
            data.addProperty("time", catalogueSms.has("wait") ? catalogueSms.get("wait").getAsInt() : 60);
            data.addProperty("type", type);
            return new Reply("The code has been sent", data);
        });
        server.register("/mobile", (request, state) -> {
            String phone = request.require("user");
            state.useSmsCode(phone, "login", request.require("code"));
            synchronized (state) {
                ServerState.Account account = state.findAccount(phone);
                if (account == null) {
                    account = state.createAccount(phone, state.randomHex(8));
                    account.mobile = phone;
                }
                return state.userReply(account, request);
            }
        });
        server.register("/resets", (request, state) -> {
            String phone = request.require("user");
            String pass = request.require("pass");
            state.useSmsCode(phone, "reset", request.require("code"));
            ServerState.Account account = state.findAccount(phone);
            if (account == null) throw ApiError.refused("No account uses this phone number");
            account.pass = pass;
            return new Reply("The password has been reset", null);
        });
    }
}
