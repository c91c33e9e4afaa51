/*
 * Shows a version update prompt when the current user's server version is above the version number
 * built into the string resources. showDialog needs both a top activity and a current user, and
 * otherwise does nothing. The confirm button opens the user's download link with an ACTION_VIEW
 * intent. When force is 1, the prompt cannot be dismissed by back, an outside touch or a cancel
 * button.
 */
package app.update

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.account.AccountUtils
import com.blankj.utilcode.util.ActivityUtils
import com.example.qi.wan.game.xy_365_base.uitl.AppInfoUtil
import com.example.qiwan.sdk.R
import com.lxj.xpopup.XPopup

/**
 * 版本更新弹窗
 */
class UpdateDialog {
    private constructor()

    companion object {
        // Created on the first getInstance call and reused afterwards; the null check has no
        // synchronization.
        private var instance: UpdateDialog? = null

        @JvmStatic
        fun getInstance(): UpdateDialog {
            if (instance == null) {
                instance = UpdateDialog()
            }
            return instance!!
        }
    }

    fun showDialog() {
        val context = ActivityUtils.getTopActivity() ?: return
        val user = AccountUtils.getCurrentUser() ?: return
        val updateNum = context.getString(R.string.seven_play_sdk_update_num)
        // With a built-in 3, a server version of 4 shows the prompt and 3 does not; a resource
        // containing non-digit characters never shows it.
        if (TextUtils.isDigitsOnly(updateNum)) {
            // 内置的版本号
            val num = updateNum.toInt()
            // 取服务器的版本号
            if (user.version > num) {
                //更新
                val isDismiss = user.force != 1 //线上更新，如果是1，不可以取消，否则可以取消
                val url = user.download
                val version = AppInfoUtil.getVersionName(context)
                val msg =
                    context.getString(R.string.str_app_update_message, version, user.edition)
                val dialog = XPopup.Builder(context)
                    .dismissOnBackPressed(user.force != 1) //false 不允许back取消
                    .dismissOnTouchOutside(user.force != 1)
                    .asConfirm(context.getString(R.string.str_app_update), msg
                    ) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        context.startActivity(intent)
                    }
                    .setConfirmText(context.getString(R.string.str_immediately_update))
                    .setCancelText(context.getString(R.string.str_not_update))
                // 强制更新时隐藏取消按钮
                dialog.isHideCancel = !isDismiss
                dialog.show()
            }
        }
    }
}
