/*
 * Callback for the end of a login.
 */
package talrevio

interface LoginListener {
    fun onLogInFinish()
}
