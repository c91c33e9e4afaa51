/*
 * Turns a Retrofit String response into listener calls, either passing the raw body on or parsing
 * a JSON envelope whose code and "data" field are checked before data is converted to the
 * request's type. Cancels, other network failures, HTTP errors, server error codes and parse
 * errors each go to their own listener. Both completion paths close every loading dialog on the
 * main thread.
 */
package app.network

import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import app.loading.LoadingDialog
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import network.bean.CommonBean
import network.bean.RequestType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every listener is optional; parseData false skips envelope parsing, and requestType supplies the
 * target type plus whether empty data is accepted.
 */
internal class ResponseCallback<T> constructor(private var progressListener: ProgressListener?, private var successListener: SuccessListener<in T>?, cancelListener: CancelListener?, stringListener: StringSuccessListener?, failureListener: FailureListener?, private val parseData: Boolean, errorListener: ErrorListener?, private var requestType: RequestType<T>) : Callback<String> {

    private var cancelListener: CancelListener? = null
    private var stringListener: StringSuccessListener? = null
    private var failureListener: FailureListener? = null
    private var errorListener: ErrorListener? = null
    private val gson: Gson

    init {
        this.cancelListener = cancelListener
        this.stringListener = stringListener
        this.errorListener = errorListener
        this.failureListener = failureListener
        gson = Gson()
    }

    /**
     * Closes all LoadingDialogs, posted to the main thread so it works whichever thread calls it.
     */
    fun dismissLoading() {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            LoadingDialog.dismissAll()
        }
    }

    /**
     * A String result goes to the setCallback listener and to a listener set through
     * setSuccessListener, which for a String type takes Strings.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deliverString(text: String) {
        stringListener?.onSuccess(text)
        (successListener as SuccessListener<in String>?)?.onSuccess(text)
    }

    /**
     * A cancelled call goes to cancelListener and any other failure to failureListener; both paths
     * then hide progress and dismiss dialogs.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        LogUtils.d("onResponse " + t.message)
        if (!call.isCanceled) {
            failureListener?.onFailure()
        } else {
            cancelListener?.onCancel()
        }
        progressListener?.hideLoading()
        dismissLoading()
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Dialogs close before any listener runs, on success and error paths alike.
        dismissLoading()
        if (response.isSuccessful) {
            try {
                // In raw mode the body, possibly null, goes only to stringListener;
                // successListener is never called.
                if (!parseData) {
                    stringListener?.onSuccess(response.body())
                    return
                }
                Log.d("onResponse", "response " + response.body())
                val type: Type = requestType.mType
                // A body that is not a JSON object with code and message throws here and is
                // reported through the catch as code 3000.
                val jsonElement = JsonParser().parse(response.body())
                val commonData: CommonBean = gson.fromJson(jsonElement, CommonBean::class.java)
                LogUtils.dTag("onResponse " + commonData.message)
                // Any code other than 200 goes to errorListener with the server message, or a
                // fixed text if that message is empty.
                if (commonData.code == 200) {
                    val responseJson = jsonElement.getAsJsonObject()
                    // get returns null only when the key is absent; "data": null arrives as
                    // JsonNull, so a String request then receives the text null.
                    val json: JsonElement? = responseJson.get("data")
                    if (json != null) {
                        // An empty "[]" or "{}" data field counts as an error unless the request type
                        // ignores results. A null or empty server message falls back to a fixed
                        // text.
                        if ((gson.toJson(json) == "[]" || gson.toJson(json) == "{}") && !requestType.ignoreRes) {
                            errorListener?.onError(commonData.code, commonData.message.let { if (it.isNullOrEmpty()) "请求失败" else it })
                            return
                        }
                        // For String requests a primitive yields its raw value, so data "abc"
                        // gives abc without quotes, while objects and arrays give their JSON text.
                        if (type === String::class.java) {
                            if (json.isJsonPrimitive) {
                                deliverString(json.getAsString())
                            } else {
                                deliverString(json.toString())
                            }
                        } else {
                            successListener?.onSuccess(gson.fromJson(responseJson.get("data"), type))
                        }
                    } else if (type === String::class.java) {
                        deliverString("")
                    } else {
                        successListener?.onSuccess(gson.fromJson(responseJson.get("data"), type))
                    }
                } else {
                    errorListener?.onError(commonData.code, commonData.message.let { if (it.isNullOrEmpty()) "数据异常" else it })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions from parsing or from a listener itself are reported as code 3000 with
                // the exception message.
                errorListener?.onError(3000, e.message.toString())
            }
        } else {
            // A non-2xx status passes the HTTP status code and reason phrase.
            errorListener?.onError(response.code(), response.message())
        }
    }
}
