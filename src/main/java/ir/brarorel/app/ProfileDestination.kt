/*
 * Renders the profile route by passing the session store's user, the auth and banking
 * repositories, and the settings and callbacks given to the constructor straight to ProfileScreen.
 * Logout is wrapped in LogoutAction, so scheduled push work is cancelled before onLoggedOut runs.
 */
package ir.brarorel.app

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.profile.ProfileScreen
import kotlinx.coroutines.CoroutineScope

internal class ProfileDestination(
    private val container: AppContainer,
    private val scope: CoroutineScope,
    private val notificationsAllowed: Boolean,
    private val onRequestNotifications: () -> Unit,
    private val onThemePreferenceChanged: (String) -> Unit,
    private val context: Context,
    private val onLoggedOut: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The invoke parameter named scope shadows the property, so this.scope is used to pass the
        // CoroutineScope rather than the animation scope.
        ProfileScreen(
            container.sessionStore.user,
            container.authRepository,
            container.bankingRepository,
            this.scope,
            notificationsAllowed,
            onRequestNotifications,
            onThemePreferenceChanged,
            LogoutAction(context, onLoggedOut),
        )
    }
}
