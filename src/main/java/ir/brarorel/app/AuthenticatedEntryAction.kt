package ir.brarorel.app

import androidx.compose.runtime.MutableState

import ir.brarorel.app.data.AppContainer

/** Applies the signed-in account's saved theme and opens the authenticated graph. */
internal class AuthenticatedEntryAction(
    private val onThemePreferenceChanged: (String) -> Unit,
    private val container: AppContainer,
    private val appState: MutableState<AppState>,
) : () -> Unit {
    override fun invoke() {
        // The theme is applied before the graph opens. It falls back to "dark" when there is no
        // user or no saved preference.
        onThemePreferenceChanged(container.sessionStore.user?.themePreference ?: "dark")
        appState.value = AppState.Authenticated
    }
}
