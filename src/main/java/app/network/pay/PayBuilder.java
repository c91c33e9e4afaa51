/*
 * Collects the fields of a payment through a fluent builder and opens the paying screen with them.
 * Each setter stores one value and returns this, so calls chain. toPayOrder copies every field
 * into a PayOrder, which validate checks and startPaying passes to PayingActivity. uid and token
 * are read from AccountUtils when the builder is created, not when it is used.
 */
package app.network.pay;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.example.qiwan.sdk.main.paying.PayingActivity;

import app.account.AccountUtils;
import order.PayOrder;

public class PayBuilder {
    /**
     * Text fields start empty, and validate treats empty as missing.
     */
    public String payId = "";
    public String order = "";
    public String payType = "";
    public String money = "";
    public String level = "";
    public String roleName = "";
    public String roleId = "";
    public String info = "";
    public String server = "";

    /**
     * Changed only through ext.
     */
    public String currency = "$";

    /**
     * Captured at construction: a builder made before login keeps empty uid and token unless uId
     * and token are called.
     */
    public String uid = AccountUtils.getUid();
    public String token = AccountUtils.getToken();

    /**
     * When true, validate skips every check.
     */
    public boolean onlyHistory = false;


    /**
     * Despite its name, this sets only the currency.
     */
    public PayBuilder ext(String currency) {
        this.currency = currency;
        return this;
    }

    public PayBuilder info(String info) {
        this.info = info;
        return this;
    }

    public PayBuilder level(String level) {
        this.level = level;
        return this;
    }

    public PayBuilder money(String money) {
        this.money = money;
        return this;
    }

    public PayBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.onlyHistory = onlyQueryHistory;
        return this;
    }

    public PayBuilder order(String order) {
        this.order = order;
        return this;
    }

    /**
     * The value is stored as payId.
     */
    public PayBuilder payId(String userId) {
        this.payId = userId;
        return this;
    }

    public PayBuilder payType(String payType) {
        this.payType = payType;
        return this;
    }

    public PayBuilder roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public PayBuilder roleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public PayBuilder server(String server) {
        this.server = server;
        return this;
    }

    public String startPaying(Activity activity) {
        // When logged out, login is started, keeping the game's login callback. An empty string is
        // returned, just as on success.
        if (SevenPlaySDK.userEvent().isLogOut()) {
            SevenPlaySDK.userEvent().onLogin(activity, SevenPlaySDK.userEvent().getLoginCallback());
            return "";
        }
        String validationStr = validate();

        // A non-empty result names a missing field: the user sees a toast and the caller gets the
        // message.
        if (validationStr.length() > 0)  {
            ToastUtil.showToast(activity, SevenPlaySDK.getContext().getString(R.string.the_oder_info_not_in_all));
            return validationStr;
        }

        // Reached only after validation passed; the empty string returned below means the order
        // was passed to PayingActivity.entry.
        PayingActivity.entry(activity, toPayOrder());


        return "";
    }

    public PayBuilder token(String token) {
        this.token = token;
        return this;
    }

    public PayBuilder uId(String uid) {
        this.uid = uid;
        return this;
    }


    public final PayOrder toPayOrder() {
        // All arguments but the last are Strings, so the order must match PayOrder's constructor
        // by position; swapped fields would still compile.
        return new PayOrder(payId, order, payType, money, level, roleName, roleId, info, currency, server, uid, token, onlyHistory);
    }

    public final String validate() {
        PayOrder payOrder = toPayOrder();

        if (payOrder.isOnlyQueryHistory()) {
            return "";
        }
        String tagName = "";
        // Each later check overwrites tagName, so the result names the last missing field in this
        // order; with Order and Server both empty it is "what is the Server". payType, currency,
        // uid and token are not checked.
        if (payOrder.getPayId().isEmpty()) {tagName = "what is the PayId";}
        if (payOrder.getOrder().isEmpty()) {tagName = "what is the Order";}
        if (payOrder.getMoney().isEmpty()) {tagName = "what is the Money";}
        if (payOrder.getLevel().isEmpty()) {tagName = "what is the Level";}
        if (payOrder.getRoleName().isEmpty()) {tagName = "what is the RoleName";}
        if (payOrder.getRoleId().isEmpty()) {tagName = "what is the RoleId";}
        if (payOrder.getInfo().isEmpty()) {tagName = "what is the Info";}
        if (payOrder.getServer().isEmpty()) {tagName = "what is the Server";}
        // Logged even when every field is present and tagName is empty.
        LogUtils.d(tagName);
        return tagName;
    }


}
