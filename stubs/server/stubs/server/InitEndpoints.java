// Part of the platform server stand-in (see PlatformServer): the calls of SDK init.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /api (where the API lives and how to reach support), /config (the game's SDK settings),
 * /menuRed (unread marks of the user centre's pages) and /error (crash report upload).
 */
public final class InitEndpoints {

    private InitEndpoints() {
    }

    /** Store of unread marks: uid -> (page id -> count); other features add to it. */
    public static final String UNREAD = "unread";

    public static void register(PlatformServer server) {
        server.register("/api", (request, state) -> {
            JsonObject contacts = state.catalogueObject("contacts");
            JsonObject api = new JsonObject();
            api.addProperty("time", System.currentTimeMillis() / 1000);
            api.addProperty("url", server.baseUrl().substring(0, server.baseUrl().length() - 1));
            for (String key : new String[]{"email", "protocol", "WeChat", "line"}) {
                if (contacts.has(key)) api.add(key, contacts.get(key));
            }
            return api;
        });
        server.register("/config", (request, state) -> state.catalogueObject("config"));
        server.register("/menuRed", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            Map<String, Map<String, Integer>> unread = state.store(UNREAD, ConcurrentHashMap::new);
            Map<String, Integer> mine = unread.getOrDefault(account.uid, Collections.emptyMap());
            JsonObject marks = new JsonObject();
            for (JsonElement menu : state.catalogueObject("config").getAsJsonArray("menu")) {
                String pageId = menu.getAsJsonObject().get("pageId").getAsString();
                marks.addProperty(pageId, String.valueOf(mine.getOrDefault(pageId, 0)));
            }
            return marks;
        });
        server.register("/error", (request, state) -> {
            String report = request.require("error");
            synchronized (state.crashReports) {
                state.crashReports.add(report);
            }
            System.out.println("[server stand-in] crash report from device " + request.opt("device")
                    + ":\n" + report);
            return new Reply("Report received", null);
        });
    }
}
