// Part of the platform server stand-in (see PlatformServer): the user centre's gift bag.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /package (the catalogue's gifts and the user's vip/yz), /packageGameBanner (the catalogue's
 * banners) and /gift (hands the user one code of a gift: each user gets a gift once, each code
 * goes to one user only, and the catalogue's codes run out).
 */
public final class GiftEndpoints {

    private GiftEndpoints() {
    }

    /** Store of handed-out codes: gift id -> (uid -> code). */
    static final String CLAIMED = "giftCodes";

    public static void register(PlatformServer server) {
        server.register("/package", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            JsonArray gifts = new JsonArray();
            for (JsonElement e : state.catalogueArray("gifts")) {
                JsonObject gift = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String k : new String[]{"id", "name", "icon", "info"}) item.add(k, gift.get(k));
                gifts.add(item);
            }
            JsonObject user = new JsonObject();
            user.addProperty("vip", account.vip);
            user.addProperty("yz", account.yz);
            user.addProperty("yztime", "");
            JsonObject data = new JsonObject();
            data.add("gift", gifts);
            data.add("user", user);
            return data;
        });
        server.register("/packageGameBanner", (request, state) -> {
            state.loggedIn(request);
            JsonObject data = new JsonObject();
            data.add("list", state.catalogueArray("giftBanners"));
            return data;
        });
        server.register("/gift", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String id = request.require("id");
            JsonObject gift = null;
            for (JsonElement e : state.catalogueArray("gifts")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) gift = e.getAsJsonObject();
            }
            if (gift == null) throw ApiError.refused("This gift does not exist");
            Map<String, Map<String, String>> claimed = state.store(CLAIMED, ConcurrentHashMap::new);
            String code;
            synchronized (claimed) {
                Map<String, String> byUser = claimed.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
                if (byUser.containsKey(account.uid)) {
                    throw ApiError.refused("You have already claimed this gift: " + byUser.get(account.uid));
                }
                List<String> free = new ArrayList<>();
                for (JsonElement c : gift.getAsJsonArray("codes")) free.add(c.getAsString());
                free.removeAll(byUser.values());
                if (free.isEmpty()) throw ApiError.refused("All codes of this gift have been claimed");
                code = free.get(0);
                byUser.put(account.uid, code);
            }
            ProfileEndpoints.addMessage(state, account, "Gift claimed",
                    "You claimed " + gift.get("name").getAsString() + ": code " + code);
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            data.addProperty("explain", gift.get("explain").getAsString());
            data.addProperty("content", gift.get("info").getAsString());
            return new Reply("Gift claimed", data);
        });
    }
}
