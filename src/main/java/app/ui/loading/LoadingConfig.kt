package app.ui.loading

import app.AppContextHolder
import com.example.qiwan.sdk.R

/**
 * 状态切换时各个状态的显示控制，可用于全局修改
 */
object LoadingConfig {
    //显示空状态页面时，是否也显示内容，默认否
    var showContent = false
    //显示空状态页面时，是否也显示超时后的进度条，默认否
    var showProgress = false
    //显示空状态页面时，是否也显示超时后的加载失败文案，默认否
    var showError = false
    //是否支持空状态页面点击事件，默认不支持
    var enableRetry = false
    //当加载超时后，是否现在加载中，默认不显示
    var showLoading = false
    //空状态开关，默认否
    var showEmpty = false
    //超时时间
    var timeout = 120L
    //空文案
    var noMsg: String = AppContextHolder.getContext().getString(R.string.g_base_no_msg)
    //加载失败文案
    var stateLoadFailed: String = AppContextHolder.getContext().getString(R.string.g_base_state_layout_load_failed)

    //加载中布局文件
    var loadingLayout = R.layout.g_base_loading_layout_loading
    //显示内容布局文件
    var contentLayout = 0
    //空状态布局文件
    var emptyLayout = R.layout.g_base_loading_layout_empty
    //加载失败布局文件
    var errorLayout = R.layout.g_base_loading_layout_error

}
