/*
 * Binds chat items with the ServiceMoreMsgBean type code to a service card showing title, service
 * name, time, description and avatar. Tapping the bubble or its pop text opens a
 * ServiceMoreMsgPop. convert writes the row's layout position into the chat model and fills the
 * views. onChildClick reads the same model and passes its questionId to the popup. The popup is
 * sized from the attached fragment's root view when there is one, and from the app screen
 * otherwise.
 */
package app.chat.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.ChatBubbleView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.lxj.xpopup.XPopup
import app.chat.message.ChatMessageItem
import app.chat.message.ServiceMoreMsgBean
import app.chat.base.BaseMsgProvider

class ServiceMoreMsgProvider : BaseMsgProvider<ChatMessageItem, JssBaseViewHolder>() {

    init {
        // Both the bubble and the pop text are registered, so a tap on either one reaches
        // onChildClick.
        addChildClickViewIds(R.id.mBubbleLayout, R.id.mPopTv)
    }

    override fun getLayoutId(): Int = R.layout.main_seven_play_provider_service_more_msg_bean
    override fun getItemViewType(): Int = ServiceMoreMsgBean.getTypeCode()
    override fun convert(helper: JssBaseViewHolder?, item: ChatMessageItem) {
        val data = item.chatModel
        data?.let {
            it.uiPos = helper?.layoutPosition ?: 0
        }

        // 标题为空串时显示内容
        val title = if (data?.title?.isEmpty() == true){
            // Only an empty title falls back to the content; a null title or a null model skips
            // this branch and passes null to setText.
            data!!.content.trim()
        }else{
            data?.title
        }
        helper?.setText(R.id.mTitle,title)
            ?.setText(R.id.mServiceName,data?.authorName)
            ?.setText(R.id.mTime,data?.date)
            ?.setText(R.id.mDes,data?.description)
            ?.setImageNetUrl(R.id.mAvatar,data?.avatarImages?:"")
        // The tag joins the class name and the resolved title, so the title "Refund" gives
        // "ServiceMoreMsgProvider Refund".
        helper?.getView<ChatBubbleView>(R.id.mBubbleLayout)?.tag = "ServiceMoreMsgProvider $title"
    }

    override fun onViewAttachedToWindow(holder: JssBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each time the row attaches, the bubble is measured with unspecified (0) specs so it has
        // a measured size.
        holder.getView<ChatBubbleView>(R.id.mBubbleLayout).measure(0, 0)
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: ChatMessageItem,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mBubbleLayout,R.id.mPopTv -> {
                Log.d("ServiceMoreMsgProvider","onChildClick: ")
                // Repeated taps on the same view inside the debounce window are dropped.
                if (!DebouncingUtils.isValid(view)) return

                val d = data.chatModel
                // Width is capped at the fragment root width, or at 70% of the app screen width
                // when there is no fragment (1080 px gives 756). Height is capped at the fragment
                // or screen height minus 42 dp, so 2000 px minus 126 px at density 3 gives 1874.
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(adapter?.attachFragment?.requireView()?.width?:(ScreenUtils.getAppScreenWidth() * .7f).toInt())
                    .maxHeight((adapter?.attachFragment?.requireView()?.height?:ScreenUtils.getAppScreenHeight()) - SizeUtils.dp2px(42f))
                    .asCustom(ServiceMoreMsgPop(context).apply {
                        // A missing model or id gives an empty questionId.
                        questionId = (d?.questionId?:"")

                    })
                    .show()
            }
        }
    }

    companion object

}
