/*
 * Quick-login screen for saved accounts. It shows the most recently used account and can log in
 * again with its stored token. It keeps its own account list, mLs, ordered newest first, and
 * selectedItemPosition indexes into it. The dropdown popup shares that list and reports selection
 * changes and deletions back. Login goes protocol dialog, then the token request, then broadcast,
 * save, callback and finish. mLs is saved whenever the holder leaves its parent, so deletions
 * persist even without logging in.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountUtils
import app.account.User
import app.network.ErrorListener
import app.network.FailureListener
import app.network.SuccessListener
import api.RetrofitRequest
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.uitl.startAnim
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import network.bean.RequestType

class TokenLoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener {
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mAdapter: ArrayAdapter<User>? = null
    private var selectedItemPosition: Int = 0
    private var mLs: MutableList<User> = mutableListOf()

    /**
     * Makes the content visible at once. Only the previous view gets an animation call.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        if (mPreView != null) mPreView.startAnim()
        mContentView?.visibility = View.VISIBLE
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params: FrameLayout.LayoutParams = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_token_view_holder
    }

    /**
     * Clicks on the login button, the other-login row and the username all go to onClick. A
     * non-empty list preselects index 0, which is the newest account.
     */
    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)

        intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.tv_username).forEach {
            mContentView?.apply {
                findViewById<View>(it)?.setOnClickListener(this@TokenLoginViewHolder)
            }

        }
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs.get(0).nick
        }
    }

    /**
     * Sorting by lastLogInTime ascending and then reversing puts the newest first, e.g. times 5,
     * 9, 2 become 9, 5, 2. Lists of one or zero skip the sort.
     */
    private fun onAccountList(): List<User> {
        //按登录时间排序，最近登录的在前
        val list = AccountUtils.getAccounts().apply {
            if (size > 1) {
                sortBy { it.lastLogInTime }
            }
        }
        return list.reversed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol {
                    // The range check makes the tap do nothing when every account has been
                    // deleted.
                    if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size) {
                        val user = mLs.get(selectedItemPosition)
                        val token = user.tokenPri
                        val uid = user.uid ?: ""
                        // Choosing the account that is already current closes the activity without
                        // a network request.
                        if (AccountUtils.getUid() != uid) {
                            onLogIn(token, uid)
                        } else {
                            (mContext as Activity).finish()
                        }
                    }
                }
            }

            R.id.rl_other_login -> {
                // The debounce stops a double tap from stacking two login holders.
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }

            R.id.tv_username -> {
                onShowPop()
            }

            else -> {}
        }
    }

    private fun intoLogin() {
        // Pushes the full login holder onto the same parent, passing this content view as its
        // previous view.
        LoginViewHolder(mContext, mParentView).addToParent(mContentView)
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * Both removal paths save mLs, so deletions made in the popup are written even when the user
     * leaves without logging in.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AccountUtils.saveAccounts(mLs)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        AccountUtils.saveAccounts(mLs)
    }

    private fun onShowPop() {
        // The selected state marks the popup as open. onPopDismiss clears it.
        mDropIcon?.isSelected = true
        @SuppressLint("InflateParams") val view =
            LayoutInflater.from(mContext).inflate(R.layout.main_seven_play_history_account_view_pop, null)
        val popContainer = view.findViewById<View>(R.id.mContentP) as ViewHolderPanelView
        val viewHolder: HistoryAccountViewHolder =
            object : HistoryAccountViewHolder(mContext, popContainer) {
                override fun onAccountList(): List<User> {
                    return this@TokenLoginViewHolder.mLs
                }
            }
        // The width is taken from the list anchor's measured width, or 0 when that view is
        // missing. Both sizes are set before addViewHolder so the holder and PopupWindow get the
        // same dimensions.
        viewHolder.mViewWidth = if (mUserList == null) 0 else mUserList!!.width
        viewHolder.mViewHeight = SizeUtils.dp2px(160f)
        popContainer.addViewHolder(this, viewHolder)
        val popupWindow = PopupWindow(view, viewHolder.mViewWidth, viewHolder.mViewHeight)
        viewHolder.onAction = { position ->
            selectedItemPosition = position ?: selectedItemPosition
            username?.let {
                it.text = mLs[selectedItemPosition].nick
            }
            popupWindow.dismiss()
        }
        viewHolder.onItemDeleteAction = { position ->
            if (position != null) {
                // The popup holder has already dropped this row from its own copy, so removing the
                // same index here keeps both lists aligned.
                mLs.remove(mLs.get(position))
                // When the shown account is deleted, selection falls back to index 0 and the name
                // of the account now there is shown; a deletion above it keeps the same account.
                if (position == selectedItemPosition && mLs.isNotEmpty()) {
                    selectedItemPosition = 0
                    username?.let {
                        it.text = mLs.get(selectedItemPosition).nick
                    }
                } else if (position < selectedItemPosition) {
                    // Example: the list is A, B, C with C selected at index 2. Deleting index 0
                    // moves the selection to 1, which still points at C.
                    selectedItemPosition--
                }
                if (mLs.isEmpty()) {
                    //弹窗消失，跳转登录弹窗
                    popupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        popupWindow.setOnDismissListener{
            onPopDismiss(this)
        }
        // Outside touches plus a non-null transparent background let a tap outside close the
        // popup, and that runs the dismiss listener.
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // The popup is anchored 10 pixels below the account list view.
        popupWindow.showAsDropDown(mUserList, 0, 10)
    }

    private fun onPopDismiss(viewHolder: TokenLoginViewHolder) {
        viewHolder.mDropIcon?.isSelected = false
    }

    private fun onLogIn(token: String, uid: String) {
        // Posts uid and token to /token and expects a User back. Server errors show the server's
        // message, and transport failures show the generic network-error string.
        RetrofitRequest.newBuilder(RequestType(User::class.java))
            .setUrl("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .setContext(mContext)
            .setSuccessListener(object : SuccessListener<User> {
                override fun onSuccess(result: User?) {
                    onLogInUser(result)
                }
            })
            .setErrorListener(object : ErrorListener {
                override fun onError(code: Int, msg: String) {
                    ToastUtil.showToastLimited(SevenPlaySDK.getContext(), msg)
                }
            }).setFailureListener(object : FailureListener {

                override fun onFailure() {
                    ToastUtil.showToastLimited(
                        SevenPlaySDK.getContext(),
                        SevenPlaySDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            }).build()
            .post()
    }

    /**
     * Order: notify listeners, persist the account list (keeping deletions), store the user, which
     * puts it first with its new token, hand the game its JSON, then close the activity.
     */
    private fun onLogInUser(result: User?) {
        //发送登陆广播
        LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            .sendBroadcast(Intent(SevenPlaySDK.getContext(), LogInFinishReceiver::class.java).apply {
                // This action is one of the two in LogInFinishReceiver's filter, so registered
                // receivers call their listener. The extra is not read there.
                action = "LogInFinishReceiver"
                putExtra("LogInFinish", true)
            })
        //保存账户列表
        AccountUtils.saveAccounts(mLs)
        AccountUtils.setUser(result)
        // The game receives the returned user serialized as JSON, including a null result.
        SevenPlaySDK.userEvent().onLogInCallBack(GsonUtils.toJson(result))
        (mContext as Activity).finish()
    }

    private fun showProtocol(mCallBack: (() -> Unit)?) {
        val protocol = SevenPlaySDK.getConfigurator().apiEntity?.protocol
        // The dialog appears only when a protocol text exists and the policy flag is still set.
        // Otherwise the callback runs at once.
        val show = protocol != null && protocol.isNotEmpty() && SevenPlaySDK.getConfigurator().needPolicy()
        if (show) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        // The callback runs only after agreement. Agreeing also clears the flag,
                        // so later taps skip the dialog. Dismissing without agreeing does nothing.
                        if (dialog.isAgree) {
                            SevenPlaySDK.getConfigurator().setNeedPolicy(false)
                            mCallBack?.invoke()
                        }
                    }
                })
                .shadowBgColor(0)
                .asCustom(dialog)
                .show()
        } else mCallBack?.invoke()
    }
}
