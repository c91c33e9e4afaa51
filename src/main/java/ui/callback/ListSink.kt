/*
 * Has the same reset and submit shape as ListCallback but no relation to it.
 */
package ui.callback

interface ListSink {
    fun reset()
    fun submit(list: List<String>)
}
