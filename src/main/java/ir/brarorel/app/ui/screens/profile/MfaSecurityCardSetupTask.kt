/*
 * Starts MFA setup for the profile card. It raises the loading flag, clears the old error and asks
 * the repository to begin setup. It then stores either the returned setup or a user-facing Persian
 * message in the caller's Compose states, and the caller renders from those states.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.auth.MfaSetup
import ir.brarorel.app.data.network.userFacingMessage

internal suspend fun runMfaSetup(
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    repository: AuthRepository,
    setupState: MutableState<MfaSetup?>,
) {
    // The old error is cleared up front, so a stale message never shows beside a new result.
    loadingState.value = true
    errorState.value = null
    runCatching {
        repository.beginMfaSetup()
    }.onSuccess {
        setupState.value = it
    }.onFailure {
        errorState.value = it.userFacingMessage("فعال\u200cسازی شروع نشد. دوباره تلاش کن.")
    }
    // Loading is reset after both success and failure.
    loadingState.value = false
}
