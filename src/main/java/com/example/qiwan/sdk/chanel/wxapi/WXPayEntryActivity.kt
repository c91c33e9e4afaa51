/*
 * Receives WeChat pay responses and returns the outcome to the calling activity. onCreate and
 * onNewIntent pass each intent to handleIntent, which calls onResp. onResp keeps only pay
 * responses and turns the error code into a toast, then onResult sets the result and finishes.
 */
package com.example.qiwan.sdk.chanel.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null


    companion object {
        /**
         * Read only in onCreate, so it must hold the app id before this activity starts.
         */
        var appId: String = ""
    }


    private fun onResult(flag: Boolean) {
        val mIntent = Intent()
        mIntent.putExtra("PayWebViewResult", flag)
        // The result code is always RESULT_OK; the extra carries whether the payment succeeded.
        setResult(Activity.RESULT_OK, mIntent)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        api = WXAPIFactory.createWXAPI(
            this, appId
        )
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent returns the latest one.
        this.intent = intent
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}
    override fun onResp(resp: BaseResp?) {
        if (resp == null || resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }
        var result: String = ""
        val errCode: Int = resp.errCode
        // Codes other than 0, -1 and -2 leave result empty, so no toast is shown and onResult is
        // not called.
        when (errCode) {
            -2 -> result = "支付取消"
            -1 -> result = "支付失败,请稍后重试"
            0 -> result = "支付成功"
        }

        val runnable =
            Runnable { val isPaySuccess = errCode == BaseResp.ErrCode.ERR_OK
                if (result.isNotEmpty()) {
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                    onResult(isPaySuccess)
                } }
        ArchTaskExecutor.getMainThreadExecutor().execute(runnable)
    }
}
