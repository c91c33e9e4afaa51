/*
 * Shows the gift bag screen inside a start-side drawer with a transparent scrim and shadow.
 * onCreate loads GiftBagV2FrameFragment and locks the drawer against gestures, and onResume slides
 * it open; when the mMenusFrame drawer closes, the activity finishes. The close icon closes the
 * drawer at once. Two taps within a second on the empty or main layout hide the soft keyboard if
 * it is shown, and otherwise close the drawer. A local broadcast receiver lives from onCreate to
 * onDestroy; its "user_out_of_token" action opens the login screen and finishes.
 */
package com.example.qiwan.sdk.main.gift_bag

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.KeyboardUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagV2FrameFragment
import com.example.qiwan.sdk.main.login.UserLoginActivity
import app.receiver.OnLineReceiverListener
import kotlin.math.abs

class GiftBagV2Activity : GPlayBaseActivity(), DrawerLayout.DrawerListener, View.OnClickListener, OnLineReceiverListener {

    private var mRootContainer: DrawerLayout? = null

    private var mMenusFrame: View? = null

    /**
     * Time in ms of the last tap on the empty or main layout; starting at 0 means the first tap is
     * never taken as a second tap.
     */
    private var lastClickTime: Long = 0

    private var mGiftBagV2Receiver: GiftBagV2Receiver? = null

    /**
     * Drops any receiver already registered first, so at most one instance is ever registered with
     * the LocalBroadcastManager of the SDK context.
     */
    private fun onRegisterBroadcast() {
        if (mGiftBagV2Receiver != null) {
            onUnRegisterBroadcast()
        }
        mGiftBagV2Receiver = GiftBagV2Receiver()
        mGiftBagV2Receiver?.setListener(this)
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
        mLocalBroadcastManager.registerReceiver(mGiftBagV2Receiver!!, GiftBagV2Receiver.createFilter())
    }

    /**
     * Clearing the listener before unregistering stops the receiver from calling back into this
     * activity once it is gone.
     */
    private fun onUnRegisterBroadcast() {
        mGiftBagV2Receiver?.run {
            setListener(null)
            val mLocalBroadcastManager = LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            mLocalBroadcastManager.unregisterReceiver(this)
            mGiftBagV2Receiver = null
        }
    }

    override fun onClick(v: View?) {
        val clickedId = v?.id
        if (clickedId == R.id.mCloseBackIcon) {
            mRootContainer?.closeDrawer(Gravity.START, true)
            return
        }
        if (clickedId == R.id.emptyLayout || clickedId == R.id.mainLayout) {
            val currentTimeMillis = System.currentTimeMillis()
            // Taps at 5000 ms and 5600 ms differ by 600, so the second one acts; abs lets a clock
            // that stepped backwards count too.
            if (abs(currentTimeMillis - lastClickTime) < 1000) {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                } else {
                    mRootContainer?.closeDrawer(Gravity.START, true)
                }
            }
            // Stored after every tap, acting or not, so a third tap within a second of the second
            // acts again.
            lastClickTime = currentTimeMillis
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        val mUserCenter = intent.getBooleanExtra("mUserCenter", false)
        loadRootFragment(R.id.mRootGiftContainer, GiftBagV2FrameFragment.newInstance(mUserCenter))
        // Locked closed only blocks user swipes; the openDrawer and closeDrawer calls in this
        // class still move it.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.END)
        mRootContainer?.elevation = 0f
        mRootContainer?.addDrawerListener(this)
        arrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        onRegisterBroadcast()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    /**
     * Both the close icon and the double tap end here, so closing the drawer is how the screen is
     * left.
     */
    override fun onDrawerClosed(drawerView: View) {
        if (mMenusFrame?.id == drawerView.id) {
            finish()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    /**
     * Unregisters the receiver and detaches the drawer listener so neither keeps calling into a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "user_out_of_token" -> {
                // The login screen is opened only when the broadcast carries GiftBagV2Result set
                // to true; the action alone does nothing.
                if (intent?.getBooleanExtra("GiftBagV2Result", false) == true) {
                    //没有token
                    UserLoginActivity.launch(this)
                    finish()
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and only opens the drawer when it is shut, animating it in from the
        // start edge.
        if (mRootContainer?.isDrawerOpen(Gravity.START) == false) {
            mRootContainer?.openDrawer(Gravity.START, true)
        }
    }

    companion object {
        @JvmStatic
        fun entry(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, GiftBagV2Activity::class.java)
            activity.startActivityForResult(mIntent, requestCode)
        }

        /**
         * Sets mUserCenter to true; onCreate passes it on, and the frame fragment then starts on
         * the page with id 4.
         */
        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            mIntent.putExtra("mUserCenter", true)
            mContext.startActivity(mIntent)
        }
    }

}
