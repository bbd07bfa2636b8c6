/*
 * Reports whether MFA is enabled and how many recovery codes remain.
 */
package ir.brarorel.app.data.auth

data class MfaStatus(
    val enabled: Boolean,
    val recoveryCodesRemaining: Int,
)
