/*
 * Builds one screen of buttons, each calling one SevenPlaySDK entry point, and reports each
 * outcome through show. The logout listener is set in onCreate before any button exists. Pay and
 * role upload chain builder setters down to startPaying and submitting.
 */
package com.example.qiwan.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback
import com.example.qiwan.sdk.main.login.delegate.UserLoginExit
import com.example.qiwan.sdk.main.paying.delegate.IPayListener

/** The example game's one screen: a button for each public call of the SDK, and what came back. */
class ExampleActivity : Activity() {

    /**
     * Set in onCreate before any button exists; calling show earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        result = TextView(this).apply { text = "Example game" }
        column.addView(result)
        // Assigned on each onCreate; the object captures this activity, so its show call updates
        // this activity's result view.
        SevenPlaySDK.userEvent().userLoginExit = object : UserLoginExit {
            override fun onLoginExit() = show("logged out")
        }
        button(column, "Login") {
            SevenPlaySDK.userEvent().onLogin(this, object : UserLoginCallback {
                override fun onLoginSuccess(res: String) = show("login: $res")
            })
        }
        button(column, "User centre") { SevenPlaySDK.userEvent().enterUserCenter(this) }
        button(column, "Pay") {
            // The order id takes the current time in milliseconds, so each press sends a distinct
            // order, such as order-1700000000000.
            val message = SevenPlaySDK.onPaying().onPlayingParam(object : IPayListener {
                override fun success() = show("pay: success")
                override fun error() = show("pay: error")
            }).payId("gems100").order("order-" + System.currentTimeMillis()).money("0.99").payType("1")
                .roleId("r1").roleName("Hero").level("10").server("s1").info("100 gems")
                .startPaying(this)
            // Shown right after startPaying returns; if the listener is called afterwards, its
            // text replaces this one.
            show("pay: started $message")
        }
        button(column, "Upload role") {
            SevenPlaySDK.onGameRole().onUpLoadRole().setName("Hero").setServer("s1").setLevel("10").setGid("g1")
                .setArea("a1").upLoad().submitting(this)
            show("role: submitted")
        }
        button(column, "Check update") { SevenPlaySDK.updateEvent().showDialog() }
        button(column, "Float click") { SevenPlaySDK.floatClick(this, "") }
        button(column, "Log out") { SevenPlaySDK.userEvent().userClear(this) }
        button(column, "User info") {
            show("logged out: ${SevenPlaySDK.userEvent().isLogOut()}, uuid: ${SevenPlaySDK.userEvent().getUuid()}, user: ${SevenPlaySDK.userEvent().loginUserInfoStr()}")
        }
        // A ScrollView holds one child, so the whole column is wrapped and its buttons stay
        // reachable on short screens.
        setContentView(ScrollView(this).apply { addView(column) })
    }

    private fun button(parent: LinearLayout, label: String, onClick: () -> Unit) {
        parent.addView(Button(this).apply {
            text = label
            setOnClickListener { onClick() }
        })
    }

    /**
     * Also prints with an [example] prefix, so a run read from standard output shows the same
     * results as the screen.
     */
    fun show(text: String) {
        result.text = text
        println("[example] $text")
    }
}
