// Part of the platform server stand-in (see PlatformServer): the user centre's store exchange
// (transfer top-ups checked by hand).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /payMain (the transfer accounts and amounts of the catalogue's "charge"), /payRate (an amount in
 * an account's currency converted to USD with the catalogue's rates), /payAddNew (records a
 * transfer with its proof images: it stays under review, nothing is ever paid), /transferPayList
 * (the user's transfers, newest first, paged). The proof images come from /imagesUpload
 * (ServiceEndpoints).
 */
public final class ChargeEndpoints {

    private ChargeEndpoints() {
    }

    static final int PAGE_SIZE = 10;
    /** Store of transfers: uid -> records, newest first. */
    static final String TRANSFERS = "transfers";

    public static void register(PlatformServer server) {
        server.register("/payMain", (request, state) -> {
            state.loggedIn(request);
            JsonObject charge = state.catalogueObject("charge");
            JsonObject info = new JsonObject();
            info.add("payDescriptionTitle", charge.get("payDescriptionTitle"));
            info.add("payDescription", charge.get("payDescription"));
            JsonArray types = charge.getAsJsonArray("accountTypeList");
            int selected = 0;
            for (int i = 0; i < types.size(); i++) {
                if ("1".equals(types.get(i).getAsJsonObject().get("isDefault").getAsString())) selected = i;
            }
            info.addProperty("accountTypeListIndexOfSelected", selected);
            info.add("accountTypeList", types);
            JsonObject data = new JsonObject();
            data.add("info", info);
            return data;
        });
        server.register("/payRate", (request, state) -> {
            state.loggedIn(request);
            double money = amount(request.require("money"));
            double rate = rate(state, request.require("currency"));
            JsonObject info = new JsonObject();
            info.addProperty("usdMoney", String.format(Locale.US, "%.2f", money * rate));
            info.addProperty("currencyUsd", "USD");
            JsonObject data = new JsonObject();
            data.add("info", info);
            return data;
        });
        server.register("/payAddNew", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            JsonObject type = accountType(state, request.require("transfer_id"));
            String currency = type.get("currency").getAsString();
            String payId = request.opt("pay_id");
            double money = 0;
            double usd = 0;
            if (!payId.isEmpty()) {
                for (String entry : payId.split(",")) {
                    String[] idCount = entry.split(":");
                    JsonObject item = moneyItem(type, idCount[0]);
                    int count = idCount.length > 1 ? Integer.parseInt(idCount[1].trim()) : 1;
                    if (count < 1) throw ApiError.refused("Please choose an amount");
                    money += Double.parseDouble(item.get("money").getAsString()) * count;
                    usd += Double.parseDouble(item.get("usdMoney").getAsString()) * count;
                }
            } else if (!request.opt("money").isEmpty()) {
                money = amount(request.opt("money"));
                usd = money * rate(state, currency);
            } else {
                throw ApiError.refused("Please choose an amount");
            }
            String pic = request.opt("pic");
            if (pic.isEmpty()) throw ApiError.refused("Please add a picture of the transfer");
            Date now = new Date();
            JsonObject record = new JsonObject();
            record.addProperty("orders_num", "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + account.uid + state.randomHex(2));
            record.addProperty("coinMoney", String.format(Locale.US, "%.2f", money) + currency);
            record.addProperty("coinMoneyUsd", String.format(Locale.US, "%.2f", usd) + "USD");
            record.addProperty("state", "1");
            record.addProperty("stateName", "Under review");
            record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
            record.addProperty("pic", pic);
            transfers(state, account).add(0, record);
            return new Reply("Submitted, the transfer will be checked", null);
        });
        server.register("/transferPayList", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            List<JsonObject> mine = transfers(state, account);
            int page = request.page();
            JsonArray list = new JsonArray();
            synchronized (mine) {
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
                    JsonObject row = mine.get(i).deepCopy();
                    row.remove("pic");
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("submitName", state.catalogueObject("charge").get("submitName").getAsString());
            return data;
        });
    }

    static List<JsonObject> transfers(ServerState state, ServerState.Account account) {
        Map<String, List<JsonObject>> all = state.store(TRANSFERS, ConcurrentHashMap::new);
        return all.computeIfAbsent(account.uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static double amount(String text) {
        double money;
        try {
            money = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.refused("Please enter a valid amount");
        }
        if (!(money > 0)) throw ApiError.refused("Please enter a valid amount");
        return money;
    }

    private static double rate(ServerState state, String currency) {
        JsonObject rates = state.catalogueObject("charge").getAsJsonObject("rates");
        if (!rates.has(currency)) throw ApiError.refused("Unknown currency: " + currency);
        return rates.get(currency).getAsDouble();
    }

    private static JsonObject accountType(ServerState state, String transferId) {
        for (JsonElement e : state.catalogueObject("charge").getAsJsonArray("accountTypeList")) {
            if (transferId.equals(e.getAsJsonObject().get("transfer_id").getAsString())) return e.getAsJsonObject();
        }
        throw ApiError.refused("Unknown transfer account");
    }

    private static JsonObject moneyItem(JsonObject type, String payId) {
        for (JsonElement e : type.getAsJsonArray("moneyList")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("pay_id") && payId.trim().equals(item.get("pay_id").getAsString())) return item;
        }
        throw ApiError.refused("Unknown amount: " + payId);
    }
}
