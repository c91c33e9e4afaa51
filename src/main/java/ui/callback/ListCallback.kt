/*
 * Callback with two calls: reset, and submit a list of strings.
 */
package ui.callback

interface ListCallback {
    fun reset()
    fun submit(list: List<String>)
}
