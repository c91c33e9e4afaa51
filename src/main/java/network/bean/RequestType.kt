/*
 * Pairs a result Class with an ignoreRes flag; the no-argument companion invoke gives the String
 * type.
 */
package network.bean

import java.lang.reflect.Type

class RequestType<T> @JvmOverloads constructor(
    val mType: Class<T>,
    val ignoreRes: Boolean = false
) {
    companion object {
        /** `RequestType()`: the String result type. */
        operator fun invoke(): RequestType<String> = RequestType(String::class.java)
    }
}
