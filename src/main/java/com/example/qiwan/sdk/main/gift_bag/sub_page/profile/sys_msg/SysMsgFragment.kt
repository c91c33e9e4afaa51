/*
 * Shows a paged list of system messages on top of SimpleListFragment, which drives paging and the
 * empty and failure views. Each onNetRequest posts to /systemMessageList with the base class's
 * current pageIndex. Results go to loadListDate, and convertItem binds each SysMsgBean to its row.
 * A server error puts the server's message on the loading view, while a failed request shows the
 * no-network string.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

import api.RetrofitRequest
import network.bean.RequestType
import app.sysmsg.SysMsgBean
import app.sysmsg.SysMsgBeanFrame
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {

    companion object {
        fun newInstance(): SysMsgFragment {
            return SysMsgFragment().apply {
                arguments = Bundle().apply { }
            }
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.main_sys_msg_fragment_header)
        addBagLayout(R.layout.main_seven_play_bg_layout)
        // Clicking the header's toolbar text pops this fragment off the stack.
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener { pop() }
    }

    override fun getItemLayout(): Int {
        return R.layout.main_sys_msg_fragment_item
    }

    override fun onNetRequest() {
        // Each call fetches a single page, the one selected by pageIndex at the moment of the
        // call.
        RetrofitRequest.newBuilder(RequestType(SysMsgBeanFrame::class.java))
                .setUrl("/systemMessageList")
                .addParam("page",pageIndex)
                .setSuccessListener(object :SuccessListener<SysMsgBeanFrame>{
                    override fun onSuccess(response: SysMsgBeanFrame?) {
                        mLoading?.hide()
                        // A null response or a null list is passed on as an empty list, so the
                        // base class gets an empty page rather than null.
                        loadListDate(response?.list ?: emptyList())
                    }
                })
                .setErrorListener(object :ErrorListener{
                    override fun onError(code: Int, msg: String) {
                        Log.d("onError", "onError: $msg")
                        mLoading?.mErrorText=msg
                        mLoading?.showError()
                    }

                })
                .setFailureListener(object :FailureListener{
                    override fun onFailure() {
                        // The text comes from the SDK-wide context rather than the fragment's own
                        // context.
                        mLoading?.mErrorText=SevenPlaySDK.getContext().getString(R.string.str_not_network)
                        mLoading?.showError()
                    }

                })
                .build()
                .post()
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: SysMsgBean) {
        holder?.setImageNetUrl(R.id.mAvatar,item.avatarImages)
                ?.setText(R.id.mTitle,item.title)
                ?.setText(R.id.mDate,item.date)
                ?.setText(R.id.mDes,item.content)
    }

    override fun getListEmptyViewLayout(): Int {
        return R.layout.main_sys_msg_fragment_empty_view
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text=SevenPlaySDK.getContext().getText(R.string.seven_play_no_msg)
    }

    override fun preFailedView(msg: String?) {
        // The msg argument is not used, so this placeholder shows the no-network string for every
        // failure.
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text=SevenPlaySDK.getContext().getText(R.string.str_not_network)
    }

}
