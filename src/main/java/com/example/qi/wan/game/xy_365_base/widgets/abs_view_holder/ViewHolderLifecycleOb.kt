/*
 * Makes every proxy a LifecycleEventObserver with an empty default, so registered holders can
 * override onStateChanged to react to activity events.
 */
package com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

interface ViewHolderLifecycleOb : LifecycleEventObserver {

    //使用此方法，对舅舅的上层来监听它的生命周期。
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

}
