package countdown

/**
 * Told once on the main thread after the count has been reset.
 */
interface CountDownEndListener {
    fun onTheEnd()
}
