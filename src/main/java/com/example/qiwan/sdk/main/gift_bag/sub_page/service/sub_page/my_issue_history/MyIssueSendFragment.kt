/*
 * A screen for sending a new issue work order made of typed text and optional pictures. The
 * pictures are managed by a MyIssueSendViewHolder placed in a panel. Tapping send shows the
 * mUpLoad overlay. If images are present, it uploads them first and uses the strings returned by
 * the upload. It then posts the content and the joined media list in one request. On success it
 * reads the new order's id from the reply and replaces itself with an OnLineFragment for that id.
 * If no id can be read, it calls onNotify and pops. Errors and failures hide the overlay and show
 * a toast.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import api.RetrofitRequest
import app.account.AccountUtils
import app.input.ForbiddenCharFilter
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.view_holder.MyIssueSendViewHolder
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.google.gson.JsonParser
import network.bean.RequestType

class MyIssueSendFragment : GPlayBaseFragment(), View.OnClickListener, ContentViewProxy {
    private var mTitle = ""
    private var mViewHolder: MyIssueSendViewHolder? = null
    private var mIssuePicAre: ViewHolderPanelView? = null
    private var mInputEd: EditText? = null
    private var mUpLoad: View? = null
    override fun getLayoutId(): Int {
        return R.layout.main_my_issue_send_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves the title empty.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        (view.findViewById<TextView?>(R.id.mNavBack))?.text = mTitle
        // Assigning the array replaces any filters the layout set on the EditText.
        mInputEd = (view.findViewById<EditText>(R.id.mInputEd)).also {
            val filters = arrayOf(ForbiddenCharFilter.empty())
            it?.filters = filters
        }
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.apply {
            // Registers the holder with this fragment as its content view proxy inside the panel.
            mViewHolder = MyIssueSendViewHolder(_mActivity, this).also {
                addViewHolder(this@MyIssueSendFragment, it)
            }
        }
        // Gives the holder a reference to this fragment. onDestroy clears it again.
        mViewHolder?.attachFragment = this
        intArrayOf(
            R.id.mNavBack,
            R.id.history_hand_over,
        ).forEach {
            view.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                // The overlay stays visible until one of the request callbacks in onUpLoadMsg
                // hides it.
                mUpLoad?.visibility = View.VISIBLE
                val viewHolder = mViewHolder
                // With no holder or no selected images, the upload step is skipped and the order
                // is sent with an empty media list.
                if (viewHolder == null || viewHolder.imgSize <= 0) {
                    onUpLoadMsg(emptyList())
                } else {
                    // The upload callback's strings become the order's media list.
                    viewHolder.uploadImg {
                        onUpLoadMsg(it)
                    }
                }
            }
        }
    }

    /**
     * Sends the work order. The media string is built from ls, and the content comes from the
     * input as it is at send time.
     */
    private fun onUpLoadMsg(ls: List<String>) {
        val msg = mInputEd?.text?.toString() ?: ""
        val uid = AccountUtils.getUid()
        val token = AccountUtils.getToken()
        RetrofitRequest
            .newBuilder(
                RequestType(
                    String::class.java,
                )
            )
            .addParam("uid", uid)
            .addParam("token", token)
            .addParam("content", msg)
            .addParam("media", ls.joinToString())
            .setUrl("/serviceWorkOrderAdd")
            .setSuccessListener(object : StringSuccessListener {
                override fun onSuccess(response: String?) {
                    ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.send_success))
                    mUpLoad?.visibility = View.GONE
                    try {
                        // Expects a reply shaped like {"info":{"work_id":42}}, which yields "42".
                        // A missing key or a non-object reply throws and lands in the catch below.
                        val id = JsonParser().parse(response)
                            .asJsonObject["info"]
                            .asJsonObject["work_id"].asNumber.toString()
                        val title = SevenPlaySDK.getContext().getString(R.string.m_on_line_issue)
                        // Opens the conversation for the new order and pops this fragment, so back
                        // does not return to the form.
                        startWithPop(OnLineFragment.create(title, id))
                    } catch (e: Exception){
                        e.printStackTrace()
                        // With no id to open, the opener is told to refresh and this screen
                        // closes.
                        onNotify?.invoke()
                        pop()
                    }
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    mUpLoad?.visibility = View.GONE
                    ToastUtil.showToastLimited(_mActivity, msg)
                }
            })
            .setFailureListener(object : FailureListener {
                override fun onFailure() {
                    mUpLoad?.visibility = View.GONE
                    ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            })
            .build()
            .post()
    }

    /**
     * Set by the opener. It runs only when a send succeeds but the order id cannot be read.
     */
    var onNotify: (() -> Unit)? = null
    override fun onDestroy() {
        super.onDestroy()
        // Drops the callback and the holder's link back to this fragment so neither outlives the
        // screen.
        onNotify = null
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }

    companion object {
        private const val TAG = "MyIssueSendFragment"
        private const val maxPicItem = 3
        /**
         * Passes the title through the arguments bundle, so onCreate can read it under the same
         * "mTitle" key.
         */
        fun create(mTitle: String): MyIssueSendFragment {
            return MyIssueSendFragment().apply {
                arguments = bundleOf(
                    "mTitle" to mTitle
                )
            }
        }
    }
}
