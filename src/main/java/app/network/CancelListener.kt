package app.network

interface CancelListener {
    /**
     * Fires instead of FailureListener when the failed call was cancelled.
     */
    fun onCancel()
}
