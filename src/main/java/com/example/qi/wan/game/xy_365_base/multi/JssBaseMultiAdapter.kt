/*
 * Base adapter for multi-type lists that takes its providers from a supplied ProviderSource and
 * registers each of them when constructed. Each row's view type comes from the item's own
 * itemType, and an optional lifecycle owner is kept for callers to read.
 */
package com.example.qi.wan.game.xy_365_base.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.example.qi.wan.game.xy_365_base.multi.basic.JssBaseProviderMultiAdapter
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder

import com.chad.library.adapter.base.entity.MultiItemEntity

import app.chat.base.BaseMsgProvider

import multitype.ProviderSource

abstract class JssBaseMultiAdapter<T : MultiItemEntity, P : BaseMsgProvider<T, JssBaseViewHolder>>(
    mProviders: ProviderSource<T, P>,
    mData: MutableList<T>? = null
) : JssBaseProviderMultiAdapter<T, JssBaseViewHolder>(mData), ProviderSource<T, P> by mProviders {

    var lifecycleOwner: LifecycleOwner? = null
        private set

    fun addLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }


    fun clears() {
        // Empties the backing list and then refreshes the whole list in one step.
        data.clear()
        notifyDataSetChanged()
    }

    // Register every provider supplied by the source with this adapter
    init {
        listItemProvider().forEach { provider ->
            addItemProvider(provider)
        }
    }

    override fun getItemType(data: List<T>, position: Int): Int {
        // The item reports its own view type, so this position must be a valid index into data.
        return data[position].itemType
    }

    fun getJssRecyclerView(): RecyclerView {
        return super.recyclerView
    }
}
