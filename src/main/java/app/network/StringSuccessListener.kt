/*
 * SuccessListener fixed to String, used for raw bodies and String-typed data.
 */
package app.network

fun interface StringSuccessListener : SuccessListener<String>
