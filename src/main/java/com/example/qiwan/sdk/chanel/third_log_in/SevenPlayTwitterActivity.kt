/*
 * Hosts the Twitter authorization screen. start opens it, and onCreate asks TwitterManager to
 * authorize with this activity, which also acts as the close callback. Twitter's result comes back
 * through onActivityResult and is handed to TwitterManager. TwitterManager then calls close, which
 * shows any message and finishes the activity.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R

class SevenPlayTwitterActivity : GPlayBaseActivity(), TwitterManager.TwitterCloseCallback {
    override fun isBaseOnWidth(): Boolean
        = true

    override fun close(message: String?) {
        if (message != null) {
            ToastUtil.showToastLimited(this, message)
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The auth client started Twitter's screen from this activity, so its result arrives only
        // here and must be relayed for authorize's callback to fire.
        TwitterManager.getInstance().forwardActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_seven_play_twitter_activity)
        // This activity is passed twice: once as the activity that starts authorization and once
        // as the callback that closes it.
        TwitterManager.getInstance().authorize(this, this)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SevenPlayTwitterActivity::class.java))
        }
    }

}
