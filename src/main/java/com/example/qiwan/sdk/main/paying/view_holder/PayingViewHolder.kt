/*
 * Shows the payment panel: it lists the pay methods returned for an order, lets the user pick one,
 * and hands the order to PayHelper to pay. initView resets the shared PayHelper instance and
 * registers this holder as its result listener. It then fills the header texts from the game
 * config and the order, and loads the method list. PayHelper later calls back through onShowDialog
 * and onResult. mDataLs holds the raw response, mPayMethodRows holds the adapter's row maps, and
 * mCurrentPos indexes those rows as the selection. Because initView and the pay calls read mParam,
 * setParam has to happen before they run.
 */
package com.example.qiwan.sdk.main.paying.view_holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.uitl.GameConfigBean
import com.example.qi.wan.game.xy_365_base.uitl.ImageLoader
import com.example.qi.wan.game.xy_365_base.uitl.SpannableTextBuilder
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.uitl.AnimUtils
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.h5.SevenPlayWebViewActivity
import app.callback.PayMethod
import app.callback.PlayResultListener
import app.network.ErrorListener
import app.network.SuccessListener
import app.url.UrlBuilder
import order.PayOrder
import pay.bean.PayBeanList

class PayingViewHolder(
    context: Context,
    mParentView: ViewGroup
) : AbsViewHolder(
    context, mParentView
), View.OnClickListener, AdapterView.OnItemClickListener, PlayResultListener {
    //默认加载数据
    private val mDataLs: MutableList<PayMethod> = ArrayList<PayMethod>()

    //list
    private val mPayMethodRows: MutableList<MutableMap<String, Any?>> =
        ArrayList<MutableMap<String, Any?>>()
    private var mLoading: LoadingLayout? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mListView: ListView? = null
    private var mAdapter: SimpleAdapter? = null
    /**
     * Index into mPayMethodRows of the selected method. It starts at 0, so the first row is
     * preselected, and toPay checks it against the current row count.
     */
    private var mCurrentPos = 0

    //数据
    private var mParam: PayOrder? = null

    private var mPayResult: ActivityResultLauncher<Intent?>? = null

    /**
     * description 创建弹窗
     */
    private fun createDialogV2() {
        // Nothing happens if the mPayDialog view was not found in initView; the same holds for
        // dismissDialogV2.
        mPayDialog?.let { AnimUtils.showView(it) }
    }

    /**
     * description 关闭弹窗
     */
    private fun dismissDialogV2() {
        mPayDialog?.let { AnimUtils.hideView(it) }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // On the direct-pay path the previous view is left as is, and this panel stays hidden
        // because getPayListChanel sets it to GONE. Otherwise the previous view is animated out
        // and this panel is shown.
        if (PayHelper.getInstance().shouldInterceptBack()) return
        mPreView?.let { AnimUtils.hideView(it) }
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Overrides:
     * Returns {@link R.layout.main_seven_play_paying_view_holder}
     */
    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_paying_view_holder
    }

    /**
     * Overrides:
     * InitView
     */
    override fun initView() {
        // Resetting first clears state left by an earlier payment. This holder then becomes the
        // listener that PayHelper reports results to.
        PayHelper.getInstance().reset()
        PayHelper.getInstance().playResultListener = this

        //loading
        mLoading = mContentView?.findViewById(R.id.mLoading)

        //tabMode
        tabMode = mContentView?.findViewById(R.id.tabMode)

        //dialog
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)

        //order
        mPayOrder = mContentView?.findViewById(R.id.seven_play_pay_order)

        //点击空白处关闭
        mContentView?.setOnClickListener {
            // A tap on the content background closes the panel, unless a child view consumes the
            // click.
            removeFromParent()
        }

        //tabMode
        val config: GameConfigBean? = SevenPlaySDK.getConfigurator().gameConfig
        tabMode?.setText(config?.getCompanyInformation() ?: "")
        // A null mParam or orderId turns into the text "null" through String.valueOf.
        var ext: String = java.lang.String.valueOf(mParam?.orderId)
        mPayOrder?.let { order ->
            val text: String = "${mParam?.price}\t${mParam?.currency ?: "$"}${ext}"
            SpannableTextBuilder(mContext, text)
                .highlight(ext)
                .setBold().let(order::setText)
        }

        //mListView
        mListView = mContentView?.findViewById(R.id.mListView)
        // Each row map's img7, title and check values are bound to the img7, title and
        // seven_play_pay_check views. String image values reach the setViewImage override below.
        mAdapter = object : SimpleAdapter(
            mContext,
            mPayMethodRows,
            R.layout.main_seven_play_paying_view_holder_list_item,
            arrayOf(img, title, check),
            intArrayOf(R.id.img7, R.id.title, R.id.seven_play_pay_check)
        ) {
            override fun setViewImage(v: ImageView?, value: String?) {
                super.setViewImage(v, value)
                // The value "gopay" maps to a bundled drawable. Any other value is handed to
                // ImageLoader, with null passed as an empty string.
                if ("gopay" == value) {
                    v?.setImageResource(R.drawable.main_google_icon)
                } else {
                    ImageLoader.loadImage(v, value ?: "")
                }
            }
        }
        mListView?.setAdapter(mAdapter)
        mListView?.onItemClickListener = this

        //bind click listeners
        val array: IntArray = intArrayOf(R.id.iv_close, R.id.seven_play_pay_btn, R.id.seven_play_pay_tip)
        // Loops over exactly the three ids above. An id missing from the layout is skipped by the
        // safe call.
        for (i in 0..2) {
            val id: Int = array[i]
            (mContentView?.findViewById<View>(id))?.setOnClickListener(this)
        }

        //error点击
        mLoading?.setOnRetryListener { getPayListChanel() }

        //获取支付方式
        getPayListChanel()
    }

    /**
     * description 获取渠道列表
     */
    private fun getPayListChanel() {
        // The loading state is shown first on both paths.
        mLoading?.showLoading()
        // When PayHelper intercepts back, no method list is fetched. The panel is hidden and
        // payment starts at once with the order as given.
        if (PayHelper.getInstance().shouldInterceptBack()) {
            mContentView?.visibility = View.GONE
            PayHelper.getInstance().startPay(mContext, mParam)
        } else {
            // The success callback replaces mDataLs and rebuilds the rows. An empty list then
            // shows the empty state, but a null list only leaves an empty panel without it.
            PayHelper.getInstance().submitPayment(mParam, object : SuccessListener<PayBeanList?> {
                override fun onSuccess(response: PayBeanList?) {
                    mDataLs.clear()
                    mDataLs.addAll(response?.list ?: mutableListOf())
                    // 初始化数据
                    onPayListRefresh()
                    mLoading?.hideLoading()
                    if (response?.list?.isEmpty() == true) {
                        mLoading?.showEmpty()
                    }
                }
            }, object : ErrorListener {
                // The message feeds the loading layout's error view. Its retry listener calls
                // getPayListChanel again.
                override fun onError(code: Int, msg: String) {
                    mLoading?.mErrorText = msg
                    mLoading?.showError()
                }
            })
        }
    }

    /**
     * description 刷新UI
     */
    private fun onListRefresh() {
        // Only updates the check flag of the existing rows and never rebuilds them from mDataLs.
        // For example, with three rows and mCurrentPos 2, the flags become false, false, true.
        var pos: Int = 0
        for (data in mPayMethodRows) {
            data.put(check, pos == mCurrentPos)
            pos++
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * description 刷新UI
     */
    private fun onPayListRefresh() {
        // Rebuilds the rows from mDataLs, keeping only PayBeanItem entries. pos counts kept rows
        // only, so row indices match ListView positions and mCurrentPos even when other entries
        // are skipped.
        mPayMethodRows.clear()
        var pos: Int = 0
        for (data in mDataLs) {
            if (data is PayMethod.PayBeanItem) {
                mPayMethodRows.add(
                    mutableMapOf<String, Any?>(
                        mData to data,
                        img to data.icon,
                        title to data.title,
                        check to (pos == mCurrentPos)
                    )
                )
                pos++
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * description 开始充值
     */
    private fun toPay() {
        // An out-of-range mCurrentPos, such as 0 when no rows were loaded, shows the
        // choose-a-method toast instead of paying.
        if (mCurrentPos >= 0 && mCurrentPos < mPayMethodRows.size) {
            // The PayBeanItem stored under the data key is read back, and its id becomes the
            // order's payType before PayHelper starts the payment.
            val data: Any? = mPayMethodRows.get(mCurrentPos)[mData]
            val item: PayMethod = (data as PayMethod)
            mParam?.payType = item.id
            PayHelper.getInstance().startPay(mContext, mParam)
        } else {
            ToastUtil.showToastLimited(mContext, mContext.getString(R.string.str_choose_pay))
        }
    }

    /**
     * Overrides:
     * Layout参数
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        // Centers the panel at full width and 80% of the screen height. For example, a 2000 px
        // screen gives 1600 px.
        val params: FrameLayout.LayoutParams = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * Overrides:
     * 点击事件
     */
    override fun onClick(v: View?) {
        // The close button removes the panel, the pay button pays with the selected row, and the
        // tip opens the service-terms page from UrlBuilder.serviceUrl() in the web view activity.
        val id: Int? = v?.id
        if (id == R.id.iv_close) {
            removeFromParent()
        } else if (id == R.id.seven_play_pay_btn) {
            toPay()
        } else if (id == R.id.seven_play_pay_tip) {
            SevenPlayWebViewActivity.start(
                mContext,
                SevenPlaySDK.getContext().getString(R.string.str_service_terms),
                "",
                UrlBuilder.serviceUrl()
            )
        }
    }

    /**
     * 列表项点击,切换选中的支付方式
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        l: Long
    ) {
        // ListView positions share indices with mPayMethodRows, so toPay later reads the matching
        // row.
        mCurrentPos = position
        onListRefresh()
    }

    /**
     * description 支付结果回调
     *
     * @param msg              message
     * @param notifyStatus     支付是否成功
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        // Shows the message and reports success or error to the onPaying() listener, if one is
        // set. It then finishes the host activity through onVanish.
        ToastUtil.showToastLimited(mContext, msg)
        //支付结果通知
        if (notifyStatus) {
            SevenPlaySDK.onPaying().listener?.success()
        } else {
            SevenPlaySDK.onPaying().listener?.error()
        }
        //退出
        onVanish()
    }

    /**
     * description 显示或隐藏支付加载弹窗
     *
     * @param isShowDialog 显示加载
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }

    /**
     * description [消失]
     */
    override fun onVanish() {
        (mContext as Activity?)!!.finish()
    }

    /**
     * Overrides:
     * Remove View From ParentView
     */
    override fun removeAllFromParent() {
        // Both remove paths unregister mPayResult if it is set and reset PayHelper, so this
        // payment's state is not carried into the next panel.
        super.removeAllFromParent()
        if (mPayResult != null) {
            mPayResult!!.unregister()
        }
        mPayResult = null
        //【已经移除】清理state
        PayHelper.getInstance().reset()
    }

    /**
     * Overrides:
     * Remove View From ParentView
     */
    override fun removeFromParent() {
        // Reached from the close button and from a tap on the content background.
        super.removeFromParent()
        if (mPayResult != null) {
            mPayResult!!.unregister()
        }
        mPayResult = null
        //【离开移除】清理state
        PayHelper.getInstance().reset()
    }

    fun setParam(mParam: PayOrder) {
        this.mParam = mParam
    }

    companion object {
        /**
         * Keys of each row map: the adapter binds img7, title and check, while data holds the
         * PayBeanItem that toPay reads.
         */
        private const val TAG: String = "PayingViewHolder"
        private const val img: String = "img7"
        private const val title: String = "title"
        private const val mData: String = "data"
        private const val check: String = "check"
    }
}
