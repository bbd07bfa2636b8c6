package ir.brarorel.app

import androidx.compose.runtime.MutableState

import ir.brarorel.app.data.AppContainer

/** Marks onboarding complete and routes either to Guest or the restored Authenticated graph. */
internal class OnboardingCompletedAction(
    private val container: AppContainer,
    private val hasRestoredSession: MutableState<Boolean>,
    private val appState: MutableState<AppState>,
) : () -> Unit {
    override fun invoke() {
        // Completion is stored before the state changes.
        container.onboardingPreference.markCompleted()
        // The flag is read at completion time, so a session lost during onboarding leads to Guest.
        appState.value = if (hasRestoredSession.value) AppState.Authenticated else AppState.Guest
    }
}
