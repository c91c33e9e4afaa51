/*
 * Optional start, stop and destroy callbacks with empty defaults, so implementers override only
 * the lifecycle events they need.
 */
package com.example.qi.wan.game.xy_365_base.widgets.xview

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

interface XViewLifeCycleObserver :LifecycleObserver{

    fun onStart(lifecycleOwner: LifecycleOwner){}

    fun onStop(lifecycleOwner: LifecycleOwner){}

    fun onDestroy(lifecycleOwner: LifecycleOwner){}
}
