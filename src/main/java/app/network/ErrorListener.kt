/*
 * Receives an error code and message; ResponseCallback reports HTTP, server and parse errors here.
 */
package app.network

fun interface ErrorListener {
    fun onError(code: Int, msg: String)
}
