/*
 * Bridges DefaultLifecycleObserver events to an XViewLifeCycleObserver, forwarding only start,
 * stop and destroy; with a null observer every callback does nothing.
 */
package com.example.qi.wan.game.xy_365_base.widgets.xview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class XViewLifeCycleObserverAdapter(private val mLifecycleOwner: LifecycleOwner,private val mObserver: XViewLifeCycleObserver?):
        DefaultLifecycleObserver{

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Passes the owner stored at construction, not the owner reporting the event.
        mObserver?.onDestroy(mLifecycleOwner)
    }


    override fun onStart(owner: LifecycleOwner) {
        mObserver?.onStart(mLifecycleOwner)
    }

    override fun onStop(owner: LifecycleOwner) {
        mObserver?.onStop(mLifecycleOwner)
    }
}
