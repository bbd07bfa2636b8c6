/*
 * Every field has a default, so a bare instance carries no session, mfaRequired false and no
 * challenge.
 */
package ir.brarorel.app.data.auth

data class OtpVerification(
    val session: AuthSession? = null,
    val mfaRequired: Boolean = false,
    val mfaChallenge: String? = null,
)
