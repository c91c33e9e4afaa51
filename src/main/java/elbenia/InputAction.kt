package elbenia

import android.view.View
import android.widget.EditText

/**
 * @Description: 软键盘控制管理类
 */
interface InputAction {

    /**
     * InputAction当前的EditText
     *
     * @return EditText
     */
    fun getEditText() : EditText

    /**
     * 获取当前键盘的显示状态
     *
     * @return true for show
     */
    fun isKeyboardShowing(): Boolean

    /**
     * 隐藏键盘
     */
    fun hideInput()

    /**
     * 更新面板
     *
     * @param isFullScreen 是否是全屏的数据面板，类似于微信的表情面板，有些可能是选择框
     * @param panelId      面板id
     * @param panelHeight  高度
     */
    fun updatePanel(isFullScreen: Boolean, panelId: Int, panelHeight: Int)

    /**
     * Keyboard visibility and clearing focus are passed as two separate flags.
     */
    fun setKeyboardState(isKeyboardShowing: Boolean, clearFocus: Boolean)

    /**
     * Listeners are set through this interface rather than on the EditText directly.
     */
    fun setEditTextClickListener(l: View.OnClickListener)

    fun setEditTextFocusChangeListener(l: View.OnFocusChangeListener)

    fun focusEditText()
}
