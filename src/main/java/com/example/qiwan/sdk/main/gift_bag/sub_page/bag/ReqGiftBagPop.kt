/*
 * Centered popup that fetches one gift's code and lets the user copy it. setGiftId must be called
 * before the popup is shown, because onCreate posts the "/gift" request at once with that id plus
 * uid and token. A successful body is parsed as JSON into the content, explain and code fields.
 * The code is kept for the copy button, and a parse exception or request error switches the state
 * layout to its error view. Dismissing the popup hides the system bars again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import app.account.AccountUtils
import android.content.Context
import android.view.View
import android.widget.TextView
import api.RetrofitRequest
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.core.CenterPopupView
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import org.json.JSONException
import org.json.JSONObject
import network.bean.RequestType

class ReqGiftBagPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    /**
     * Stays an empty string until setGiftId runs. setGiftId returns this so it can be chained
     * inside the XPopup builder call.
     */
    private var mGiftId = ""
    fun setGiftId(mGiftId: String): ReqGiftBagPop {
        this.mGiftId = mGiftId
        return this
    }

    /**
     * Stays empty until a response parses. onClick ignores taps while it is empty, so nothing is
     * copied before the code arrives.
     */
    private var code = ""
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null

    private var mStateLayout: StateLayout? = null

    override fun onCreate() {
        super.onCreate()
        info = findViewById(R.id.seven_play_gb_dia_info)
        methods = findViewById(R.id.seven_play_gb_dia_methods)
        copy = findViewById(R.id.seven_play_gb_item_get)
        // The loop covers a single id, so only the copy button gets this listener.
        for (id in intArrayOf(R.id.seven_play_gb_item_get)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        getGift()
    }

    /**
     * Caps the popup at half the app screen width; for example, a screen 1080 px wide gives 540.
     */
    override fun getMaxWidth() = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.seven_play_gb_item_get -> {
                if (code.isEmpty()) return
                ClipboardUtils.copyText(code)
                ToastUtil.showToastLimited(
                    SevenPlaySDK.getContext(),
                    SevenPlaySDK.getContext().getString(R.string.seven_play_copy)
                )
            }
        }
    }

    private fun getGift() {
        // The state layout is attached to mRootLoading before the request is posted, so every
        // callback has a view to switch between content and error.
        mStateLayout = StateLayout(context)
            .attachTo(findViewById(R.id.mRootLoading))
            .build()
        RetrofitRequest.newBuilder(RequestType())
            .setUrl("/gift")
            .addParam("id", mGiftId)
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .setCallback(object : StringSuccessListener {
                override fun onSuccess(res: String?) {
                    try {
                        // A null body becomes an empty string, which JSONObject rejects with a
                        // JSONException. The catch block then shows the error view.
                        parseGift(res ?: "")
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    mStateLayout?.setErrorTextEx(msg)
                    mStateLayout?.showError()
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mStateLayout?.setErrorTextEx(
                        SevenPlaySDK.getContext().getString(R.string.str_not_network)
                    )
                    mStateLayout?.showError()
                }
            }).build().post()
    }

    @Throws(JSONException::class)
    private fun parseGift(str: String) {
        val obj = JSONObject(str)
        // optString gives an empty string when content is missing. getString throws for a missing
        // explain or code, which ends in the error view.
        val msg = obj.optString("content")
        val explain = obj.getString("explain")
        // explain is read first, so if it is missing, code keeps its empty value and the copy
        // button stays inert.
        code = obj.getString("code")
        copy?.text =
            SevenPlaySDK.getContext().getString(R.string.str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = msg
    }

    override fun onDismiss() {
        super.onDismiss()
        // System bars are hidden again only after the base dismiss handling has run.
        context.hideSystemBars()
    }
    override fun getImplLayoutId() = R.layout.main_gift_bag_pop
}
