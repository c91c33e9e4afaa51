/*
 * Login screen that stacks view holders in a ViewHolderPanelView, with the mode chosen by the
 * "type" extra. When accounts are saved and the type is not auth_login, it shows the token-login
 * holder. Otherwise it shows the regular login holder, wires the outside area to close the screen,
 * and registers a local broadcast receiver that finishes the activity once login completes. The
 * same type string drives getEvent and the AuthLoginProvider flags. onDestroy unregisters the
 * receiver and ends the login event.
 */
package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.user_account_switch.TokenLoginViewHolder
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder

import app.account.AccountUtils
import talrevio.LoginListener
import auth.AuthLoginProvider

/**
 * 类 描 述： （用户模块）UserLoginActivity
 */
class UserLoginActivity : GPlayBaseActivity(), ContentViewProxy, AuthLoginProvider, LoginListener {

    private var mRootContainer: ViewHolderPanelView? = null

    /**
     * Stays empty when there is no type extra. An empty value matches none of the mode constants,
     * so all three flags read false.
     */
    private var mType: String = ""

    private var mLogInFinishReceiver: LogInFinishReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_seven_play_login_frame)
        intent.getStringExtra("type")?.let {
            mType = it
        }
        mRootContainer = findViewById<ViewHolderPanelView?>(R.id.mRootContainer)
        val accounts = AccountUtils.getAccounts()
        // Only auth_login forces regular login. out_token and switch_account still go to token
        // login whenever saved accounts exist.
        if (accounts.isNotEmpty() && mType != auth_login) {
            //Token 登录
            mRootContainer?.let {
                it.addViewHolder(this, TokenLoginViewHolder(this, it))
            }
            // The early return skips the mZone listener and the receiver registration. In token
            // mode, onUnRegisterBroadcast in onDestroy therefore finds nothing to release.
            return

        } else {
            mRootContainer?.let {
                it.addViewHolder(this, LoginViewHolder(this, it))
            }
        }
        findViewById<View>(R.id.mZone).setOnClickListener { finish() }
        onRegisterBroadcast()
    }

    override fun onBackPressedSupport() {
        val vhc = mRootContainer?.getLastViewHolderContentView()
        // A holder with mPreView was pushed on top of another, so Back removes only that holder.
        // The first holder has no mPreView, so Back falls through to the default handling.
        if (vhc != null && vhc.mPreView != null) {
            vhc.mCurrentProxy?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.onUnRegisterBroadcast()
        // endLogin runs on every destroy, whether login finished, was cancelled, or the outside
        // area was tapped.
        SevenPlaySDK.userEvent().endLogin()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter animation ends.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.black_06)
    }

    override fun getEvent(): String = mType
    override val isAuthLogin: Boolean
        get() = auth_login == mType
    override val isOutTokenEntry: Boolean
        get() = out_token == mType
    override val isSwitchAccount: Boolean
        get() = switch_account == mType

    override fun removeAllFromParent() {
        finish()
    }

    override fun onLogInFinish() {
        finish()
    }

    private fun onRegisterBroadcast() {
        // Releases any earlier receiver first, so calling this twice never leaves two receivers
        // registered.
        if (mLogInFinishReceiver != null) {
            onUnRegisterBroadcast()
        }
        mLogInFinishReceiver = LogInFinishReceiver()
        mLogInFinishReceiver?.listener = this
        val broadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
        // The receiver is registered on the LocalBroadcastManager for the SDK context, and
        // onUnRegisterBroadcast looks up that same instance to remove it.
        broadcastManager.registerReceiver(mLogInFinishReceiver!!, LogInFinishReceiver.createIntentFilter())
    }

    private fun onUnRegisterBroadcast() {
        if (mLogInFinishReceiver != null) {
            mLogInFinishReceiver?.listener = null
            val broadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            broadcastManager.unregisterReceiver(mLogInFinishReceiver!!)
            mLogInFinishReceiver = null
        }
    }

    companion object {

        const val TAG = "UserLoginActivity"
        const val auth_login = "auth_login"
        const val out_token = "out_token"
        const val switch_account = "switch_account"

        /**
         * Unlike launch, this and openAuthLogin add no NEW_TASK flag, so the context passed should
         * be an Activity.
         */
        fun openOutTokenEntry(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        /**
         * 授权登录
         */
        fun openAuthLogin(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        /**
         * 开启登录
         * [context] 上下文
         */
        fun launch(context: Context) {
            // No type extra is set here, so the screen opens in the default mode. From an
            // Activity, CLEAR_TOP clears any activities above an existing UserLoginActivity in
            // that task. Other contexts need NEW_TASK before they can start an activity.
            if (context is Activity) {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }
}
