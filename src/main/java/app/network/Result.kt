/*
 * Outcome wrapper: Success has a value and null message; Failure the reverse.
 */
package app.network

sealed class Result<out T>(val value: T?, val message: String?) {
    class Success<T>(value: T) : Result<T>(value, null)
    class Failure<T>(message: String) : Result<T>(null, message)
}
