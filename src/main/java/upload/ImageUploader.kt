/*
 * Compresses local images and uploads them one at a time, then hands the caller the uploaded file
 * names through a callback. Each entry point launches a coroutine on the caller's scope on the
 * main dispatcher. Each compression or upload runs on the IO dispatcher and is awaited before the
 * next one starts, so results keep the input order. Callback-based compression and network calls
 * are wrapped as suspend functions that resume with a FileData. Uploading is all-or-nothing: if
 * any file fails, the caller gets an empty list and a toast is shown; with a null scope nothing
 * runs and the callback is never called.
 */
package upload

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.account.AccountUtils
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import api.RetrofitRequest
import com.blankj.utilcode.util.FileUtils
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import network.bean.RequestType
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.lazy
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The constructor is private, so the one shared instance comes only from getLazyInstance.
 */
class ImageUploader private constructor() {

    /**
     * Holds the result of one compression or upload step. The defaults describe a success with an
     * empty path, so a failure must set isSuccess to false and give a message.
     */
    data class FileData(
        val mFilePath: String = "",
        val isSuccess: Boolean = true,
        val msg: String = "",
    )

    companion object {
        /**
         * SYNCHRONIZED makes sure callers who arrive at the same time on first use all get the
         * same instance.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ImageUploader()
        }

        fun getLazyInstance(): ImageUploader {
            return instance.value
        }
    }

    /**
     * This is added to each launched coroutine, so an uncaught exception is logged and its message
     * shown as a toast instead of crashing. When that happens, the result callback is not called.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d("UploadImgUtil", exception.toString())
            ToastUtil.showToastLimited(SevenPlaySDK.getContext(), exception.message)
        }
    }

    /**
     * Creates the cache subdirectory if it is missing, so each compression makes sure the folder
     * exists before Luban writes to it.
     */
    fun getLubanTargetDir(): String {
        return (SevenPlaySDK.getContext().cacheDir.absolutePath + "/LuBanImage/").also {
            FileUtils.createOrExistsDir(File(it))
        }
    }

    private fun uploadAllAsync(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit,
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val newList = mutableListOf<String>()
            // Each failure overwrites this message, so only the last failure is shown. The generic
            // failure text is used when no upload sets a message.
            var errorMsg = SevenPlaySDK.getContext().getString(R.string.chanel_img_up_load_failed)
            for (file in mLocalFileLs) {
                // Calling await right after async keeps the uploads sequential, so the second file
                // starts only after the first one returns.
                val fileData = async(Dispatchers.IO) { uploadFile(file) }.await()
                if (fileData.isSuccess) {
                    newList += fileData.mFilePath
                } else {
                    errorMsg = fileData.msg
                }
            }
            // For example, three files with one failure give two names; 2 < 3, so the caller gets
            // an empty list. An empty input gives 0 == 0, so the caller gets an empty list with no
            // toast.
            if (newList.size < mLocalFileLs.size) {
                res.invoke(listOf())
                ToastUtil.showToastLimited(SevenPlaySDK.getContext(), errorMsg)
            } else {
                res.invoke(newList)
            }
        }
    }

    private fun compressImages(
        mContext: Context,
        mScope: CoroutineScope?,
        mLocalFileLs: List<String>,
        res: (List<String>) -> Unit,
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val newList = mutableListOf<String>()
            for (file in mLocalFileLs) {
                // A failed compression still returns a path (the original one), so the output has
                // exactly one entry per input, in the same order.
                val compressed = async(Dispatchers.IO) { compressImage(mContext, file) }.await()
                newList.add(compressed.mFilePath)
            }
            res.invoke(newList)
        }
    }

    private suspend fun uploadFile(mFile: String): FileData {
        // Each listener below resumes the continuation once, which turns the request's callbacks
        // into the result of this suspend call.
        return suspendCoroutine { continuation ->
            RetrofitRequest.newBuilder(RequestType(String::class.java))
                .addParam("uid", AccountUtils.getUid())
                .addParam("token", AccountUtils.getToken())
                .setFile(mFile)
                .setUrl("/imagesUpload")
                .setCallback(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        try {
                            // A null body becomes an empty string, which JSONObject rejects. That
                            // goes to the catch block and reports a data error.
                            val responseJson = response ?: ""
                            parseUploadResponse(responseJson) {
                                continuation.resume(FileData(mFilePath = it))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continuation.resume(
                                FileData(
                                    isSuccess = false,
                                    msg = SevenPlaySDK.getContext().getString(R.string.data_exception)
                                )
                            )
                        }
                    }
                })
                .setErrorListener(object : ErrorListener {
                    // onError passes the server's message through, while onFailure below uses a
                    // fixed no-network string.
                    override fun onError(code: Int, msg: String) {
                        continuation.resume(FileData(isSuccess = false, msg = msg))
                    }
                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        continuation.resume(
                            FileData(
                                isSuccess = false,
                                msg = SevenPlaySDK.getContext().getString(R.string.str_not_network)
                            )
                        )
                    }
                })
                .build()
                .upload()
        }
    }

    /**
     * Throws JSONException when the body is not JSON or has no "info" object, and uploadFile
     * relies on that exception to report a data error. The callback runs only after parsing
     * succeeds.
     */
    private fun parseUploadResponse(json: String, res: (String) -> Unit) {
        val resultObj = JSONObject(json)
        val jsonObject = resultObj.getJSONObject("info")
        // optString returns an empty string when file_name is missing, and that still counts as a
        // successful upload.
        val fileName = jsonObject.optString("file_name")
        res.invoke(fileName)
    }

    /**
     * Never reports a failure: on a compression error it resumes with the original path, so the
     * upload goes ahead with the uncompressed file.
     */
    private suspend fun compressImage(mContext: Context, mLocalFile: String): FileData {
        return suspendCoroutine { continuation ->
            Luban.with(mContext)
                //初始化原图
                .load(mLocalFile)
                //忽略小于100kb的图片
                .ignoreBy(100)
                //保存目录
                .setTargetDir(getLubanTargetDir())
                .setFocusAlpha(false)
                .filter(NonGifPredicate)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    // Luban returns the output file, and its absolute path takes the place of the
                    // original in the list.
                    override fun onSuccess(file: File) {
                        Log.d("UploadImgUtil", "onSuccess: ${FileUtils.getSize(file)}")
                        continuation.resume(FileData(mFilePath = file.absolutePath))
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.d("UploadImgUtil", "Compress onError: ${e.message}")
                        continuation.resume(FileData(mFilePath = mLocalFile))
                    }
                }).launch()
        }
    }

    /**
     * A filter for Luban that returns false for empty paths and for names ending in .gif in any
     * letter case, so those files are left uncompressed.
     */
    object NonGifPredicate : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            return !TextUtils.isEmpty(path) && !path!!.lowercase(Locale.getDefault()).endsWith(".gif")
        }
    }

    /**
     * Compresses first, then uploads the compressed paths. Both stages use the same scope and
     * exception handler, and res runs on the main dispatcher.
     */
    fun uploadImages(
        mContext: Context,
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit,
    ) {
        compressImages(mContext, mScope, mLocalFileLs) { compressLs ->
            uploadAllAsync(compressLs, mScope) {
                res.invoke(it)//获取到已上传的文件地址
            }
        }
    }

    /**
     * Uploads the given paths as they are, without compressing them.
     */
    fun uploadImageList(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit,
    ) {
        uploadAllAsync(mLocalFileLs, mScope) {
            res.invoke(it)//获取到已上传的文件地址
        }
    }
}
