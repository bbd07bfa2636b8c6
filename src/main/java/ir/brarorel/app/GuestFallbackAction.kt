package ir.brarorel.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Increments the auth generation and falls back to Guest. */
internal class GuestFallbackAction(
    private val authGeneration: MutableIntState,
    private val appState: MutableState<AppState>,
) : () -> Unit {
    override fun invoke() {
        // The generation is bumped before the state changes, as in RestoredSessionCollector.
        authGeneration.intValue++
        appState.value = AppState.Guest
    }
}
