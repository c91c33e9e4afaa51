/*
 * Shows one service question, fetched by its id, and lets the user vote it helpful or not helpful.
 * newInstance stores the id in the arguments, and onCreate reads it back. onViewCreated binds the
 * views and shows the loading state. onLazyInitView wires the clicks and retry, then calls
 * getInfo. parseData fills the title and HTML body, and locks the vote buttons once the server
 * reports a vote. submit posts a vote and then reloads through getInfo, so the locked state always
 * comes from the server's reply.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import api.RetrofitRequest
import app.account.AccountUtils
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextBuilder
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextClickHandler
import com.example.qi.wan.game.xy_365_base.widgets.htmltextview.HtmlTextRenderer
import com.example.qi.wan.game.xy_365_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import network.bean.RequestType
import org.json.JSONObject

class IssueDetailFragment: GPlayBaseFragment(), View.OnClickListener {

    companion object{

        /**
         * The id travels in the arguments Bundle under "questionId", the same key onCreate reads.
         */
        fun newInstance(questionId: String): IssueDetailFragment {
            val args = Bundle()
            args.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mZone: View? = null
    private var mLoading: StateLayout? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mDes: TextView? = null
    private var mTitle: TextView? = null

    /**
     * Stays empty if the fragment was created without arguments, and an empty question_id is then
     * sent with every request.
     */
    private var questionId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_issue_detail_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }


    /**
     * The vote handlers send "1" for helpful and "2" for not helpful, matching the codes parseData
     * checks in "types".
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when(id){
            R.id.mNavBack ->{
                pop()
            }

            R.id.main_helpful ->{//带价值
                submit("1")
            }

            R.id.mNoHelpful ->{//没价值
                submit("2")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments is null, the elvis return leaves questionId at its empty default.
        questionId = arguments?.getString("questionId", "")?:return
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The two vote frames' ids are read from the fields set in onViewCreated, so that must run
        // first. A field that is still null adds 0 instead.
        for (id in intArrayOf(
            R.id.mNavBack,
            mHelpful?.id?:0,
            mNoHelpful?.id?:0
        )){
            view?.findViewById<View>(id)?.setOnClickListener(this)
        }

        // Retry from the error state repeats the same fetch, which shows the loading state again.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    private fun getInfo(){
        mLoading?.showLoading()
        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/serviceQuestionInfo")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .addParam("question_id", questionId)
            .setSuccessListener(object : StringSuccessListener{
                // A null body is parsed as an empty string. That fails in JSONObject and lands in
                // the catch, so it shows the data-error state rather than empty content.
                override fun onSuccess(response: String?) {
                    try {

                        parseData(response?:"")
                        mLoading?.showContent()
                    }catch (e: Exception){
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
            })

            .setErrorListener(object : ErrorListener{
                // Server-reported errors show the server's own message in the state layout.
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            })

            .setFailureListener(object : FailureListener{
                // Transport failures carry no message, so the no-network string resource is shown
                // instead.
                override fun onFailure() {
                    mLoading?.setErrorTextEx(SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    /**
     * Throws if the body is not JSON or has no "info" object. getInfo turns that into the error
     * state. Missing "title" or "content" become empty strings through optString.
     */
    private fun parseData(response: String){
        val json = JSONObject(response)
        val info = json.getJSONObject("info")
        mTitle?.text = info.optString("title")
        val content = info.optString("content")
        mDes?.text = HtmlTextRenderer.render(
            HtmlTextBuilder()
                .setSource(content)
                .setClickHandler(HtmlTextClickHandler(mDes, true))
        )

        // If types is "1", helpful stays visible and selected, not-helpful is hidden, and both
        // lose clickability. "2" is the mirror case. Any other value leaves both buttons active
        // and the zone visible.
        when(info.optString("types")){
            "1"->{
                mNoHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }

            "2"->{
                mHelpful?.visibility = View.GONE
                mHelpful?.isClickable = false
                mNoHelpful?.isClickable = false
                mNoHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike getInfo, this does not touch the loading layout, so a failed vote only shows a toast
     * and leaves the page as it was.
     */
    private fun submit(tag: String){
        RetrofitRequest.newBuilder(RequestType(String::class.java))
            .setUrl("/serviceQuestionInfoOperate")
            .addParam("uid", AccountUtils.getUid())
            .addParam("token", AccountUtils.getToken())
            .addParam("question_id", questionId)
            .addParam("types", tag)

            .setSuccessListener(object : StringSuccessListener{
                // The response body is ignored. Reloading lets parseData apply the new "types"
                // value and lock the buttons.
                override fun onSuccess(response: String?) {
                    getInfo()
                }
            })

            .setErrorListener(object : ErrorListener{
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(_mActivity, msg)
                }
            })

            .setFailureListener(object : FailureListener{
                override fun onFailure() {
                    ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.str_not_network))
                }

            })
            .setContext(_mActivity)
            .build()
            .post()

    }
}
