package app.network

/**
 * Gets raw bodies, unwrapped primitives, JSON text, or an empty string.
 */
interface StringSuccessListener : SuccessListener<String>
