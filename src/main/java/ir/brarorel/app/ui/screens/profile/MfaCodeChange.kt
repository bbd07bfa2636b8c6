/*
 * Handles input for the authenticator code field: it passes the typed text through
 * normalizeMfaCode, keeps the first six characters and clears any shown error.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class MfaCodeChange(
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        codeState.value = normalizeMfaCode(input).take(6)
        errorState.value = null
    }
}
