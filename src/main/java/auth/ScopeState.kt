package auth

import androidx.annotation.StringRes

/**
 * State of one TikTok scope: its description text, whether it is asked for, and whether the user
 * may change that.
 */
data class ScopeState(
    val scope: TikTokScope,
    @StringRes val description: Int,
    val selected: Boolean,
    val enabled: Boolean
)
