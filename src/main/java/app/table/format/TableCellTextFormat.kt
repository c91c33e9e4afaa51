/*
 * Draws and measures table cells holding an OrderStatus, painting the status text in the color
 * that the status carries.
 */
package app.table.format

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import charge.OrderStatus
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.bin.david.form.utils.DrawUtils

/**
 * 文字颜色
 */
class TableCellTextFormat : TextDrawFormat<OrderStatus>() {

    override fun draw(c: Canvas?, rect: Rect?, cellInfo: CellInfo<OrderStatus>?, config: TableConfig?) {
        val paint = config?.paint
        // The shared paint is styled first, then its color and alignment are overridden; a cell
        // without data draws in transparent, and the column's alignment applies only when it is
        // set.
        setTextPaint(config, cellInfo, paint)
        paint?.also {
            it.color = cellInfo?.data?.orderStatusTextColor ?: Color.TRANSPARENT
            cellInfo?.column?.textAlign?.also { align ->
                it.textAlign = align
            }
        }


        drawText(c, cellInfo?.data?.orderStatus, rect, paint)
    }

    override fun measureWidth(column: Column<OrderStatus>?, position: Int, config: TableConfig?): Int {
        val paint = config?.paint
        // Width comes from the content style applied to the paint, measured over the split lines
        // of the status text.
        config?.contentStyle?.fillPaint(paint)

        return DrawUtils.getMultiTextWidth(paint, getSplitString(column?.formatData(position)?.orderStatus))
    }
}
