package app.network

/**
 * ResponseCallback takes this as SuccessListener<in T>, so a supertype listener fits.
 */
interface SuccessListener<T> {
    fun onSuccess(response: T)
}
