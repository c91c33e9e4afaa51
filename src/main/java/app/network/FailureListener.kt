/*
 * ResponseCallback invokes this when a call fails without having been cancelled.
 */
package app.network

fun interface FailureListener {
    fun onFailure()
}
