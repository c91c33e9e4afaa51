/*
 * Receives a possibly null result of type T after a successful request.
 */
package app.network

fun interface SuccessListener<T> {
    fun onSuccess(response: T?)
}
