/*
 * OkHttp interceptor that adds language and user-agent headers to every request except image
 * uploads, then inspects each response body as JSON. When the body parses to a CommonBean with
 * code 400, it starts a logout on the main thread: a local broadcast, clearing the user and a
 * toast of the server's message. The response is returned unchanged either way, so callers still
 * receive it.
 */
package app.net

import android.content.Intent
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver
import network.bean.CommonBean
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 过期处理拦截
 */
class TokenExpiredInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val url = request.url().toString()

        // Upload requests skip both the added headers and the body check.
        if (url.contains("/imagesUpload", true)) {
            return chain.proceed(request)
        } else {
            val headedRequest = addCommonHeaders(request.newBuilder())

            val response = chain.proceed(headedRequest)

            // peekBody buffers a copy, so the body stays readable by the caller; Long.MAX_VALUE
            // lets the whole body be copied into memory.
            val body = response.peekBody(Long.MAX_VALUE)

            val content = if (body != null) {
                body.string().also {
                    Log.d("intercept_content", "content: $it")
                }
            } else {
                ""
            }

            // Parsing errors on bodies that are not valid JSON are caught and logged, leaving the
            // response untouched.
            try {
                val isExpired = isTokenExpired(content)

                if (isExpired) {
                    return response
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

    }

    fun isTokenExpired(content: String): Boolean {

        // A body that deserializes to null counts as not expired.
        val model = GsonUtils.fromJson(content, CommonBean::class.java) ?: return false

        if (model.code == 400) {
            //登出
            handleTokenExpired(model)

            return true
        }

        return false
    }

    fun handleTokenExpired(commonBean: CommonBean) {
        // The interceptor may run on a background thread, while the logout shows a toast and uses
        // the top activity, so it is posted to the main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            performLogout(commonBean)
        }
    }

    fun addCommonHeaders(newBuilder: Request.Builder): Request {

        // addHeader appends, so a header of the same name set earlier is kept alongside these.
        return newBuilder.addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/jeasonlazy").build()
    }

    companion object {
        private fun performLogout(commonBean: CommonBean) {


            val localBroadcastManager =
                LocalBroadcastManager.getInstance(SevenPlaySDK.getContext())
            val broadIntent =
                Intent(SevenPlaySDK.getContext(), GiftBagV2Receiver::class.java)
            broadIntent.action = "user_out_of_token"
            broadIntent.putExtra("GiftBagV2Result", true)
            localBroadcastManager.sendBroadcast(broadIntent) // 发送登录失效广播
            SevenPlaySDK.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastUtil.showToastLimited(
                SevenPlaySDK.getContext(), commonBean.message
            )
        }
    }
}
