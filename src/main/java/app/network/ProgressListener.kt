/*
 * Shows and hides a loading indicator; ResponseCallback hides it after a failed call.
 */
package app.network

interface ProgressListener {
    fun showLoading()
    fun hideLoading()
}
