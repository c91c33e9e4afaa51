// Part of the platform server stand-in (see PlatformServer): the user centre's profile tab.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /userMainCenter (the profile header and rows), /systemMessageList (the user's system messages,
 * paged; a welcome message is the first), /editPwdInfo, /editAccount (new nick, confirmed with the
 * password), /editPwd (sets or changes the password; a set password needs the old one), /accountList
 * (the providers and phone with the user's bindings) and /bind (binds a phone with its SMS code).
 */
public final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    /** Page id of the profile tab in the /config menu and /menuRed. */
    static final String PROFILE_PAGE = "4";
    static final int PAGE_SIZE = 10;
    /** Store of system messages: uid -> messages, newest first. */
    static final String MESSAGES = "sysMessages";
    /** Store of unread message counts: uid -> count. */
    static final String MESSAGES_UNREAD = "sysMessagesUnread";
    /** Store of the uids whose password the user chose (tourist and phone accounts start without). */
    static final String PASSWORD_SET = "passwordSet";

    public static void register(PlatformServer server) {
        server.register("/userMainCenter", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            messages(state, account);
            JsonObject profile = state.catalogueObject("profile");
            JsonObject data = new JsonObject();
            data.addProperty("userAvatarImages", profile.get("avatar").getAsString());
            data.addProperty("systemMessageImages", profile.get("messageIcon").getAsString());
            data.addProperty("backgroundImages", profile.get("background").getAsString());
            data.addProperty("messageNum", unread(state).getOrDefault(account.uid, 0));
            data.addProperty("nick", account.nick);
            data.addProperty("currency", profile.get("currency").getAsString());
            data.addProperty("money", "0");
            data.addProperty("uid", account.uid);
            JsonArray rows = new JsonArray();
            for (JsonElement e : profile.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                String description;
                switch (row.get("id").getAsString()) {
                    case "1":
                        description = account.nick;
                        break;
                    case "2":
                        description = hasPassword(state, account) ? "Set" : "Not set";
                        break;
                    case "3":
                        description = (account.thirdParty.size() + (account.mobile != null ? 1 : 0)) + " bound";
                        break;
                    default:
                        description = "";
                }
                row.addProperty("description", description);
                rows.add(row);
            }
            data.add("list", rows);
            return data;
        });
        server.register("/systemMessageList", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            List<JsonObject> all = messages(state, account);
            int page = request.page();
            JsonArray list = new JsonArray();
            synchronized (all) {
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) list.add(all.get(i));
            }
            setUnread(state, account, 0);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.register("/editPwdInfo", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            JsonObject info = new JsonObject();
            info.addProperty("nick", account.nick);
            info.addProperty("issetPwd", hasPassword(state, account) ? "1" : "0");
            JsonObject data = new JsonObject();
            data.add("info", info);
            return data;
        });
        server.register("/editAccount", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String nick = request.require("nick");
            if (!hasPassword(state, account)) throw ApiError.refused("Please set a password first");
            if (!account.pass.equals(request.require("pwd"))) throw ApiError.refused("Wrong password");
            account.nick = nick;
            addMessage(state, account, "Account updated", "Your nickname is now " + nick + ".");
            return new Reply("Account updated", null);
        });
        server.register("/editPwd", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String newPass = request.require("new_pass");
            if (hasPassword(state, account) && !account.pass.equals(request.opt("old_pass"))) {
                throw ApiError.refused("The current password is wrong");
            }
            if (!newPass.equals(request.opt("q_pass"))) throw ApiError.refused("The new passwords do not match");
            account.pass = newPass;
            passwordSet(state).add(account.uid);
            addMessage(state, account, "Password changed", "Your password was changed. Please log in with the new one.");
            return new Reply("Password changed", null);
        });
        // the icon of a binding row: grey while not bound, green once bound (the catalogue names them)
        server.file("/icons/bind_off.png", icon(0xFFB0B8C4));
        server.file("/icons/bind_on.png", icon(0xFF3BA55C));
        server.register("/accountList", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            JsonArray list = new JsonArray();
            for (JsonElement e : state.catalogueArray("accountBinding")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                boolean bound = "4".equals(item.get("id").getAsString())
                        ? account.mobile != null
                        : account.thirdParty.containsKey(ThirdPartyEndpoints.provider(item.get("name").getAsString()));
                item.addProperty("islogin", bound ? "1" : "0");
                for (String icon : new String[]{"noLogin", "logined"}) {
                    item.addProperty(icon, server.baseUrl() + item.get(icon).getAsString().substring(1));
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("questionList", state.catalogueArray("bindingQuestions"));
            return data;
        });
        server.register("/bind", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String phone = request.require("user");
            state.useSmsCode(phone, "bind", request.require("code"));
            synchronized (state) {
                ServerState.Account other = state.findAccount(phone);
                if (other != null && other != account) throw ApiError.refused("This phone number is already bound");
                account.mobile = phone;
            }
            addMessage(state, account, "Phone bound", "Your account is now bound to " + phone + ".");
            return new Reply("Bound", null);
        });
    }

    /** Whether the user has a password of their own: tourist and phone accounts start without. */
    static boolean hasPassword(ServerState state, ServerState.Account account) {
        boolean madeWithout = account.touristDevice != null || (account.mobile != null && account.mobile.equals(account.user));
        return !madeWithout || passwordSet(state).contains(account.uid);
    }

    private static Set<String> passwordSet(ServerState state) {
        return state.store(PASSWORD_SET, ConcurrentHashMap::newKeySet);
    }

    private static Map<String, Integer> unread(ServerState state) {
        return state.store(MESSAGES_UNREAD, ConcurrentHashMap::new);
    }

    /** The user's messages; the first access leaves the welcome message. */
    static List<JsonObject> messages(ServerState state, ServerState.Account account) {
        Map<String, List<JsonObject>> all = state.store(MESSAGES, ConcurrentHashMap::new);
        boolean[] fresh = {false};
        List<JsonObject> mine = all.computeIfAbsent(account.uid, k -> {
            fresh[0] = true;
            return Collections.synchronizedList(new ArrayList<>());
        });
        if (fresh[0]) {
            addMessage(state, account, "Welcome", "Welcome, " + account.nick + "! Your account " + account.user + " is ready.");
        }
        return mine;
    }

    /** Adds a system message for the user, unread, and marks the profile tab. */
    static void addMessage(ServerState state, ServerState.Account account, String title, String content) {
        List<JsonObject> mine = messages(state, account);
        JsonObject message = new JsonObject();
        message.addProperty("avatarImages", state.catalogueObject("profile").get("messageIcon").getAsString());
        message.addProperty("title", title);
        message.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        message.addProperty("content", content);
        mine.add(0, message);
        setUnread(state, account, unread(state).getOrDefault(account.uid, 0) + 1);
    }

    private static void setUnread(ServerState state, ServerState.Account account, int count) {
        unread(state).put(account.uid, count);
        Map<String, Map<String, Integer>> marks = state.store(InitEndpoints.UNREAD, ConcurrentHashMap::new);
        marks.computeIfAbsent(account.uid, k -> new ConcurrentHashMap<>()).put(PROFILE_PAGE, count);
    }

    /** A small square PNG of one colour. */
    private static byte[] icon(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, argb);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
