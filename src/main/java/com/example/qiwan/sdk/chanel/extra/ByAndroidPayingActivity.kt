/*
 * Reads a JSON pay order from the "data" extra and uses its "mode" to hand the payment to Alipay,
 * a WeChat mini program or the Heepay plugin. onCreate passes the extra to parseData, which stores
 * payType in mPayType before any route reads it. Alipay outcomes and parse failures end in
 * onResult. Any result delivered back to this activity is passed on unchanged by onActivityResult.
 * Callers must read the boolean extra, not the result code, to tell success from failure.
 */
package com.example.qiwan.sdk.chanel.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.wxapi.WXPayEntryActivity
import com.heepay.plugin.api.HeepayPlugin
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.payment.model.HeepayPaymentInfo
import org.json.JSONObject

class ByAndroidPayingActivity : GPlayBaseActivity() {

    /**
     * Raw payType from the order, empty until parseData runs; only "alipay" and "weixin" add a
     * channel code in startHeePayServiceJar.
     */
    private var mPayType: String = ""

    /**
     * Success and cancel each show a hint and close the activity through onResult, while
     * onHandling only shows a hint and leaves the activity open.
     */
    private fun doAlipay(payParam: String) {
        AlipayHelper.AlipayPayer(this, payParam, object : AlipayHelper.AlipayPayer.AlipayListener {
            override fun onSuccess() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_success_hint, Toast.LENGTH_SHORT).show()
                onResult(true)
            }

            override fun onCancel() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_cancel_hint, Toast.LENGTH_SHORT).show()
                onResult(false)
            }

            override fun onHandling() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_handling_hint, Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int) {
                // Codes 1, 2 and 3 each pick their own hint, any other code falls back to the
                // generic error hint, and every path then reports failure.
                when (errorCode) {
                    1 -> Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_fail_result_parse_error_hint, Toast.LENGTH_SHORT).show()
                    2 -> Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_error_pay_code_fail_hint, Toast.LENGTH_SHORT).show()
                    3 -> Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_fail_network_connect_error_hint, Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(this@ByAndroidPayingActivity, R.string.str_pay_error_hint, Toast.LENGTH_SHORT).show()
                }
                onResult(false)
            }
        }).pay()
    }

    /**
     * The result code is always RESULT_OK, even for failure; the outcome travels only in the
     * "PayWebViewResult" extra.
     */
    private fun onResult(isOk: Boolean) {
        val result = Intent().apply {
            putExtra("PayWebViewResult", isOk)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * JSONObject throws on empty or malformed input, and getString throws when "dataJson" is
     * missing. onCreate catches both and reports failure. optString yields "" for missing keys.
     */
    private fun parseData(payWebResultString: String) {
        val payingToOrder = JSONObject(payWebResultString)
        mPayType = payingToOrder.optString("payType")
        val dataJson = JSONObject(payingToOrder.getString("dataJson"))
        when (dataJson.optString("mode") ?: "") {
            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }
            "miniprogram" -> {
                val appId = dataJson.optString("appId")
                // The app id is set on WXPayEntryActivity before the request is sent, and the same
                // id registers the API instance.
                WXPayEntryActivity.appId = appId
                val api = WXAPIFactory.createWXAPI(this, appId)
                api.registerApp(appId)
                val req = WXLaunchMiniProgram.Req()
                req.userName = dataJson.optString("userName")
                req.path = dataJson.optString("path")
                // optInt gives 0 when "miniprogramType" is missing or not a number.
                req.miniprogramType = dataJson.optInt("miniprogramType")
                // This branch neither sets a result nor finishes, so the activity stays open after
                // the request is sent.
                api.sendReq(req)
            }

            "heepay" -> {
                val heepayPaymentInfo = HeepayPaymentInfo()
                heepayPaymentInfo.tokenId = dataJson.optString("tokenId")
                heepayPaymentInfo.agentId = dataJson.optString("agentId")
                heepayPaymentInfo.billNo = dataJson.optString("order")
                startHeePayServiceJar(heepayPaymentInfo)
            }
            "zfypay" -> {
                val signature = dataJson.optString("signature")
                val order = dataJson.optString("order")

                // A missing "info" yields "", which makes JSONObject throw, and onCreate then
                // reports failure.
                val infoJson = JSONObject(dataJson.optString("info"))
                val appId = infoJson.optString("appid")
                val clientIp = infoJson.optString("clientIp")
                val subject = infoJson.optString("subject")
                val amount = infoJson.optInt("amount")
                val body = infoJson.optString("body")
                val notifyUrl = infoJson.optString("notifyUrl")
                val appInfo = infoJson.optString("appinfo")
                val payChannelId = infoJson.optString("payChannelId")
                val version = infoJson.optString("version")


            }
            else -> {
                // Unknown or missing modes finish without setResult, so the caller receives
                // RESULT_CANCELED and no data.
                finish()
            }
        }
    }

    /**
     * Joins the fields with commas for HeepayPlugin.pay. With tokenId "t", agentId "a", billNo "b"
     * and payType "alipay" it sends "t,a,b,22", and "weixin" gives "t,a,b,30". Any other pay type
     * leaves "t,a,b," with nothing after the last comma.
     */
    private fun startHeePayServiceJar(payResult: HeepayPaymentInfo) {
        val data = StringBuilder()
        data.append(payResult.tokenId).append(",")
        data.append(payResult.agentId).append(",")
        data.append(payResult.billNo).append(",")
        if (mPayType == "alipay") {
            data.append(22)
        } else if (mPayType == "weixin") {
            data.append(30)
        }
        HeepayPlugin.pay(this, data.toString())
    }

    /**
     * Whatever Intent comes back becomes this activity's result with RESULT_OK, regardless of
     * resultCode, and the activity closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = intent.getStringExtra("data")
        try {
            parseData(result ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }
    }

    companion object {
        private const val TAG = "ByAndroidPayingActivity"

        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            return Intent(context, ByAndroidPayingActivity::class.java).apply {
                putExtra("data", string)
            }
        }

    }
}
