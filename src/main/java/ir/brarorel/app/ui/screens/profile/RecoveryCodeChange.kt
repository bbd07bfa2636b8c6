/*
 * Handles input for the recovery code field like the authenticator field, but keeps up to sixteen
 * normalized characters before clearing any shown error.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class RecoveryCodeChange(
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        codeState.value = normalizeMfaCode(input).take(16)
        errorState.value = null
    }
}
