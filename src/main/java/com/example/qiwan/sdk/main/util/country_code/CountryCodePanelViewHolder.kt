/*
 * A country dial-code picker panel that builds its rows from the JVM's available locales, keeping
 * only those for which CountryCodeUtil gives a dial code. Each CountryCode is wrapped in a row map
 * and shown in a ListView through a SimpleAdapter. Searching rebuilds that one row list in place
 * from the parsed set and notifies the adapter, so the adapter and the click handler always read
 * the same list. Tapping a row hands its CountryCode to callback, and isAutoDis decides both the
 * panel's size and whether it removes itself after a pick.
 */
package com.example.qiwan.sdk.main.util.country_code

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.xy_365_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.xy_365_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import app.country.CountryCode
import app.country.CountryCodeUtil
import java.util.Locale

class CountryCodePanelViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {

    var callback: ((result: CountryCode) -> Unit)? = null

    private var mSearchTv: EditTextWithDeleteV2? = null
    private var mCountryList: ListView? = null
    private var mSimpleAdapter: SimpleAdapter? = null
    /**
     * Rows for SimpleAdapter: "data" carries the CountryCode for onItemClick, and the other three
     * keys match the adapter's from-keys and are bound to view ids.
     */
    private val mCountryCodeLsMap = mutableListOf<Map<String, Any>>()
    /**
     * mutableSetOf keeps insertion order, and entries that CountryCode's equality treats as equal
     * are stored only once, so several locales of one country may collapse to one row.
     */
    private val mCountryCodeLs = mutableSetOf<CountryCode>()

    var isAutoDis = true
    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT

    private fun onParseList() {
        mCountryCodeLs.clear()
        Locale.getAvailableLocales().forEach {
            val code = CountryCodeUtil.dialCodeOf(it) ?: ""
            val name = it.displayCountry
            val nameEn = it.getDisplayCountry(Locale.US)
            // Skip locales without a dial code
            if (code == "") {
                return@forEach
            }
            mCountryCodeLs.add(
                CountryCode(
                    code,
                    it.country,
                    nameEn,
                    name
                )
            )
        }
        // The rows are built only after the set is complete, so rows follow the set's order.
        mCountryCodeLsMap.clear()
        mCountryCodeLs.forEach {
            mCountryCodeLsMap.add(
                mapOf(
                    "data" to it,
                    "iv_flag_tv" to it.flagEmoji,
                    "tv_name" to it.getDisplayName(),
                    "tv_code" to it.dialCodeWithPlus,
                )
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_dialog_country_picker
    }

    override fun initView() {
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)
        // Only the IME search action runs a search; returning true consumes that action, and other
        // actions fall through to the default handling.
        mSearchTv?.getEditor()?.setOnEditorActionListener { v, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                    onSearch()
                    true
                }
                else -> false
            }
        }
        // Restore the full list once the search text is cleared
        mSearchTv?.setOnAfterTextChanged {
            if (mSearchTv?.text?.isEmpty() == true){
                onSearch()
            }
        }
        // If parsing throws, the stack trace is printed and the adapter is still built over
        // whatever rows exist, possibly none.
        try {
            onParseList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mSimpleAdapter = SimpleAdapter(
            mContext,
            mCountryCodeLsMap,
            R.layout.main_item_country,
            arrayOf(
                "iv_flag_tv",
                "tv_name",
                "tv_code",
            ),
            intArrayOf(R.id.iv_flag_tv, R.id.tv_name, R.id.tv_code)
        )
        // The adapter keeps a reference to mCountryCodeLsMap, which is why onSearch mutates that
        // list instead of replacing it.
        mCountryList?.adapter = mSimpleAdapter
        mCountryList?.onItemClickListener = this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // With auto layout off, the caller's size is used; the default is MATCH_PARENT.
        if (!isAutoDis) {
            val params = super.layoutParams()
            params.width = mViewWidth
            params.height = mViewHeight
            return params
        }
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        // For example, on a 1000x2000 screen this gives topMargin 200, width 500 and height 1800.
        params.topMargin = (ScreenUtils.getScreenHeight() * 0.1f).toInt()
        params.width = (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        params.height = (ScreenUtils.getScreenHeight() * 0.9f).toInt()
        return params
    }

    private fun onSearch() {
        val keyWord: String = mSearchTv?.getTextString() ?: ""
        mCountryCodeLsMap.clear()
        mCountryCodeLs.forEach { countryCode ->
            if (countryCode.matchesName(keyWord)) {
                mCountryCodeLsMap.add(
                    mapOf(
                        "data" to countryCode,
                        "iv_flag_tv" to countryCode.flagEmoji,
                        "tv_name" to countryCode.getDisplayName(),
                        "tv_code" to countryCode.dialCodeWithPlus,
                    )
                )
            }
        }
        // Needed because the backing list was changed in place; without it the ListView keeps
        // stale rows.
        mSimpleAdapter?.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the current filtered rows, the same list the adapter shows, so it
        // matches what was tapped.
        val item = mCountryCodeLsMap[position]
        val data = item["data"] as CountryCode
        callback?.invoke(data)
        // With isAutoDis false the panel stays shown after a selection, and the caller must remove
        // it.
        if (isAutoDis) {
            removeFromParent()
        }
    }

}
