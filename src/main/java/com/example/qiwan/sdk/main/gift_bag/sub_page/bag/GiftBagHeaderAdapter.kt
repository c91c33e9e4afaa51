/*
 * Supplies banner pages: each page inflates the header list item, and binding loads the item's
 * images URL into its ImageView. addAll is the only shown way to change the data, and it replaces
 * the whole list before telling the banner to redraw.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gift.GiftBannerBean
import com.example.qi.wan.game.xy_365_base.uitl.downloadAndShow
import com.example.qiwan.sdk.R
import com.youth.banner.adapter.BannerAdapter

class GiftBagHeaderAdapter(
    data: List<GiftBannerBean>?,
    val context: Context,
) : BannerAdapter<GiftBannerBean, GiftBagHeaderAdapter.GiftBagHeaderViewHolder>(data) {


    /**
     * Obtained once in init from the given context and reused by every onCreateHolder call.
     */
    private var layoutInflater: LayoutInflater? = null

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Clears first, so a null list leaves the banner with no items; otherwise the new items
     * replace the old ones.
     */
    fun addAll(list: Collection<GiftBannerBean>?) {
        mDatas.clear()
        list?.let { mDatas.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindView(holder: GiftBagHeaderViewHolder?, data: GiftBannerBean?, position: Int, size: Int) {
        holder?.let {
            // A null bean or a null images field is passed as an empty string.
            it.imageView.downloadAndShow(data?.images ?: "")
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {

        val view = layoutInflater?.inflate(R.layout.main_gift_bag_fragment_header_list_item, parent, false)
            ?: View(context)
        // Each banner page fills the pager in both directions.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return GiftBagHeaderViewHolder(view)
    }

    /**
     * Looks up the image view once per inflated page, so binding does not search for it again.
     */
    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView : ImageView
        init {
            imageView = view.findViewById(R.id.mImage)
        }

    }
}
