/*
 * Collects a request's URL, listeners, file, raw body and caller parameters through chained
 * setters, then turns them into a RetrofitRequest in build(). When no raw body is set, build()
 * replaces the plain parameters with a signed, encrypted three-entry map. buildSignedParams merges
 * fixed device and account fields with the caller's parameters and signs the values. It then
 * encrypts the merged map as JSON and stores the game id, signature and ciphertext under names
 * from makeRandomKey. The setters only store values, so they may be called in any order before
 * build().
 */
package api

import app.account.AccountUtils
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import app.network.CancelListener
import app.network.ErrorListener
import app.network.FailureListener
import app.network.ProgressListener
import app.network.StringSuccessListener
import app.network.SuccessListener
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.example.qi.wan.game.xy_365_base.uitl.AesUtil
import com.example.qi.wan.game.xy_365_base.uitl.AppInfoUtil
import com.example.qi.wan.game.xy_365_base.uitl.DeviceIdHelper
import com.example.qi.wan.game.xy_365_base.uitl.Md5Util
import com.google.gson.Gson
import app.url.GameConfig as Config
import network.bean.RequestType
import app.AppContextHolder
import okhttp3.RequestBody
import java.io.File
import java.util.TreeMap
import java.util.HashMap

/**
 * One builder per request; converter is passed through unchanged to the RetrofitRequest and fixes
 * the result type T.
 */
class RequestBuilder<T : Any>(private val converter: RequestType<T>) {

    private var url: String? = null
    private var file: File? = null
    private var files: List<File> = mutableListOf()
    private var body: RequestBody? = null
    private var context: Context? = null

    private var parseData: Boolean = true

    private var progressListener: ProgressListener? = null
    private var stringListener: StringSuccessListener? = null
    private var failureListener: FailureListener? = null
    private var errorListener: ErrorListener? = null
    private var successListener: SuccessListener<in T>? = null
    private var cancelListener: CancelListener? = null
    private var path: String? = null

    private var tag: String? = null

    //cookie
    private var cookie: String? = null


    //参数
    private val params: HashMap<String, Any> =
        HashMap()

    private val gson = Gson()

    fun setUrl(url: String?): RequestBuilder<T> {
        this.url = url
        return this
    }

    //构造
    fun build(): RetrofitRequest<T> {
        // A raw body takes precedence: params are then neither signed nor sent, and an empty map
        // is passed instead.
        return RetrofitRequest(
            Config.getInstance().resolveApiUrl(this.url),
            if (body == null) buildSignedParams() else HashMap(),
            path,
            cookie,
            tag,
            progressListener,
            successListener,
            cancelListener,
            stringListener,
            failureListener,
            errorListener,
            body,
            converter,
            parseData,
            file,
            context,
            files,
        )
    }

    /**
     * 签名
     */
    private fun buildSignedParams(): HashMap<String, Any> {
        // random is 0..9 and picks the key order; for example, 4 sorts keys ascending and 7
        // descending. It is stored as "rand" and stays in the encrypted payload.
        val random = (Math.random() * 10).toInt()
        val dataMap = TreeMap<String, String>() { o1, o2 ->
            if (random % 2 == 0) {
                (o1 ?: "").compareTo(o2 ?: "")
            } else {
                (o2 ?: "").compareTo(o1 ?: "")
            }
        }
        dataMap["rand"] = random.toString()
        dataMap["aps"] = AppInfoUtil.getSevenPlayChannel(AppContextHolder.getContext())
        dataMap["device"] = DeviceIdHelper.getDeviceId(AppContextHolder.getContext())
        dataMap["idfa"] = DeviceUtils.getUniqueDeviceId()
        // Written into params, not dataMap, so it is copied over in the loop below and stays in
        // params for any later build().
        if (url == "/auth" || url == "/authorize") {
            params["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        dataMap["game"] = Config.getInstance().gameId
        dataMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        dataMap["imei"] = DeviceIdHelper.getDeviceId(AppContextHolder.getContext())
        dataMap["phoneModel"] = (if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND)
        dataMap["model"] = (if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL)
        dataMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        dataMap["sdkVersion"] = AppInfoUtil.getSevenPlayGameVersion(AppContextHolder.getContext())
        dataMap["key"] = Config.getInstance().gameKey
        dataMap["action"] = url ?: ""
        dataMap["encrypt"] = "1"
        dataMap["uid"] = AccountUtils.getUid()
        dataMap["token"] = AccountUtils.getToken()

        val sbPlain = StringBuilder()
        // Copied after the fixed fields, so a caller key such as "uid" overrides the built-in
        // value; values become strings via toString().
        params.entries.forEach {
            dataMap[it.key] = it.value.toString()
        }

        //sign s 参数
        dataMap["time"] = (System.currentTimeMillis() / 1000).toString()
        // The signature covers only the values, concatenated in the comparator's order, with no
        // keys. For ascending order with just a=1 and b=2 the text is "12".
        dataMap.values.forEach {
            sbPlain.append(it)
        }
        val txt: String = sbPlain.toString()
        // Base64.DEFAULT breaks lines every 76 characters, so newlines are removed before hashing.
        val dataStr = Base64.encodeToString(txt.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            .replace("\n", "")

        //md5加密后就是sign
        val sign = Md5Util.md5(dataStr)

        // Stays empty, so "d" is sent empty, when the game id digest is not longer than 24
        // characters or encryption throws.
        var encryption: String = ""
        // These three are signed but left out of the encrypted JSON; "key" is therefore never
        // sent.
        dataMap.remove("action")
        dataMap.remove("key")
        dataMap.remove("game")

        val postData: String = gson.toJson(dataMap)
        try {
            val key = Md5Util.md5(Config.getInstance().gameId)
            // The third argument is the 16 characters at indices 8 to 23 of the game id digest.
            if (key.length > 24) {
                encryption = AesUtil.encrypt(
                    postData,
                    Md5Util.md5(Config.getInstance().gameKey),
                    key.substring(8, 24))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The result holds three entries, whose names change on every call.
        return HashMap<String, Any>().apply {
            putAll(
                mapOf(
                    makeRandomKey("g") to Config.getInstance().gameId,
                    makeRandomKey("s") to sign,
                    makeRandomKey("d") to encryption
                )
            )
        }
    }

    /**
     * Builds a name as gameId followed by a random-letter string with original placed in it, then
     * the position digit. For gameId "G", random "xYz" and position 0: reversed it is [z,Y,x],
     * becoming [s,Y,x] for "s", and joined, reversed and suffixed it gives "GxYs0".
     */
    private fun makeRandomKey(original: String): String {
        val str = StringBuilder(Config.getInstance().gameId)
        val length: Int = (2..8).random()
        val allChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        // The characters are distinct because they come from a shuffled list of distinct
        // characters.
        val string: String = allChar.toCharArray().asList().shuffled().subList(0, length).joinToString("")
        val position: Int = (0 until length).random()
        val strList: MutableList<String> = string.reversed().toCharArray().asList().map { it.toString() }.toMutableList()
        strList.set(position, original)
        val randomString: String = strList.joinToString("")
        str.append(randomString.reversed())
        str.append(position)
        return str.toString()
    }

    fun setErrorListener(iError: ErrorListener?): RequestBuilder<T> {
        this.errorListener = iError
        return this
    }

    fun setFailureListener(iFailure: FailureListener?): RequestBuilder<T> {
        this.failureListener = iFailure
        return this
    }

    fun setContext(context: Context): RequestBuilder<T> {
        this.context = context
        return this
    }

    fun addParam(key: String, value: Any): RequestBuilder<T> {
        params[key] = value
        return this
    }

    fun setSuccessListener(iSuccess: SuccessListener<in T>?): RequestBuilder<T> {
        this.successListener = iSuccess
        return this
    }

    fun setCallback(iSuccess: StringSuccessListener): RequestBuilder<T> {
        this.stringListener = iSuccess
        return this
    }

    fun setFile(file: String?): RequestBuilder<T> {
        this.file = file?.let { File(it) }
        return this
    }

    /**
     * A null map is ignored; existing keys are overwritten.
     */
    fun addParams(params: Map<String, Any>?): RequestBuilder<T> {
        if (params != null) {
            for ((key, value) in params) {
                this.params[key] = value
            }
        }
        return this
    }

}
