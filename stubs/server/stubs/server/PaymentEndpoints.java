// Part of the platform server stand-in (see PlatformServer): payment. Billing cannot be reached
// from here, so every order stays unpaid.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /payments (the pay methods of the catalogue's "payments" list) and /pay (records the order and
 * tells the SDK how to pay it: the method's "mode"). Mode "webview" and "browser" get the
 * stand-in's payment page, whose "Pay" button leads to pay_fail.html; mode "heepay" gets the
 * plugin's token, agent and order; "alipay", "miniprogram" and "zfypay" get what their clients are
 * started with. The pages (the payment page, pay_fail.html and the /conversion
 * page of the "custom" method) come from the catalogue's "pages".
 */
public final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    /** Orders by order number; each one as the SDK sent it, with its "state" (always "unpaid"). */
    public static final String ORDERS = "orders";

    /** The page that webview and browser payments open. */
    public static final String PAY_PAGE = "/pay_page.html";

    public static void register(PlatformServer server) {
        server.register("/payments", (request, state) -> {
            state.loggedIn(request);
            request.require("money");
            JsonArray list = new JsonArray();
            for (JsonElement method : state.catalogueArray("payments")) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "icon", "title"}) {
                    item.add(key, method.getAsJsonObject().get(key));
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.register("/pay", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String payType = request.require("payType");
            JsonObject method = null;
            for (JsonElement m : state.catalogueArray("payments")) {
                if (payType.equals(m.getAsJsonObject().get("id").getAsString())) method = m.getAsJsonObject();
            }
            if (method == null) throw ApiError.refused("Unknown pay method: " + payType);
            String orderNo = request.require("order");
            Map<String, String> order = new LinkedHashMap<>(request.params);
            order.put("uid", account.uid);
            order.put("state", "unpaid");
            Map<String, Map<String, String>> orders = state.store(ORDERS, ConcurrentHashMap::new);
            orders.put(orderNo, order);
            System.out.println("[server stand-in] order " + orderNo + " of uid " + account.uid + ": "
                    + request.opt("money") + " " + request.opt("currency") + " by " + payType + " (stays unpaid)");

            String mode = method.get("mode").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("mode", mode);
            switch (mode) {
                case "webview":
                case "browser":
                    data.addProperty("url", server.baseUrl() + PAY_PAGE.substring(1) + "?order=" + encode(orderNo));
                    data.addProperty("referer", server.baseUrl());
                    break;
                case "heepay":
                    data.addProperty("tokenId", state.randomHex(8));
                    data.addProperty("agentId", state.gameId);
                    data.addProperty("order", orderNo);
                    break;
                case "alipay": // the Alipay client's order string, signed by the platform
                    String content = "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + request.opt("money")
                            + "\",\"subject\":\"" + request.opt("info") + "\"}";
                    String unsigned = "app_id=" + state.gameId + "&biz_content=" + encode(content) + "&method=alipay.trade.app.pay";
                    data.addProperty("orderInfo", unsigned + "&sign=" + SdkCrypto.md5(unsigned + state.gameKey));
                    break;
                case "miniprogram": // the WeChat mini program that takes the order
                    data.addProperty("appId", "wx" + SdkCrypto.md5(state.gameId).substring(0, 16));
                    data.addProperty("userName", "gh_" + SdkCrypto.md5(state.gameKey).substring(0, 12));
                    data.addProperty("path", "pages/pay/index?order=" + encode(orderNo));
                    data.addProperty("miniprogramType", 0);
                    break;
                case "zfypay": // the zfypay client's order: its info and the platform's signature of it
                    JsonObject info = new JsonObject();
                    info.addProperty("appid", state.gameId);
                    info.addProperty("clientIp", "127.0.0.1");
                    info.addProperty("subject", request.opt("info"));
                    info.addProperty("amount", Math.round(Double.parseDouble(request.require("money")) * 100));
                    info.addProperty("body", request.opt("info"));
                    info.addProperty("notifyUrl", server.baseUrl() + "notify/zfypay");
                    info.addProperty("appinfo", request.opt("roleName") + "@" + request.opt("server"));
                    info.addProperty("payChannelId", payType);
                    info.addProperty("version", "1.0");
                    data.addProperty("order", orderNo);
                    data.addProperty("info", info.toString());
                    data.addProperty("signature", SdkCrypto.md5(info + state.gameKey));
                    break;
                default:
                    throw ApiError.refused("Pay method " + payType + " cannot be paid here");
            }
            return data;
        });
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
