/*
 * A no-argument callback that switches the shared app state to Onboarding.
 */
package ir.brarorel.app

import androidx.compose.runtime.MutableState

/** Shows onboarding. */
internal class ShowOnboardingAction(
    private val appState: MutableState<AppState>,
) : () -> Unit {
    override fun invoke() {
        // While Onboarding is set, RestoredSessionCollector keeps this state rather than falling
        // back to Guest.
        appState.value = AppState.Onboarding
    }
}
