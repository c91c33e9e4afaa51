/*
 * Shows a grid of charge items for the account type chosen in a fixed header, lets the user pick
 * items, change their quantities or enter a custom amount, and submits the choice together with
 * uploaded images. onNetRequest loads the data from /payMain, and onFills prepares it before
 * storing it in mChargeBean, which the header reads through a provider lambda. Item clicks and
 * child clicks change the header's selection and money through addItem, removeItem and
 * upDataMoney, then redraw the grid and recompute the submit button. Custom amounts go through a
 * number popup and /payRate. onHandOver shows a loading overlay, the footer uploads images, and
 * submitted posts everything to /payAddNew.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.xy_365_base.SimpleListFragment
import com.example.qi.wan.game.xy_365_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.view_holder.ChargeFragmentFooterViewHolder
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder.ChargeFragmentHeader
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import api.RetrofitRequest
import charge.ChargeResponse
import charge.ChargeItem
import network.bean.RequestType
import app.network.ErrorListener
import app.network.FailureListener
import app.network.StringSuccessListener
import app.network.SuccessListener

/**
 * Besides the list base class, it handles clicks on the child views registered in onInitView and
 * acts as the ContentViewProxy given to the footer's panel view.
 */
internal class ChargeFragment : SimpleListFragment<ChargeItem>(), OnItemChildClickListener, ContentViewProxy {
    /**
     * Submit view in the fixed footer. handOverBtnRefresh only sets its selected state, and the
     * click listener checks nothing but debouncing.
     */
    private var mHandOver: View? = null
    /**
     * Created in addHeaderAndFooterInList. Its imgSize feeds handOverBtnRefresh, and its uploadImg
     * starts a submission.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewHolder? = null
    /**
     * Holds the selected account type and its selected items, and reads the current mChargeBean
     * through chargeBeanProvider.
     */
    var mListHeader: ChargeFragmentHeader? = null
    /**
     * Null until a /payMain success reaches onFills, so the header callback finds no money list
     * before then.
     */
    private var mChargeBean: ChargeResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Base-class flags are set in onCreate so they are in place before onInitView. There is no
        // load-more, because each account type's whole money list arrives in the one /payMain
        // response.
        mSuperBackPressedSupport = false
        enableLoadMore = false
        alwaysRefresh = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The fixed header layout is added first. The back control found in it pops this fragment.
        addFixedHeader(R.layout.main_charge_fragment_header)
        view.findViewById<TextView>(R.id.mNavBack)?.let {
            it.setText(R.string.gift_floating_charge)
            it.setOnClickListener { pop() }
        }


        // With a six-column grid, false makes the adapter's header and footer views span a whole
        // row rather than fill a single cell.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false

        // Taps on these ids go to onItemChildClick, and taps elsewhere on an item go to
        // onItemClick.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)

        // Each tap redraws items, and a zero change duration shows the new selection at once,
        // without a fade.
        mRecyclerView?.itemAnimator?.changeDuration = 0



        // The provider lambda reads mChargeBean each time it is called, so the header always sees
        // the bean stored by the latest onFills.
        mListHeader = ChargeFragmentHeader(_mActivity).also {
            it.chargeBeanProvider = { mChargeBean }
            headerFixed?.addView(it)

            // When the header reports a change, the grid is reloaded with the selected account
            // type's money list. An index of -1, from a missing header or no selection, skips the
            // reload. The grid then scrolls to the top if it has items, and the submit state is
            // recomputed.
            it.mCallback = {
                val itemIndex = mListHeader?.accountTypeListIndexOfSelected() ?: -1
                if (itemIndex >= 0) {
                    val moneyList = mChargeBean
                            ?.info?.accountTypeList?.get(itemIndex)?.moneyList
                    //切换账号
                    loadListDate(moneyList)
                }

                mAdapter?.let {
                    if (it.data != null && it.data.isNotEmpty()) {
                        mRecyclerView?.scrollToPosition(0)
                    }
                }
                handOverBtnRefresh()
            }

        }


        addFixedFoot(R.layout.main_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            // isValid rejects repeated clicks on the same view within the debounce window, so one
            // tap starts only one upload.
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }

        //底部提交的loading界面
        addFixedContent(R.layout.main_charge_fragment_footer_submit_loading)
        // The submit loading overlay starts hidden. onHandOver shows it, and the success, error
        // and failure paths of submitted each hide it again.
        mContent?.visibility = View.GONE

        addBagLayout(R.layout.main_seven_play_bg_layout)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The view is inflated against the fragment's root but not attached, so the adapter owns
        // it as a list footer that scrolls with the items, unlike the fixed footer.
        val view = LayoutInflater.from(_mActivity)
                .inflate(R.layout.main_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(view)

        //配置底部UI
        mFooterViewHolder = ChargeFragmentFooterViewHolder(_mActivity, view.findViewById(R.id.mChargeFootContainer))
        // The footer's callback recomputes the submit state, which depends on the footer's
        // imgSize.
        mFooterViewHolder?.mCallback = {
            handOverBtnRefresh()
        }
        mFooterViewHolder?.attachFragment = this
        // Registers the footer holder with the panel view inside the inflated footer and passes
        // this fragment as its ContentViewProxy.
        mFooterViewHolder?.apply { view.findViewById<ViewHolderPanelView>(R.id.mChargeFootContainer)?.addViewHolder(this@ChargeFragment, this) }
    }

    private fun handOverBtnRefresh() {
        val imgSize = mFooterViewHolder?.imgSize ?: 0
        val selectedItem = mListHeader?.accountTypeSelectedItem()
        // The button is selected only when the current account type has at least one selected item
        // and the footer holds at least one image. For example, two items and zero images give
        // false. With no header, isNullOrEmpty is true, which also gives false.
        mHandOver?.isSelected = !(selectedItem?.selectedItems().isNullOrEmpty()) && imgSize > 0
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun getItemLayout(): Int {
        return R.layout.main_charge_fragment_list_item
    }

    /**
     * Placeholder items show the custom-amount panel mCusLay and hide the quantity row num_lay,
     * and other items do the opposite. The panel is selected when the header contains the item,
     * and false is used when there is no header.
     */
    override fun convertItem(holder: JssBaseViewHolder?, item: ChargeItem) {
        holder?.apply {
            setText(R.id.textMoney, item.name)
                    ?.setText(R.id.mValueTv, item.displayMoney())
                    ?.setText(R.id.num_text, item.getGoodsNumText())
                    ?.setText(R.id.mCusTv, item.money.toString())
                    ?.setViewVisible(R.id.mCusLay, item.isPlaceholder())
                    ?.setViewVisible(R.id.num_lay, !item.isPlaceholder())
                    ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item)
                            ?: false)
        }

    }

    override fun removeAllFromParent() {
        // These overrides only delegate, each picking ContentViewProxy's implementation explicitly
        // with super<ContentViewProxy>.
        super<ContentViewProxy>.removeAllFromParent()
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    override fun addToParent(wh: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(wh)
    }

    override fun addToParent(sp: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(sp)
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(source, event)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        val headerViewCount = mAdapter?.headerLayoutCount ?: 0
        // Adapter positions count header views, so one header makes position 3 data index 2.
        // Positions at or past the data size belong to the list footer and only refresh the
        // button.
        val trueItemPosition = position - headerViewCount
        val itemSize = mAdapter?.data?.size ?: 0
        if (trueItemPosition >= itemSize) {
            handOverBtnRefresh()
            return
        }
        val item = mAdapter?.getItem(trueItemPosition)
        if (item != null) {
            // The adapter position, not the data index, is kept so later notifyItemChanged calls
            // hit the right row.
            item.uiPos = position
        }
        if (item?.isPlaceholder() == true) {
            // A placeholder with no custom amount opens the amount popup and is not selected here.
            // onParse adds it once /payRate answers.
            if (item.isCustomMoneyEmpty()) {
                setCustom(item)
                return
            }
        }

        // Clicking toggles selection. Removing an item also resets its goodsNum to 0, so a later
        // reselection starts from zero.
        if (mListHeader?.containItem(item) == true) {
            mListHeader?.removeItem(item)
            item?.goodsNum = 0
        } else {
            mListHeader?.addItem(item)
        }
        mListHeader?.upDataMoney(item)
        notifyItem(item)

        handOverBtnRefresh()
    }

    fun notifyItem(item: ChargeItem?) {
        // Redraws the whole adapter, because selection states come from the header, and the item
        // argument is not used.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val headerViewCount = mAdapter?.headerLayoutCount ?: 0
        // Uses the same header-offset mapping as onItemClick. Footer positions are ignored here.
        val trueItemPosition = position - headerViewCount
        val itemSize = mAdapter?.data?.size ?: 0
        if (trueItemPosition >= itemSize) {
            return
        }
        val item = mAdapter?.getItem(trueItemPosition)

        item?.uiPos = position
        when (view.id) {
            R.id.add_num -> {
                // Both steppers change goodsNum by one, for example 2 to 3, and then call addItem.
                // Changing a quantity therefore also selects the item.
                item?.run { goodsNum++ }
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            R.id.dis_num -> {
                item?.run { goodsNum-- }
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            R.id.num_text -> {
                if (DebouncingUtils.isValid(view)) {
                    // The GoodsNum type puts the popup in quantity mode. The width is capped at
                    // the fragment's width.
                    val numPop = NumberInputPop(_mActivity).apply {
                        mSelectedItem = item
                        mType = NumberInputPop.GoodsNum
                    }
                    val xpopup = XPopup.Builder(_mActivity)
                            .hasStatusBar(false)
                            .hasNavigationBar(false)
                            .maxWidth(requireView().width)
                            .autoOpenSoftInput(true)
                    xpopup
                            .setPopupCallback(object : SimpleCallback() {
                                override fun onDismiss(popupView: BasePopupView) {
                                    super.onDismiss(popupView)
                                    // onDismiss runs however the popup closes, so the item is
                                    // re-added and repriced from whatever text the popup holds.
                                    item?.setGoodsNumFromText(numPop.text)
                                    mListHeader?.addItem(item)
                                    mListHeader?.upDataMoney(item)

                                    notifyItem(item)
                                }
                            })
                            .asCustom(numPop)
                            .show()
                }
            }
            R.id.mCusLay -> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(item)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Opens the popup without a type, to enter a custom amount. Only non-empty text goes to
     * upDataCus, and an empty entry leaves the item as it was.
     */
    private fun setCustom(item: ChargeItem?) {
        val pop = NumberInputPop(_mActivity).apply {
            mSelectedItem = item
        }
        val xpopup = XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(requireView().width)
                .autoOpenSoftInput(true)
        xpopup
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        pop.let {
                            if (it.text.isNotEmpty()) {
                                upDataCus(it.text, item)
                            }
                        }
                    }
                })
                .asCustom(pop)
                .show()

    }

    companion object {
        /**
         * Number of grid columns used by getLayoutManager.
         */
        private const val spanCount = 6// 一行拥有的数目
        private const val TAG = "ChargeFragment"

        fun newInstance(): ChargeFragment {
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * When the current account type has no selected items, a toast is shown and nothing is sent.
     * Otherwise the overlay is shown before the upload, and uploadImg passes its resulting strings
     * to submitted.
     */
    private fun onHandOver() {
        val selectedItem = mListHeader?.accountTypeSelectedItem()

        if (selectedItem?.selectedItems()?.isEmpty() == true) {
            _mActivity.apply { ToastUtil.showToastLimited(this, getString(R.string.game_leve)) }
            return
        }

        mContent?.visibility = View.VISIBLE

        mFooterViewHolder?.uploadImg {
            submitted(it)
        }
    }

    private fun submitted(imgLs: List<String>) {
        //提交数据
        val selectedItem = mListHeader?.accountTypeSelectedItem()
        val selCharge = selectedItem?.selectedItems()
        //逗号分隔每一个充值项,冒号分隔id和数量
        val moneyList = ArrayList<String>()
        // Each selected item becomes payId:count, and the entries are comma-joined. For example,
        // payIds 11 and 15 with counts 2 and 1 give 11:2,15:1.
        selCharge?.forEach { moneyList.add(it.payId + ":" + it.getGoodsNumText()) }
        // When getSelectedItem() returns an item, only that item's payId is sent, and its
        // customMoney fills the money field. Otherwise money is sent empty.
        val payId = if (selectedItem?.getSelectedItem() == null) {
            moneyList.joinToString(",")
        } else {
            selectedItem?.getSelectedItem()?.payId ?: ""
        }
        RetrofitRequest
                .newBuilder(RequestType(String::class.java))
                .setUrl("/payAddNew")
                .addParam("transfer_id", selectedItem?.transferId ?: "")
                .addParam("pay_id", payId)
                .addParam("money", selectedItem?.getSelectedItem()?.customMoney ?: "")
                .addParam("pic", imgLs.joinToString(","))
                .setSuccessListener(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        // On success the overlay is hidden, the footer is cleared, the fragment is
                        // popped and a success toast is shown.
                        mContent?.visibility = View.GONE
                        mFooterViewHolder?.clear()
                        pop()
                        ToastUtil.showToastLimited(_mActivity, _mActivity.getString(R.string.send_success))
                    }
                })
                .setErrorListener(object : ErrorListener {
                    override fun onError(code: Int, errorMsg: String) {
                        // Errors and failures only hide the overlay and show a message. The
                        // fragment stays open with its selection, so the user can submit again.
                        mContent?.visibility = View.GONE
                        ToastUtil.showToastLimited(_mActivity, errorMsg)
                    }
                })
                .setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        mContent?.visibility = View.GONE
                        ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.str_not_network))
                    }
                })
                .build()
                .post()
    }

    /**
     * Converts a typed custom amount using the selected account type's currency. Success goes to
     * onParse. A parse exception, an error response or a network failure each clear customMoney
     * and customMoneyRate, reprice the header, and redraw only that row when uiPos is known.
     */
    fun upDataCus(money: String, item: ChargeItem?) {
        val accountType = mListHeader?.accountTypeSelectedItem()

        RetrofitRequest.newBuilder(RequestType(String::class.java))
                .setUrl("/payRate")
                .addParam("currency", accountType?.currency ?: "")
                .addParam("money", money)
                .setContext(_mActivity)
                .setSuccessListener(object : StringSuccessListener {
                    override fun onSuccess(response: String?) {
                        try {
                            // Any exception thrown while reading the response falls through to the
                            // catch block, which resets the item the same way as the error paths.
                            onParse(response ?: "", money, item)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            item?.customMoney = ""
                            item?.customMoneyRate = ""
                            mListHeader?.upDataMoney(item)

                            val uiPos = item?.uiPos ?: -1
                            if (uiPos >= 0) {
                                mAdapter?.notifyItemChanged(item?.uiPos ?: 0)
                            }
                            handOverBtnRefresh()
                        }
                    }
                }).setErrorListener(object : ErrorListener {
                    override fun onError(errorNumber: Int, errorMsg: String) {
                        ToastUtil.showToastLimited(_mActivity, errorMsg)
                        item?.customMoney = ""
                        item?.customMoneyRate = ""
                        mListHeader?.upDataMoney(item)

                        val uiPos = item?.uiPos ?: -1
                        if (uiPos >= 0) {
                            mAdapter?.notifyItemChanged(item?.uiPos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }).setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        ToastUtil.showToastLimited(_mActivity, SevenPlaySDK.getContext().getString(R.string.str_not_network))
                        item?.customMoney = ""
                        item?.customMoneyRate = ""
                        mListHeader?.upDataMoney(item)

                        val uiPos = item?.uiPos ?: -1
                        if (uiPos >= 0) {
                            mAdapter?.notifyItemChanged(item?.uiPos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }).build().post()
    }

    /**
     * Expects a response of the form {"info":{"usdMoney":...,"currencyUsd":...}}. For example,
     * usdMoney "1.5" and currencyUsd "USD" become customMoneyRate and customMoneyUnit, and the
     * typed amount is stored as customMoney. A missing key makes the chained calls throw, which
     * upDataCus catches.
     */
    private fun onParse(response: String, money: String, mItem: ChargeItem?) {
        //data  info  usdMoney currencyUsd
        val fromJson = JsonParser().parse(response)
        val jsonObject = fromJson.asJsonObject
        val jsonObject1 = jsonObject.get("info")
        val info = jsonObject1.asJsonObject

        val origin = info.get("usdMoney").asString
        val unit = info.get("currencyUsd").asString
        mItem?.customMoney = money
        mItem?.customMoneyRate = origin
        mItem?.customMoneyUnit = unit

        // Only after a successful conversion is the custom item added to the header and repriced.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)

        notifyItem(mItem)

        handOverBtnRefresh()
    }

    /**
     * Loads the charge data. On success the header and the fixed footer are shown. On an error or
     * a network failure the loading view shows the message and both are hidden, so nothing can be
     * picked or submitted without data.
     */
    override fun onNetRequest() {

        //region 顶部初始化  /payMain

        RetrofitRequest.newBuilder(RequestType(ChargeResponse::class.java))
                .setUrl("/payMain")
                .setSuccessListener(object : SuccessListener<ChargeResponse> {
                    override fun onSuccess(response: ChargeResponse?) {
                        onFills(response)
                        mListHeader?.visibility = View.VISIBLE
                        footerFixed?.visibility = View.VISIBLE

                        showDesPop()
                    }

                }).setErrorListener(object : ErrorListener {
                    override fun onError(errorNumber: Int, errorMsg: String) {
                        mLoading?.mErrorText = errorMsg
                        mLoading?.showError()
                        mListHeader?.visibility = View.GONE
                        footerFixed?.visibility = View.GONE
                        Log.d("IError", "onError: $errorMsg")
                    }
                }).setFailureListener(object : FailureListener {
                    override fun onFailure() {
                        mLoading?.mErrorText = SevenPlaySDK.getContext().getString(R.string.str_not_network)

                        mLoading?.showError()
                        mListHeader?.visibility = View.GONE
                        footerFixed?.visibility = View.GONE
                    }
                }).build().post()

        //endregion
    }

    /**
     * Set on the first successful load, so the description popup appears at most once per fragment
     * instance even if onNetRequest runs again.
     */
    private var isShowDesPop = false
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val pop = ChargeFragmentDesPop(_mActivity).also {
            // The popup gets mChargeBean after onFills has stored it, so it sees the prepared
            // data.
            it.mChargeBean = mChargeBean
        }
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .hasBlurBg(true)
                .asCustom(pop)
                .show()
    }

    private fun onFills(response: ChargeResponse?) {
        // For each account type, the first non-placeholder item is preselected. For example, the
        // list [placeholder, A, B] selects A. A null response skips this loop, stores null and
        // still calls upData.
        response?.info?.accountTypeList?.forEach { accountTypeList ->
            val chargeItemList = accountTypeList.moneyList
            if (chargeItemList?.isNotEmpty() == true) {
                for (item in chargeItemList) {
                    if (!item.isPlaceholder()) {
                        accountTypeList.selectItem(item)
                        break
                    }
                }
            }

            chargeItemList?.apply {
                forEach {
                    // Every item gets a link to its own account type.
                    it.parent = accountTypeList
                }
            }
        }


        // The bean is stored only after preselection and parent links are set, so the header's
        // upData and the chargeBeanProvider lambda see prepared data.
        mChargeBean = response

        mListHeader?.upData()
    }
}
