/*
 * Names the five display states a loading view can show.
 */
package app.ui.loading

/**
 * 显示的状态枚举
 */
enum class LoadingState {
    None, Loading, Content, Empty, Error
}
