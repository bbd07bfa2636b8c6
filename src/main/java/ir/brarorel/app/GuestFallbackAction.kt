package ir.brarorel.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Increments the auth generation and falls back to Guest, dropping the restored session. */
internal class GuestFallbackAction(
    private val authGeneration: MutableIntState,
    private val appState: MutableState<AppState>,
    private val hasRestoredSession: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // As in RestoredSessionCollector, the restored flag is cleared (so the guide opened from
        // sign-in finishes there) and the generation is bumped before the state changes.
        hasRestoredSession.value = false
        authGeneration.intValue++
        appState.value = AppState.Guest
    }
}
