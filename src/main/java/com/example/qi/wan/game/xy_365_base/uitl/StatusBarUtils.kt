/*
 * Switches an AppCompatActivity to full screen by hiding the status and navigation bars and its
 * action bar.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 全屏显示
 */
fun Context.hideSystemBars() {
    // Any other Context is left unchanged.
    if (this is AppCompatActivity) {
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
            // Setting false means the bars are drawn for a dark background, with light icons.
            windowInsetsController.isAppearanceLightNavigationBars = false
            windowInsetsController.isAppearanceLightStatusBars = false
            // 可选：设置系统栏行为
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // 隐藏ActionBar
        supportActionBar?.hide()
    }
}
