/*
 * Status, body text and Retry-After seconds from one HTTP exchange.
 */
package ir.brarorel.app.data.network

internal data class RawResponse(val status: Int, val body: String, val retryAfterSeconds: Int)
