/*
 * Reports whether a chat operation succeeded, or failed with a message text.
 */
package app.chat

interface ChatCallback {
    fun onSuccess()
    fun onError(msg: String)
}
