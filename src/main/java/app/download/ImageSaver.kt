/*
 * Saves a base64 PNG or JPEG data URL as an image file in the app's cache directory and reports
 * the result through a SaveCallback. Callers take the shared instance, chain setUrl and
 * setListener, then call saveImage. Those values stay on the instance and are reused by later
 * calls until they are replaced. writeImageFile strips the prefix, decodes the bytes into a
 * bitmap, re-compresses it at quality 100, and records each saved file so deleteAll can remove
 * them.
 */
package app.download

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import com.blankj.utilcode.util.FileUtils
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import java.io.File
import java.io.FileOutputStream

class ImageSaver private constructor() {

    companion object {
        private var instance: ImageSaver? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards, so url,
         * listener and savedFiles are shared by every caller.
         */
        fun getInstance(): ImageSaver {
            val saver = instance ?: ImageSaver()
            instance = saver
            return saver
        }
    }

    private var url = ""
    private var listener: SaveCallback? = null
    val pngPrefix = "data:image/png;base64,"
    val jpegPrefix = "data:image/jpeg;base64,"

    fun saveImage() {
        if (url.isEmpty()) {
            return
        }
        // Only data URLs are written; any other non-empty URL gets onSaved(null) and no file is
        // made.
        if (URLUtil.isDataUrl(url)) {
            writeImageFile()
        } else {
            listener?.onSaved(null)
        }
    }

    private fun writeImageFile() {
        // A data URL with any other media type falls through this check, and no callback is made.
        if (url.startsWith(pngPrefix) || url.startsWith(jpegPrefix)) {
            val decodedImageData: ByteArray = try {
                Base64.decode(if (url.startsWith(pngPrefix)) url.replace(pngPrefix, "") else url.replace(jpegPrefix, ""), Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                listener?.onError()
                return
            }

            val fileName = if (url.startsWith(pngPrefix)) "${System.currentTimeMillis()}.png" else "${System.currentTimeMillis()}.jpeg"
            val file = File(getCacheDirectory(), fileName)
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(file)
                // If the bytes are not a decodable image, the bitmap is null, so compress throws
                // and the catch below reports onError.
                val bitmap = BitmapFactory.decodeByteArray(decodedImageData, 0, decodedImageData.size)
                bitmap.compress(if (url.startsWith(pngPrefix)) {
                    Bitmap.CompressFormat.PNG
                } else {
                    Bitmap.CompressFormat.JPEG
                }, 100, output)
                output.flush()
                listener?.onSaved(file)
                savedFiles.add(file)
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onError()
            } finally {
                try {
                    output?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    private val savedFiles = mutableListOf<File>()

    fun setUrl(url: String): ImageSaver {
        this.url = url
        return this
    }

    fun setListener(listener: SaveCallback): ImageSaver {
        this.listener = listener
        return this
    }

    fun getCacheDirectory(): File {
        var appCacheDir: File
        val context: Context = SevenPlaySDK.getContext()
        // Uses the external cache when storage is mounted or built in, and falls back to the
        // internal cache when externalCacheDir is null.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            appCacheDir = context.externalCacheDir ?: context.cacheDir
        } else {
            appCacheDir = context.cacheDir
        }
        return appCacheDir
    }

    fun deleteAll() {
        savedFiles.forEach {
            FileUtils.delete(it)
        }
    }
}
