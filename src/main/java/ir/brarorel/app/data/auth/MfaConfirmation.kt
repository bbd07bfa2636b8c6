/*
 * Wraps a list of recovery code strings in a single value type.
 */
package ir.brarorel.app.data.auth

data class MfaConfirmation(
    val recoveryCodes: List<String>,
)
