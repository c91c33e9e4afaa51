package network.bean

import java.lang.reflect.Type

/**
 * Target type for parsing a response. It is String unless another Type is given.
 */
class RequestType<T>(
    val mType: Type = String::class.java,
    val ignoreRes: Boolean = false
)
