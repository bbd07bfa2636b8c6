/*
 * Bundles the mobile, delivery, expiresIn and retryAfter values for an OTP request.
 */
package ir.brarorel.app.data.auth

data class OtpRequestResult(
    val mobile: String,
    val delivery: String,
    val expiresIn: Int,
    val retryAfter: Int,
)
