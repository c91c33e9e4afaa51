/*
 * Base activity that scales every screen to a fixed width in dp and pins the font scale at 1.
 * getResources resets a non-1 font scale and, on the main thread only, re-applies AutoSize density
 * from getSizeInDp. onCreate applies the same conversion once and sets pan mode for the soft
 * keyboard. Each resume hides the system bars, and memory callbacks are passed on to Glide.
 */
package com.example.qi.wan.game.xy_365_base

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.example.qi.wan.game.xy_365_base.uitl.hideSystemBars
import com.example.qiwan.sdk.R

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt

import app.AppContextHolder

/**
 * 以屏幕宽度为基准进行适配，并固定字体缩放为1
 */
open class GPlayBaseActivity : SupportActivity(), CustomAdapt {

    private fun hideSysUIs() {
        hideSystemBars()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        resources.run {
            if (configuration.fontScale != 1f) {
                Configuration().let {
                    it.fontScale = 1f
                    // Writes a configuration whose font scale is 1 back into these resources, so
                    // system font size settings do not enlarge text.
                    updateConfiguration(it, displayMetrics)
                }
            }
        }
        //必须在getResources()方法中实现屏幕适配；
        if (Looper.myLooper()==Looper.getMainLooper()){
            //仅在主线程中刷新density
            AutoSizeCompat.autoConvertDensity(resources, sizeInDp, true)
        }
        return resources
    }

    /**
     * A resource value of 360 gives 360f; because isBaseOnWidth is true, AutoSize sets density so
     * the screen width equals that many dp.
     */
    override fun getSizeInDp(): Float =
        AppContextHolder.getContext().resources.getInteger(R.integer.g_base_screen_width) * 1.0f

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Forced before super so the activity never sees a font scale other than 1 after a
        // configuration change.
        if (newConfig.fontScale != 1f) {
            newConfig.fontScale = 1f
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //软键盘弹出时平移窗口;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSize.autoConvertDensity(this, sizeInDp, true)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Lets Glide release its caches when the system runs low on memory.
        Glide.with(this).onLowMemory()
    }


    override fun onResume() {
        super.onResume()
        hideSysUIs()

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.with(this).onTrimMemory(level)
    }

    override fun isBaseOnWidth() = true

}
