package elbenia

import android.view.View
import scroll.ContentScrollMeasurer

/**
 * 内容布局所需要实现的接口（主要是内容剪切）
 */
interface ContentLayout {

    /**
     * The content layout exposes its keyboard control through this property.
     */
    val inputActionImpl: InputAction

    /**
     * Touch dispatch and delayed reset for the content go through this object.
     */
    val resetActionImpl: TouchResetAction

    /**
     * 设置内容的实际高度主要用于计算截取剪切
     *
     * @param targetHeight 目标高度
     */
    fun setContentHeight(targetHeight: Int)

    /**
     * 内容布局的位置
     *
     * @param l                       位于左边的位置
     * @param t                       位于顶部的位置
     * @param r                       位于右边的位置
     * @param b                       位于底部的位置
     * @param contentScrollMeasurer   滚动测量
     * @param defaultScrollHeight     默认打开滚动高度
     * @param canScrollOutsize        是否可以滚动到外部
     * @param reset                   内容是否需要复位
     * @param changed                 布局是否发生变化
     */
    fun layoutContent(l: Int, t: Int, r: Int, b: Int,
                      contentScrollMeasurer: MutableList<ContentScrollMeasurer>, defaultScrollHeight: Int,
                      canScrollOutsize: Boolean, reset: Boolean, changed: Boolean)

    /**
     * 滚动并处理内容
     *
     * @param contentScrollMeasurers 滚动测量
     * @param defaultScrollHeight    默认打开滚动高度
     * @param contentTranslationY    内容的Y方向偏移
     */
    fun scrollContent(contentScrollMeasurers: MutableList<ContentScrollMeasurer>, defaultScrollHeight: Int, contentTranslationY: Float)

    /**
     * 查找目标id所在的view
     *
     * @param id 目标id
     * @return view
     */
    fun findContentView(id: Int): View?
}
