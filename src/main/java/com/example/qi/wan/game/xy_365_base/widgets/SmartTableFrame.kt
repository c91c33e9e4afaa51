/*
 * Wraps a SmartTable in an inflated frame, styling it once at construction with hidden titles and
 * sequence columns, 5dp padding, white 12sp text and transparent grid lines. Callers feed rows
 * through setData or addData and may install hooks: a columns handler, a size-change callback that
 * overrides the default auto-grow, and a per-setData init hook that receives the table. Measuring
 * stretches the table's minimum width to the available width, and when the table reports a taller
 * size the frame and its inner layout grow to fit.
 */
package com.example.qi.wan.game.xy_365_base.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R

class SmartTableFrame<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {
    private val table: SmartTable<T>
    private val tabLayout: FrameLayout

    init {
        inflate(context, R.layout.g_base_smart_table_frame, this)
        table = findViewById(R.id.table)
        tabLayout = findViewById(R.id.mTabLay)
        initTable()
    }

    val data = mutableListOf<T>()
    fun addData(mLs: List<T>, isFoot: Boolean) {
        table.addData(mLs, isFoot)
    }

    /**
     * Stretches the table to fill the given width: e.g. a 1080 px spec with a minTableWidth of 0
     * sets it to 1080 and redraws; later passes at the same width skip the redraw.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val minWidth = MeasureSpec.getSize(widthMeasureSpec)
        val config = table.config
        // A missing config counts as 0, so the redraw still runs, though setMinTableWidth is
        // skipped.
        val minTableWidth = if (config != null) {
            config.minTableWidth
        } else {
            0
        }
        if (minTableWidth < minWidth) {
            table.config?.setMinTableWidth(minWidth)
            table.notifyDataChanged()
        }
    }

    fun initTable() {
        table.config?.setShowTableTitle(false)
        table.config?.setShowXSequence(false)
        table.config
            ?.setShowYSequence(false)
        table.config
            ?.setColumnTitleVerticalPadding(SizeUtils.dp2px(5f))
        table.config
            ?.setColumnTitleHorizontalPadding(SizeUtils.dp2px(5f))
        table.config
            ?.setVerticalPadding(SizeUtils.dp2px(5f))
        table.config
            ?.setHorizontalPadding(SizeUtils.dp2px(5f))
        table.config
            ?.setColumnTitleStyle(
                FontStyle().setTextSize(SizeUtils.sp2px(12f))
                    .setTextColor(Color.WHITE)
                    .setIsBold(true)
            )
        table.config
            ?.setContentStyle(
                FontStyle().setTextSize(SizeUtils.sp2px(12f))
                    .setTextColor(Color.WHITE)
            )
        table.config
            ?.setContentGridStyle(
                LineStyle(
                    0.0f, Color.TRANSPARENT
                )
            )
        table.config
            ?.setColumnTitleGridStyle(
                LineStyle(
                    0.0f, Color.TRANSPARENT
                )
            )
        table.config
            ?.setColumnTitleBackground(
                BaseBackgroundFormat(Color.TRANSPARENT)
            )
        // The lambda reads the field on each call, so a handler set after construction still takes
        // effect; with none set it returns null.
        table.setColumnsHandler { column, s ->
            columnsHandler?.onIntercept(column, s)
        }
        // A caller's size callback replaces the default growth; the default only ever increases
        // height, never shrinks it.
        table.setViewSizeChange { width, height ->
            if (viewSizeChange != null) {
                viewSizeChange?.invoke(width, height)
            } else if (tabLayout.layoutParams.height < height) {
                // Grow the frame to fit the table plus a small margin
                val h = height + SizeUtils.dp2px(10f)
                tabLayout.layoutParams = tabLayout.layoutParams.apply {
                    this.height = h
                }
                // The frame and its inner layout get the same height; e.g. a reported 400 px at 3x
                // density makes both 430 px.
                this.layoutParams = this.layoutParams.apply {
                    this.height = h
                }
                table.notifyDataChanged()
            }
        }
    }

    private var columnsHandler: SmartTable.ColumnsHandler? = null

    private var viewSizeChange: ((width: Int, height: Int) -> Unit)? = null

    private var tableInitExtra: ((table: SmartTable<T>) -> Unit)? = null

    fun setColumnsHandler(handler: SmartTable.ColumnsHandler?) {
        columnsHandler = handler
    }

    fun setViewSizeChange(change: ((width: Int, height: Int) -> Unit)?) {
        viewSizeChange = change
    }

    fun setTableInitExtra(extra: ((table: SmartTable<T>) -> Unit)?) {
        tableInitExtra = extra
    }
    var tableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)? = null
    /**
     * The init hook runs before every setData, not just the first, so it can reconfigure the table
     * for each data set.
     */
    fun setData(mLs: List<T>) {
        tableInitExtra?.invoke(table)
        table.setData(mLs)
    }
}
