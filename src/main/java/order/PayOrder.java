package order;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The order the game hands to the payment screen (built by PayBuilder.toPayOrder). It travels in
 * the PayingActivity intent, so it is Serializable. payType holds the pay method the player picks
 * on the payment panel; it decides how PayHelper pays.
 */
public class PayOrder implements Serializable {

    private final String payId;
    private final String order;
    private String payType;
    private final String money;
    private final String level;
    private final String roleName;
    private final String roleId;
    private final String info;
    private final String currency;
    private final String server;
    private final String uid;
    private final String token;
    private final boolean onlyHistory;

    public PayOrder(String payId, String order, String payType, String money, String level, String roleName,
                    String roleId, String info, String currency, String server, String uid, String token,
                    boolean onlyHistory) {
        this.payId = payId;
        this.order = order;
        this.payType = payType;
        this.money = money;
        this.level = level;
        this.roleName = roleName;
        this.roleId = roleId;
        this.info = info;
        this.currency = currency;
        this.server = server;
        this.uid = uid;
        this.token = token;
        this.onlyHistory = onlyHistory;
    }

    public String getPayId() {
        return payId;
    }

    public String getOrder() {
        return order;
    }

    /**
     * The game's order number, shown on the payment panel and reported after payment.
     */
    public String getOrderId() {
        return order;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public String getPrice() {
        return money;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getInfo() {
        return info;
    }

    public String getExtra() {
        return info;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServer() {
        return server;
    }

    public boolean isOnlyQueryHistory() {
        return onlyHistory;
    }

    /**
     * The request parameters of /pay and of the /conversion page: every order field under its
     * builder name.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("payId", payId);
        params.put("order", order);
        params.put("payType", payType);
        params.put("money", money);
        params.put("level", level);
        params.put("roleName", roleName);
        params.put("roleId", roleId);
        params.put("info", info);
        params.put("currency", currency);
        params.put("server", server);
        params.put("uid", uid);
        params.put("token", token);
        return params;
    }
}
