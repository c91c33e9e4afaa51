package countdown

/**
 * Receives each tick's value in whole seconds, on the main thread.
 */
interface CountDownTimerListener {
    fun onTimer(counter: Long)
}
