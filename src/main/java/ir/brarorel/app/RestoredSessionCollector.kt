package ir.brarorel.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

/** Clears the restored session and, unless onboarding is showing, falls back to Guest. */
internal class RestoredSessionCollector(
    private val hasRestoredSession: MutableState<Boolean>,
    private val appState: MutableState<AppState>,
    private val authGeneration: MutableIntState,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        hasRestoredSession.value = false
        // While onboarding is showing, the state is left alone; clearing the flag makes completion
        // route to Guest.
        if (appState.value != AppState.Onboarding) {
            // The generation is bumped before switching to Guest, so anything keyed on it
            // restarts.
            authGeneration.intValue++
            appState.value = AppState.Guest
        }
    }
}
