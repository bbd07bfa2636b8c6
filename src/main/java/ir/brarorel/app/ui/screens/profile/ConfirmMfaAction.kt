/*
 * Confirms a pending authenticator setup. When invoked, it first checks that the entered code is
 * exactly six digits, then launches a coroutine that sends the code to the repository. On success
 * it stores the returned recovery codes, marks MFA as enabled, clears the setup and empties the
 * input field.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.auth.MfaSetup
import ir.brarorel.app.data.auth.MfaStatus
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmMfaAction(
    private val scope: CoroutineScope,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val repository: AuthRepository,
    private val recoveryCodesState: MutableState<List<String>?>,
    private val statusState: MutableState<MfaStatus?>,
    private val setupState: MutableState<MfaSetup?>,
) : () -> Unit {
    override fun invoke() {
        val code = codeState.value
        // Anything other than exactly six digits, such as "12345" or "12a456", stops here with a
        // message and makes no network call, so the loading flag stays untouched.
        if (!code.matches(Regex("^\\d{6}$"))) {
            errorState.value = "کد ۶ رقمی Authenticator را وارد کن."
            return
        }
        scope.launch {
            loadingState.value = true
            errorState.value = null
            runCatching { repository.confirmMfa(codeState.value) }
                .onSuccess { payload ->
                    recoveryCodesState.value = payload.recoveryCodes
                    // The enabled status counts the codes just returned, so a response with ten
                    // recovery codes records a count of ten.
                    statusState.value = MfaStatus(true, payload.recoveryCodes.size)
                    setupState.value = null
                    codeState.value = ""
                }
                .onFailure { error -> errorState.value = error.userFacingMessage("کد امنیتی درست نبود؛ دوباره بررسی کن.") }
            // This runs after either branch, so the loading flag clears on success and on failure
            // alike.
            loadingState.value = false
        }
    }
}
