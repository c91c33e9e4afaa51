/*
 * Bottom popup that fetches one service question by questionId and shows its title and HTML
 * content. onCreate binds the views and starts the request, so questionId must be set before the
 * popup is created. The state layout shows loading first. It then shows the content once the reply
 * is parsed, or an error text on a parse failure, server error or network failure. Height is
 * capped at 70% of the app screen, and closing the popup hides the system bars again.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextBuilder
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextClickHandler
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextRenderer
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.core.BottomPopupView
import app.account.AccountUtils
import api.RetrofitRequest
import network.bean.RequestType
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import org.json.JSONObject

class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {
    /**
     * Sent as question_id as it stands, so an empty value is still posted.
     */
    var questionId = ""

    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    override fun getImplLayoutId(): Int = R.layout.main_seven_play_service_more_msg_pop

    /**
     * For example, an app screen height of 2000 px gives a 1400 px cap. The float product is
     * truncated toward zero.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()

    override fun onCreate() {
        super.onCreate()

        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)

        findViewById<View>(R.id.mClear).setOnClickListener { dismiss() }
        getServiceMoreMsgMore()
    }

    // 获取消息详情
    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()

        // Posts uid, token and question_id. The reply comes back as a raw String, which the
        // success listener parses itself.
        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/serviceQuestionInfo")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .addParam("question_id", questionId)
            .setSuccessListener(object : StringSuccessListener {
                override fun onSuccess(response: String?) {
                    try {
                        // A null reply becomes an empty string, which makes JSONObject throw, so
                        // it ends in the catch branch as a data error.
                        parseData(response ?: "")
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.data_exception))
                        mLoading?.showError()
                    }
                }

            })
            .setErrorListener(object : ErrorListener {
                // The server's own message is shown unchanged.
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }

            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build().post()
    }
    private fun parseData(json: String) {
        val jsonObject = JSONObject(json)
        // getJSONObject throws if info is missing. optString below gives an empty string for a
        // missing title or content.
        val answer = jsonObject.getJSONObject("info")

        mTitle?.text = answer.optString("title")
        val str = answer.optString("content")
        // The content is rendered as HTML text, with link clicks handled on mContent.
        mContent?.text = HtmlTextRenderer.render(
            HtmlTextBuilder().setText(str).setClickHandler(HtmlTextClickHandler(mContent, true)))
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSystemBars()
    }
}
