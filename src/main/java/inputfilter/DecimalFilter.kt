/*
 * Restricts a text field to non-negative decimals with at most decimalDigits decimal places and a
 * value no greater than maxInput. Returning sourceText accepts the edit, and "" drops the typed
 * text.
 */
package inputfilter

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

/**
 * 输入小数，验证
 * 1. 小数后面保留[decimalDigits]位；
 * 2. 最大输入数值为属性：[maxInput]
 * 3. 默认最多保留2位小数。
 */
class DecimalFilter(val decimalDigits: Int = 2, val maxInput: Double = Integer.MAX_VALUE.toDouble()) : InputFilter {

    /**
     * Allows only digits and dots, so signs and exponents are rejected.
     */
    private val numberPattern = Pattern.compile("([0-9]|\\.)*")

    companion object {}
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val sourceText = source.toString()
        val destText = dest.toString()
        if (TextUtils.isEmpty(sourceText)) {
            return ""
        }

        val matcher = numberPattern.matcher(sourceText)

        val hasDecimal = destText.contains(".")

        if (hasDecimal) {
            if (!matcher.matches()) {
                return ""
            } else {
                if (".".contentEquals(source)) {
                    return ""
                }

                val decimalIndex = destText.indexOf(".")
                // Counts positions from the dot to the edit end; for dest "1.25", typing at the
                // end gives 4-1=3, which exceeds 2 and is refused.
                val intervalLength = dend - decimalIndex
                if (intervalLength > decimalDigits) {
                    //超过保留的位数
                    return dest?.subSequence(dstart, dend) ?: ""
                }
            }
        } else {
            if (!matcher.matches()) {
                return ""
            }
            // Typing "." or "0" into an empty field inserts "0." instead.
            if ((".".contentEquals(source) || "0".contentEquals(source)) && TextUtils.isEmpty(destText)) {
                return "0."
            }
        }

        // Rejects text that does not parse, such as "1.2.3".
        val result = destText.replaceRange(dstart, dend, sourceText).toDoubleOrNull() ?: return ""
        //判断最大输入值
        if (result > maxInput) {
            // Without a dot, the replaced text is returned, so the edit is undone.
            return if (destText.indexOf(".") < 0) {
                //不是小数
                dest?.subSequence(dstart, dend) ?: ""
            } else {
                ""
            }
        }
        // Without a dot, indexOf is -1, so this is dend+1.
        val intervalLength = dend - destText.indexOf(".")
        // A zero result is kept only while room for decimals remains; for example, typing "0"
        // after "0.0" gives 3-1=2, which is not below 2, so it is refused.
        if (!(result <= 0.0) || intervalLength < decimalDigits) {
            return sourceText
        }
        return ""
    }
}
