/*
 * Drives a payment through one shared instance. startPay stores the order and then either opens
 * the custom web page or posts the order to /pay. The JSON reply is kept, and dispatchPay uses its
 * mode to choose between a third-party activity, an in-app web view and the system browser.
 * Activities started in the app go through one result launcher, and its result becomes onResult or
 * onVanish on the registered listener. payOrder, payData and the launcher are shared state that
 * reset clears, while submitPayment separately posts an amount to /payments.
 */
package com.example.qiwan.sdk.chanel.paying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity;
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.RetrofitRequest;
import pay.bean.PayBeanList;
import app.callback.PlayResultListener;
import app.callback.PlayResultSource;
import app.network.ErrorListener;
import app.network.FailureListener;
import app.network.SuccessListener;
import order.PayOrder;
import network.bean.RequestType;
import upload.UploadManager;

/**
 * 支付业务帮助类
 */
public class PayHelper implements PlayResultSource<PayBeanList> {
    public final String payIngContactKey = "PayIngContactIntent";
    /**
     * Created the first time it is needed by registerLauncher and reused for every later launch.
     * reset unregisters it, because a launcher registered directly on the registry is not tied to
     * any lifecycle.
     */
    public ActivityResultLauncher<Intent> payLauncher = null;
    public PlayResultListener playResultListener = null;
    public PayOrder payOrder =null;
    public JSONObject payData= null;

    public PayHelper() {

    }

    /**
     * The holder class is loaded only when getInstance first runs, so the single instance is
     * created lazily without locking.
     */
    public static final class InstanceHolder {
        public static final PayHelper instance = new PayHelper();

        public static PayHelper getInstance() {
            return instance;
        }
    }

    public static PayHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 开始调用支付接口渠道返回支付数据
     */
    //支付调用
    public final void requestPay(final Context context) {
        // payOrder must already be set; startPay does this before calling here.
        RetrofitRequest.newBuilder(new RequestType<>(String.class))
                .setUrl("/pay")
                .addParams(payOrder.getParams())
                .setCallback(s -> {
                    // A null body is silently ignored. A body that is not valid JSON makes the
                    // listener report failure with the data exception message.
                    if (s != null) {
                        try {
                            payData = new JSONObject(s);
                            dispatchPay(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PlayResultListener playResultListener = getPlayResultListener();
                            if (playResultListener != null)
                                playResultListener.onResult(false, context.getString(R.string.data_exception));
                        }
                    }
                })
                .setErrorListener((i, s) -> showPayError(context, i, s))
                .setFailureListener(new FailureListener() {
                    @Override
                    public void onFailure() {
                        // A network failure hides the dialog and shows a toast, and no result is
                        // sent.
                        final PlayResultListener playResultListener = getPlayResultListener();
                        if (playResultListener != null)
                            playResultListener.onShowDialog(false);
                        ToastUtil.showToastLimited(context, context.getString(R.string.str_network_connection_exception));
                    }
                }).build().post();
    }

    /**
     * After this, the next launch registers a fresh launcher, and dispatchPay does nothing until a
     * new reply is parsed.
     */
    public void reset() {
        payOrder = null;
        payData=null;
        if (payLauncher != null) {
            payLauncher.unregister();
            payLauncher = null;
        }
    }

    @Override
    public void setPlayResultListener(PlayResultListener playResultListener) {
        this.playResultListener = playResultListener;
    }

    public PlayResultListener getPlayResultListener() {
        return playResultListener;
    }

    public void submitPayment(PayOrder payOrder, final SuccessListener<PayBeanList> successCallback, final ErrorListener errorListener) {
        // Without an order, nothing is sent and neither callback fires.
        if (payOrder == null) return;
        RetrofitRequest.newBuilder(new RequestType(PayBeanList.class, false))
                .setUrl("/payments")
                .addParam("money", payOrder.getMoney())
                .setSuccessListener(successCallback)
                .setErrorListener(errorListener)
                .setFailureListener(() -> {
                    // A network failure reaches the caller through the error listener, with code
                    // 100 and the connection message.
                    if (errorListener != null)
                        errorListener.onError(100, SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception));
                }).build().post();
    }

    /**
     * 注册支付请求启动器
     */
    public final void registerLauncher(Context context) {
        // The context must be an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        // The launcher is registered once under a fixed key. Later calls, even from another
        // activity, keep using the first launcher until reset.
        if (payLauncher == null) {
            payLauncher = activity.getActivityResultRegistry()
                    .register("PayingViewHolderPayHelper", new PayIngContact(), result -> {
                        handlePayResult(context, result);
                    });
        }
    }

    //发起支付
    public void startPay(Context context, PayOrder payOrder) {
        if (payOrder == null)
            return;
        this.payOrder=payOrder;
        if ("gopay".equals(payOrder.getPayType())) {
            // gopay 不在此处处理
        } else {
            // The custom type builds its own page URL, while every other type first asks the
            // server for pay data.
            if ("custom".equals(payOrder.getPayType())) {
                launchCustom(context);
            } else {
                requestPay(context);
            }
        }
    }

    /**
     * 调用第三方支付
     */
    public final void launchAndroidPaying(Context context, String dataJson) {
        // payOrder must be set, because its pay type goes into the map. The third-party activity
        // receives payType and dataJson together as one JSON string.
        registerLauncher(context);
        Map<String, String> map = new HashMap<>();
        map.put("payType", payOrder.getPayType());
        map.put("dataJson", dataJson);
        payLauncher.launch(ByAndroidPayingActivity.createIntent(context, GsonUtils.toJson(map)));
    }

    /**
     * 由于支付接口有客户端第三方渠道调用也有H5调用
     */
    //判断渠道
    public final boolean isThirdPartyMode(String payType) {
        // The match is exact and case-sensitive, and a null payType matches none of the entries.
        String[] strings = {"zfypay", "alipay", "miniprogram", "heepay",};
        for (String str : strings) {
            if (str.equals(payType)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 分发启动那种支付方式
     */
    public final void dispatchPay(final Context context) {

        // Nothing happens until requestPay has parsed a reply into payData.
        if (payData == null) {
            return;
        }
        // The yxpay type has no client step: the order is reported to UploadManager and success is
        // announced at once.
        if ("yxpay".equals(payOrder.getPayType())) {
            UploadManager.getInstance().report(payOrder.getOrderId(), payOrder.getMoney(), payOrder.getPayType(), payOrder.getExtra());
            PlayResultListener payResultListener = getPlayResultListener();
            if (payResultListener != null)
                payResultListener.onResult(true, SevenPlaySDK.getContext().getString(R.string.str_pay_success_hint));
            return;
        }

        //启动支付的必然两个条件。mode：启动方式  url：链接
        final String mode = payData.optString("mode", "");
        final String url = payData.optString("url", "");
        String referer = payData.optString("referer", "");

        // The checks run in order: a third-party mode first, then webview, then browser. Any other
        // mode, including the empty default, launches nothing and sends no result.
        if (isThirdPartyMode(mode)) {
            launchAndroidPaying(context, payData.toString());
        } else if ("webview".equals(mode)) {
            registerLauncher(context);
            payLauncher.launch(PayWebViewActivity.createIntent(context, referer, payOrder.getPayType(), url, false));
        } else if ("browser".equals(mode)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity checks that some installed app can open the URL; if none can, a
            // toast is shown instead of starting the activity.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showToastLimited(SevenPlaySDK.getContext(), SevenPlaySDK.getContext().getString(R.string.str_url_error_and_retry_hint));
            }
        }
    }

    private void showPayError(Context context, int code, String hint) {

        // This path hides the dialog and shows the server's hint, but sends no result to the
        // listener.
        PlayResultListener playResultListener = getPlayResultListener();
        if (playResultListener != null)
            playResultListener.onShowDialog(false);
        ToastUtil.showToastLimited(context, hint);

    }

    public final void launchCustom(Context context) {
        registerLauncher(context);

        if (payLauncher == null) {
            return;
        }
        // The signed conversion parameters are appended as the query, joined as key=value pairs.
        String url = SevenPlaySDK.getConfigurator().resolveApiUrl("/conversion?")
                + toQuery(RetrofitRequest.newBuilder(new RequestType<>(String.class)).setUrl("/conversion.html").addParams(payOrder.getParams())
                .build().getParams());
        // The page opens in PayWebViewActivity with an empty referer and type custom, and its
        // result comes back through handlePayResult.
        payLauncher.launch(PayWebViewActivity.createIntent(context, "", "custom", url, false));
    }

    /**
     * Entries are joined as key=value with & between them, both parts encoded, in the map's
     * iteration order. For example, {a=1, b=x y} gives a=1&b=x%20y.
     */
    private static String toQuery(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    /**
     * 根据自定义渠道回调启起Activity的结果，分发处理
     */
    private void handlePayResult(Context context, Intent result) {
        // When PAY_WEB_VIEW_BACK is true, the listener gets onVanish and PayWebViewResult is
        // ignored. Otherwise that boolean picks the success or failure hint, and a missing extra
        // counts as false.
        boolean payResult = result.getBooleanExtra("PayWebViewResult", false);
        boolean payWebViewBack = result.getBooleanExtra("PAY_WEB_VIEW_BACK", false);
        PlayResultListener playResultListener = getPlayResultListener();
        if (payWebViewBack) {
            if (playResultListener != null)
                playResultListener.onVanish();
        } else {
            String hint = payResult ? context.getString(R.string.str_pay_success_hint) : context.getString(R.string.str_pay_fail_hint);
            if (playResultListener != null)
                playResultListener.onResult(payResult, hint);
        }
    }

    public boolean shouldInterceptBack() {

        return false;
    }

    public void onActivityChanged(Activity activity, boolean on) {

    }

    public void onActivityAttached(Activity activity) {

    }

    public void onPayStatus(int resultCode) {

    }

    /**
     * 将返回码写入结果 Intent
     */
    public static class PayIngContact extends ActivityResultContract<Intent, Intent> {
        @Override
        public Intent parseResult(int resultCode, Intent intent) {
            // A result with no data still produces an Intent, so handlePayResult never receives
            // null. The result code is added under PayIngContactResultCode in both cases.
            if (intent == null) {
                Intent emptyResult = new Intent();
                emptyResult.putExtra("PayIngContactResultCode", resultCode);
                return emptyResult;
            }
            intent.putExtra("PayIngContactResultCode", resultCode);
            return intent;
        }

        @Override
        public Intent createIntent(Context context, Intent input) {
            // The Intent prepared by the caller is launched unchanged.
            return input;
        }
    }
}
