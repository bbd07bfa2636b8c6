/*
 * Groups an MFA secret, its otpAuthUri string and an expiresIn value.
 */
package ir.brarorel.app.data.auth

data class MfaSetup(
    val secret: String,
    val otpAuthUri: String,
    val expiresIn: Int,
)
