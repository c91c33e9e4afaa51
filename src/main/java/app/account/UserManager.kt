/*
 * Keeps the current user in a process-wide instance created on the first getInstance call.
 * Assigning a user also decrypts its private token, and assigning null clears it.
 */
package app.account

class UserManager {
    var user: User? = null
        set(value) {
            field = value
            value?.decryptTokenPri()
        }

    companion object {
        private var instance: UserManager? = null

        @JvmStatic
        fun getInstance(): UserManager {
            return instance ?: UserManager().also { instance = it }
        }
    }
}
