/*
 * Called with no arguments; ResponseCallback invokes it when a Retrofit call was cancelled.
 */
package app.network

fun interface CancelListener {
    fun onCancel()
}
