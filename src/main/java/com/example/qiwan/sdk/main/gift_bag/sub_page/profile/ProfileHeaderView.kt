/*
 * Profile header that inflates its own layout and fills avatar, background, message icon, balance,
 * nickname and uid from the bean given to bind. The owner sets mIntoSysMsg to handle taps on the
 * message icon, while the switch-account text logs out directly. bind can run again on each
 * refresh, replacing the unread badge.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.userprofile.UserProfileBean
import com.blankj.utilcode.util.ActivityUtils
import com.example.qi.wan.game.xy_365_base.uitl.SpannableTextBuilder
import com.example.qi.wan.game.xy_365_base.uitl.loadImageWithPreview
import com.example.qi.wan.game.xy_365_base.widgets.badge_view.Badge
import com.example.qi.wan.game.xy_365_base.widgets.badge_view.QBadgeView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

class ProfileHeaderView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var profile: UserProfileBean? = null

    // the layout has to be inflated before the views below are looked up
    init {
        inflate(context, R.layout.main_seven_play_profile_header_view, this)
    }

    private val avatarView: ImageView = findViewById(R.id.mUserAvatar)
    private val wageView: TextView = findViewById(R.id.mInfoWage)
    private val userNameView: TextView = findViewById(R.id.mInfoUserName)
    private val accountView: TextView = findViewById(R.id.mInfoUserAccount)
    private val notifyView: ImageView = findViewById(R.id.mNotify)
    private val bagView: ImageView = findViewById(R.id.mProfileBag)
    private val accountSwitchView: TextView = findViewById(R.id.mAccountSwitch)
    // Null until the owner sets it; a tap on the message icon then does nothing.
    var mIntoSysMsg: (() -> Unit)? = null
    private var badgeView: Badge? = null


    // Runs after the property initializers above, so the looked-up views exist when the listeners
    // are attached.
    init {
        notifyView.setOnClickListener {
            mIntoSysMsg?.invoke()
        }
        accountSwitchView.setOnClickListener {
            logout()
        }

    }

    fun bind(profileBean: UserProfileBean?) {
        profile = profileBean

        avatarView.loadImageWithPreview(profile?.userAvatarImages ?: "")
        bagView.loadImageWithPreview(profile?.backgroundImages ?: "")
        notifyView.loadImageWithPreview(profile?.systemMessageImages ?: "")

        // Hiding the previous badge lets a refresh with no messages clear it; a positive count
        // then builds a new badge, e.g. 3 shows as 3 at the top-start of mNotifyFrame.
        badgeView?.hide(false)
        // Parses as (messageNum ?: 0) > 0, since elvis binds tighter than comparison, so a null
        // count means no badge.
        if (profile?.messageNum ?: 0 > 0)
            badgeView = QBadgeView(context)
                .setBadgeNumber(profile?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                .setBadgePadding(4F, true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(
                    ContextCompat.getColor(
                        SevenPlaySDK.getContext(), R.color.seven_play_FF0000
                    )
                )
                .bindTarget(findViewById(R.id.mNotifyFrame))

        // The amount string is the part that gets highlighted; a null money shows as 0.00.
        val wage = profile?.money ?: "0.00"
        val wageText =
            SevenPlaySDK.getContext().getString(R.string.m_user_wage) + wage + profile?.currency
        wageView.text = SpannableTextBuilder(context, wageText)
            .highlight(wage)
            .setBold()

        userNameView.text = profile?.nick ?: ""

        accountView.text = profile?.uid ?: ""
    }


    // The context must be an Activity, as ProfileFragment supplies; the user is cleared, that
    // activity is finished, then the login-exit listener, if set, is told.
    fun logout() {
        SevenPlaySDK.userEvent().userClear(context as Activity, false)
        ActivityUtils.finishActivity(context as Activity)
        SevenPlaySDK.userEvent().userLoginExit?.onLoginExit()
    }
}
