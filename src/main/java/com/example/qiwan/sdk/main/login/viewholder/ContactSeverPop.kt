/*
 * Centered popup that lists support contacts. onCreate wires a grid to a list adapter and the
 * loading layout's retry action to getInfo, then calls getInfo itself. When the SDK config has no
 * apiEntity yet, getInfo shows the loading state and waits for the "GameApi" event. A true value
 * runs the check again and a false value shows the error state. Once apiEntity exists, fillData
 * builds one row per contact channel, each with a copy button. Dismissing the popup hides the
 * system bars.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qi.wan.game.xy_365_base.widgets.xview.XGridLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.lxj.xpopup.core.CenterPopupView

import app.adapter.ViewHelper
import app.adapter.BaseListAdapter

import app.bean.ContactSeverBean

import com.example.qi.wan.game.xy_365_base.uitl.EventNotify

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mXGridLayout: XGridLayout? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mAdapter: BaseListAdapter<ContactSeverBean>? = null

    /**
     * Caps width at 60% of the longer screen side, e.g. a 1920x1080 screen gives 1152.
     */
    override fun getMaxWidth(): Int {
        return (kotlin.math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 0.6f).toInt()

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.onDismiss->{
                dismiss()
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mAdapter = object :
            BaseListAdapter<ContactSeverBean>(context, R.layout.main_login_contact_sever_item_pop) {
            override fun bindView(holder: ViewHelper?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        mXGridLayout?.setAdapter(mAdapter)
        // Retry runs the same apiEntity check as the first load.
        mLoadingLayout?.setMRetryListener {
            getInfo()
        }
        getInfo()
        for (id in intArrayOf(R.id.onDismiss)) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    private fun getInfo() {
        if (SevenPlaySDK.getConfigurator().apiEntity == null) {
            mLoadingLayout?.showLoading()
            // Wait for the game config to load, then retry or show the error state
            EventNotify.getInstance().observe("GameApi") {
                // Values that are not Boolean are ignored, leaving the loading state shown.
                if (it is Boolean) {
                    if (it) {
                        getInfo()
                    } else {
                        mLoadingLayout?.showError()
                    }
                }
            }
        } else {
            mLoadingLayout?.showContent()
            fillData()
        }

    }

    /**
     * A missing item falls back to icon 0 and an empty title; the copy button copies the same
     * title string shown in the row.
     */
    private fun onConvert(holder: ViewHelper?, item: ContactSeverBean?, position: Int) {
        holder?.setImageResource(R.id.mIcon, item?.icon ?: 0)
          ?.setText(R.id.mTitle, item?.mTitle ?: "")
            ?.setViewClickListener(R.id.mCopy,View.OnClickListener {
                ClipboardUtils.copyText(item?.mTitle ?: "")
                ToastUtil.showToastLimited(
                    context,
                    SevenPlaySDK.getContext()
                        .getString(R.string.seven_play_copy)
                )
            })
    }

    /**
     * Only the first entry of each list is used, in the order email, line, wechat, and null or
     * empty lists add no row. For example, with only email and wechat set, the grid gets 2 items
     * and its max item count is 2.
     */
    private fun fillData() {
        val apiEntity = SevenPlaySDK.getConfigurator().apiEntity
        val dataList = ArrayList<ContactSeverBean>()
        apiEntity?.email?.apply {
            if (this.isNotEmpty()) {
                dataList.add(ContactSeverBean(R.mipmap.main_email_icon, this[0]))
            }
        }
        apiEntity?.line?.apply {
            if (this.isNotEmpty()) {
                dataList.add(ContactSeverBean(R.mipmap.main_line_icon, this[0]))
            }
        }
        apiEntity?.wechat?.apply {
            if (this.isNotEmpty()) {
                dataList.add(ContactSeverBean(R.mipmap.main_weichat_icon, this[0]))
            }
        }

        mAdapter?.setItems(dataList)
        mXGridLayout?.setMaxItem(dataList.size)
    }

    /**
     * After the popup closes, the system bars are hidden again.
     */
    override fun onDismiss() {
        super.onDismiss()
        context.hideSystemBars()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_contact_sever_pop
    }
}
