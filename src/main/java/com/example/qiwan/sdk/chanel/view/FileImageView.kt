/*
 * Provides a tap-to-upload image box. A debounced tap opens the media picker on attachFragment,
 * the first picked file is uploaded, and the first uploaded result goes to callBack.
 * attachFragment and callBack are read only at pick and upload time, so both need to be set before
 * the user taps.
 */
package com.example.qiwan.sdk.chanel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qiwan.sdk.R
import app.config.ConfigFactory
import ui.callback.ListCallback
import upload.ImageUploader

class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object

    var attachFragment: GPlayBaseFragment? = null
    /**
     * The setter gets its own JVM name because the generated setter would otherwise have the same
     * signature as setCallBack below.
     */
    @set:JvmName("assignCallBack") var callBack: ListCallback? = null
    init {
        AnimUtils.inflate(this, R.layout.chanel_file_image_view,true)
        val imageBut = findViewById<View>(R.id.seven_play_up_load_img_v1)
        imageBut?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                pickImage()
            }
        }
    }

    fun pickImage() {
        ConfigFactory.getInstance().createDebugConfig(false)
            .setCallback { albums ->
                if (albums.isNotEmpty()){
                    val mediaFile = albums[0]
                    // A missing path becomes an empty string and is still uploaded.
                    val mImgPath = mediaFile.path ?: ""
                    uploadImage(mImgPath)
                }
            }
            .showPanel(attachFragment)
    }

    fun uploadImage(mImgPath: String) {
        // reset is called before the upload starts, and submit follows only when the upload
        // returns at least one file. With an empty result, the callback sees only reset.
        callBack?.reset()
        ImageUploader.getLazyInstance().uploadImages(context, listOf(mImgPath),attachFragment?.lifecycleScope) { fileLs ->
            if (fileLs.isNotEmpty())
                callBack?.submit(listOf(fileLs[0]))
        }
    }

    fun setCallBack(mCallBack: ListCallback?) {
        this.callBack = mCallBack
    }
}
