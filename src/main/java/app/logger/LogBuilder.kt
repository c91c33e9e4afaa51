/*
 * Builds a multi-line debug message of aligned key = value lines and logs it in one call.
 */
package app.logger

import android.util.Log

class LogBuilder(var keyWidth: Int) {
    private val buffer = StringBuilder()
    private val padding = "                                                                                                    "

    companion object {
        fun create(keyWidth: Int = 50): LogBuilder {
            return LogBuilder(keyWidth)
        }
    }

    /**
     * Appends one line; keys shorter than [keyWidth] are padded with spaces so the "=" signs line up.
     */
    fun add(key: String = "", value: String): LogBuilder {
        when {
            key.isEmpty() -> buffer.append(value + " \n")
            // With keyWidth 50 and key "user", 46 spaces are added; the gap must fit within the
            // 100-space padding.
            key.length < keyWidth -> buffer.append(key + padding.subSequence(0, keyWidth - key.length) + " = $value \n")
            else -> buffer.append(key + " = $value \n")
        }
        return this
    }

    fun print(tag: String) {
        Log.d(tag, buffer.toString())
        // Clearing the buffer lets the same builder collect the next message.
        buffer.clear()
    }
}
