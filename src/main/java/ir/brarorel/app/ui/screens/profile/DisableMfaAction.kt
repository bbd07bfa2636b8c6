/*
 * Turns off MFA using the code in codeState and, on success, logs out and calls onLoggedOut. On
 * failure it shows a message in errorState. The private class does the work as a suspend call.
 * runMfaDisable builds one and invokes it at once, so the caller supplies the coroutine.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.network.userFacingMessage

private class DisableMfaAction(
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val repository: AuthRepository,
    private val codeState: MutableState<String>,
    private val onLoggedOut: () -> Unit,
) {
    suspend operator fun invoke() {
        loadingState.value = true
        errorState.value = null
        runCatching { repository.disableMfa(codeState.value) }
            .onSuccess {
                // The repository logout completes before onLoggedOut is called.
                repository.logout()
                onLoggedOut()
            }
            .onFailure { error -> errorState.value = error.userFacingMessage("غیرفعال\u200cسازی انجام نشد.") }
        loadingState.value = false
    }
}

/**
 * Runs DisableMfaAction for the code in codeState, which mfaDisableAction has already
 * checked as an authenticator or recovery code.
 */
internal suspend fun runMfaDisable(
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    repository: AuthRepository,
    codeState: MutableState<String>,
    onLoggedOut: () -> Unit,
) = DisableMfaAction(loadingState, errorState, repository, codeState, onLoggedOut)()
