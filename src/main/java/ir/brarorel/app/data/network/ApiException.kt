/*
 * Error carrying the HTTP status, display message, retry delay and server error key.
 */
package ir.brarorel.app.data.network

class ApiException(
    val status: Int,
    override val message: String,
    val retryAfterSeconds: Int = 0,
    val errorKey: String? = null
) : Exception(message)
