/*
 * Shows an image message from customer service in the chat list and opens a preview popup when the
 * image is tapped. The constructor registers the image view for child clicks. convert binds the
 * sender name, time, image URL and avatar from the item's chat model. onChildClick sizes the
 * preview and shows it.
 */
package app.chat.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.lxj.xpopup.XPopup
import app.chat.base.BaseMsgProvider
import app.chat.message.ChatMessageItem
import app.chat.message.ServiceImgMsgBean

/**
 * 客服发送的图片消息 BaseMsgProvider。
 */
class ServiceImgMsgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {
    init {

        // Without this registration the adapter never routes taps on the image to onChildClick.
        addChildClickViewIds(R.id.mImg)
    }

    override fun getLayoutId(): Int { return R.layout.main_seven_play_provider_service_img_msg_bean
    }

    override fun getItemType(): Int { return ServiceImgMsgBean.getTypeCode() }

    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        // Keeps the row's adapter position on the model, or 0 when the holder is null.
        data?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, data?.authorName)
                ?.setText(R.id.mTime, data?.date)
                ?.setImageNetUrlNor(R.id.mImg, (data?.content ?: "").trim())
                ?.setImageNetUrl(R.id.mAvatar, data?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View,
                              data: ChatMessageItem, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {
                // Ignores repeat taps inside the debounce window, so one tap opens only one
                // preview.
                if (!DebouncingUtils.isValid(view)) return
                val model = data.chatModel
                // 点击图片展示预览弹窗。
                val pop = ImgPreviewPop(getContext())
                pop.imgUrl = (model?.content ?: "").trim()
                val maxViewWidth: Int? = getAdapter()?.attachFragment?.requireView()?.width
                // The width comes from the attached fragment's view when there is one, otherwise
                // 70% of the app screen width, e.g. 1080 px gives 756.
                val maxWidth = maxViewWidth ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                // Leaves 40dp of space, e.g. a 1920 px height at 3x density gives 1920 - 120 =
                // 1800.
                val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
                XPopup.Builder(getContext())
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeight)
                        .asCustom(pop)
                        .show()
            }
        }
    }
}
