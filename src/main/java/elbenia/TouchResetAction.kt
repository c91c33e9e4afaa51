package elbenia

import android.view.MotionEvent

/**
 * 事件及相关数据处理回调接口
 */
interface TouchResetAction {
    /**
     * 延迟执行
     *
     * @param runnable Runnable
     */
    fun postReset(runnable: Runnable)

    /**
     * Turns reset handling on or off. postReset still takes a Runnable either way.
     */
    fun setResetEnabled(enable: Boolean)

    /**
     * 触摸事件分发（Controller）
     *
     * @param ev Event
     */
    fun handleTouch(ev: MotionEvent): Boolean

    /**
     * 触摸事件是否被消耗（intercept）
     *
     * @param ev      Event
     */
    fun handleTouchConsume(ev: MotionEvent, consume: Boolean): Boolean

}
