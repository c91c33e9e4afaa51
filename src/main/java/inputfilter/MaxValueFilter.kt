/*
 * Accepts an edit, by returning null, only when the resulting text parses as an Int no greater
 * than maxValue. Text that does not parse, such as "-" or an overflowing number, is refused with
 * "".
 */
package inputfilter

import android.text.InputFilter
import android.text.Spanned

//最大值过滤器（只能输入一定范围大小的数）
class MaxValueFilter(private val maxValue: Int) : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        try {
            val input = dest.toString().replaceRange(dstart, dend, source.toString()).toInt()
            return if (input > maxValue) {
                ""
            } else null
        } catch (nfe: NumberFormatException) {
        }

        return ""
    }
}
