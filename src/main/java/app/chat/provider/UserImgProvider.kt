/*
 * Binds images the user sent to a row showing the time, read status, avatar and the image itself,
 * and opens an ImgPreviewPop when the image is tapped. The model's trimmed content is the image
 * URL, both in the row and as the preview's imgUrl.
 */
package app.chat.provider

import android.view.View
import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.UserMsgImgBean
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.lxj.xpopup.XPopup

/**
 * user 发送图片  的item绑定
 */
class UserImgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {

    init {
        // Only the image is registered, so it is the one child whose taps reach onChildClick.
        addChildClickViewIds(R.id.mImg)
    }

    override fun getLayoutId(): Int = R.layout.main_seven_play_provider_user_msg_img
    override fun getItemViewType(): Int = UserMsgImgBean.getTypeCode()

    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        data?.let {
            // Records the adapter position on the model; a null holder records 0.
            it.uiPos = helper?.layoutPosition?:0
        }
        helper
            ?.setText(R.id.mTime,data?.date)
            ?.setText(R.id.mReadingStatus,data?.isReadContent)
            ?.setImageNetUrlNor(R.id.mImg,(data?.content?:"").trim())
            ?.setImageNetUrl(R.id.mAvatar,data?.avatarImages?:"")

    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: ChatMessageItem,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mImg -> {

                // Taps on the same view inside the debounce window do nothing.
                if (DebouncingUtils.isValid(view)) {
                    val d = data.chatModel
                    // Popup height is the app screen height minus 40 dp, so 2000 px at density 3
                    // gives 1880 px.
                    val popH = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
                    // Width is capped at the fragment root width, falling back to 70% of the app
                    // screen width.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(adapter?.attachFragment?.requireView()?.width?:(ScreenUtils.getAppScreenWidth() * .7f).toInt())
                        .maxHeight(popH)
                        .popupHeight(popH)
                        .asCustom(ImgPreviewPop(context).apply {
                            imgUrl = (d?.content?:"").trim()
                        })
                        .show()
                }
            }
        }
    }

}
