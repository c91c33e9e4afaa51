/*
 * Wraps a password form layout: a read-only account label and three password inputs for the
 * current, new and confirmation passwords. The account text and the reset flag are stored first
 * and only take effect when initView copies them into the views, so callers must set them before
 * initView runs. The three getters read the inputs on demand and return an empty string when a
 * field was not found.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R

class PasswordSettingViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView) {
    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDeleteV2? = null
    private var mPrimaryPwFrame: View? = null
    private var mNewPw: EditTextWithDeleteV2? = null
    private var mConfirmPw: EditTextWithDeleteV2? = null
    private var mAccountTxt:String=""
    /**
     * Defaults to true, which keeps the current-password frame visible; false makes initView hide
     * that frame.
     */
    private var isResetPw:Boolean=true

    override fun getLayoutId(): Int {
        return R.layout.main_password_setting_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)

        mAccount?.text = mAccountTxt

        if(!isResetPw) mPrimaryPwFrame?.visibility = View.GONE
    }

    /**
     * Calling these before initView yields empty strings, because the field references are still
     * null.
     */
    fun getPrimaryPw(): String = mPrimaryPw?.getTextString() ?: ""
    fun getNewPw(): String = mNewPw?.getTextString() ?: ""
    fun getConfirmPw(): String = mConfirmPw?.getTextString() ?: ""
    fun setOnAccountTxt(mAccountTxt:String){this.mAccountTxt = mAccountTxt }
    fun setOnResetPw(isResetPw:Boolean){this.isResetPw = isResetPw}
}
