/*
 * Result of a token refresh: request retries, logs out, or reports 503.
 */
package ir.brarorel.app.data.network

internal enum class RefreshOutcome {
    Success,
    Invalid,
    RetryLater
}
