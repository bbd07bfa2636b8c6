/*
 * Builds the click handler for turning off two-factor sign-in: it checks the typed code's format
 * on the device, then either shows an error message or launches runMfaDisable on the caller's
 * scope with the shared state holders.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun mfaDisableAction(
    scope: CoroutineScope,
    codeState: MutableState<String>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    repository: AuthRepository,
    onLoggedOut: () -> Unit,
): () -> Unit = {
    // Accept either a six-digit authenticator code or a 16-character base32 recovery code.
    if (!Regex("^\\d{6}$").matches(codeState.value) &&
        !Regex("^[A-Z2-7]{16}$").matches(codeState.value)
    ) {
        errorState.value = "کد Authenticator یا یکی از کدهای بازیابی را وارد کن."
    } else {
        // Only input that matches one of the two patterns gets here; the recovery pattern allows
        // only upper-case letters, so lower-case input gets the error instead.
        scope.launch {
            runMfaDisable(loadingState, errorState, repository, codeState, onLoggedOut)
        }
    }
}
