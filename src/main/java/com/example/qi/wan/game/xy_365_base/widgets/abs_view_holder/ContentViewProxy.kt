/*
 * Contract for views that add and remove themselves in a parent; every member has an empty
 * default, so implementers override only what they need.
 */
package com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder

/**
 * @ description:内容显示的代理
 * addToParent
 * removeFromParent
 * onReViews
 * removeAllFromParent:从父容器中移除自己和依赖的View
 *
 */
interface ContentViewProxy : ViewHolderLifecycleOb {

    //在父容器中添加自己。
    fun addToParent(mProxy: ContentViewProxy?) {
    }

    //在父容器中添加自己。
    fun addToParent(mPreView: ViewHolderContentView?) {
    }


    /**
     * Called on the covered holder when the one above it is removed.
     */
    fun onReViews() {
    }


    fun removeAllFromParent() {
    }

    /**
     * 从parent中移除自身
     */
    fun removeFromParent() {
    }

}
