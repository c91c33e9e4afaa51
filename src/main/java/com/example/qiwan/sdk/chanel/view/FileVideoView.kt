/*
 * Provides a tap-to-upload video box that works like the image box. A debounced tap opens the
 * picker with a size filter and a type filter. The first picked file's path is uploaded through
 * uploadImageList, and after a reset the first result is passed to callBack.
 */
package com.example.qiwan.sdk.chanel.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qiwan.sdk.R
import app.config.ConfigFactory
import ui.callback.ListSink
import upload.ImageUploader

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object

    var attachFragment: GPlayBaseFragment? = null
    /**
     * This is renamed for the JVM so the generated setter does not clash with setCallBack below,
     * which has the same signature.
     */
    @set:JvmName("assignCallBack") var callBack: ListSink? = null
    init {
        AnimUtils.inflate(this, R.layout.chanel_file_video_view,true)
        val imageBut = findViewById<View>(R.id.seven_play_up_load_video_v1)
        imageBut?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                pickVideo()
            }
        }
    }
    fun uploadVideo(mVideoPath: String) {
        // reset comes first, and submit follows only for a non-empty upload result, carrying just
        // its first entry.
        callBack?.reset()
        ImageUploader.getLazyInstance().uploadImageList(listOf(mVideoPath),attachFragment?.lifecycleScope) { fileLs ->
            if (fileLs.isNotEmpty())
                callBack?.submit(listOf(fileLs[0]))
        }
    }
    fun pickVideo() {
        ConfigFactory.getInstance()
            .createDefaultConfig()
            .filterSize { mSize ->//大小过滤，单位字节
                Log.d("FileVideoView","upLoadVideo: mSize $mSize")
                Log.d("FileVideoView","upLoadVideo: mSize ${mSize >= 100 * 1024 * 1024}")
                // This returns true for 104,857,600 bytes (100 × 1024 × 1024) or more. A file of
                // exactly 100 MiB gives true, and one byte less gives false.
                mSize >= 100 * 1024 * 1024//大于100M
            }
            .filterType {//文件后缀过滤
                Log.d("FileVideoView","upLoadVideo: mVideoType $it")
                // This returns true for every type whose text does not end in "mp4", ignoring
                // case. The "ex" prefix cannot form that suffix, so "MP4" gives false and "mov"
                // gives true.
                !("ex" + it).endsWith( "mp4",true)
            }
            .setCallback { albums ->
                if (albums.isNotEmpty()){
                    val mediaFile = albums[0]
                    // A missing path becomes an empty string and is still passed to uploadVideo.
                    val videoPath = mediaFile.path ?: ""
                    uploadVideo(videoPath)
                }
            }
            .showPanel(attachFragment)
    }


    fun setCallBack(mCallBack: ListSink?) {
        this.callBack = mCallBack
    }
}
