/*
 * Shows the app's top-level screen: a splash while the session is checked, then onboarding,
 * sign-in, or the signed-in shell. Three remembered values drive it: the current AppState, whether
 * a stored session was restored, and an auth generation counter. They are handed to small action
 * and collector objects that onboarding, sign-in, logout and session expiry use. Once signed in,
 * the shell hosts a NavHost that starts at "home" and shows a bottom bar for the main tabs. It
 * also reacts to the notification permission and to incoming push URLs.
 */
package ir.brarorel.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.push.PushScheduler
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.auth.AuthScreen
import ir.brarorel.app.ui.screens.auth.AuthViewModel
import ir.brarorel.app.ui.screens.onboarding.OnboardingScreen
import ir.brarorel.app.ui.screens.splash.SplashScreen

/**
 * Bottom-bar tabs in display order. The same five routes are listed again in the showBottomBar
 * check in AuthenticatedApp, so adding or renaming a tab means changing both.
 */
private val mainDestinations = listOf(
    MainDestination("home", "\u062e\u0627\u0646\u0647", Icons.Default.Home),
    MainDestination("wallet", "\u0648\u0644\u062a", Icons.Default.AccountBalanceWallet),
    MainDestination("goals", "\u0647\u062f\u0641\u200c\u0647\u0627", Icons.Default.Flag),
    MainDestination("tickets", "\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc", Icons.Default.Email),
    MainDestination("profile", "\u062d\u0633\u0627\u0628 \u0645\u0646", Icons.Default.Person)
)

/**
 * Chooses one screen per AppState. The SMS code and its callbacks go only to the sign-in screen,
 * and the push and notification inputs go only to the signed-in shell.
 */
@Composable
fun SNBLApp(
    container: AppContainer,
    smsCode: String?,
    onAwaitingOtp: () -> Unit,
    onSmsCodeConsumed: () -> Unit,
    notificationsAllowed: Boolean,
    pushUrl: String?,
    pushVersion: Int,
    onThemePreferenceChanged: (String) -> Unit,
    onRequestNotifications: () -> Unit
) {
    // Starts at Checking so the splash stays up until the startup effect has decided where to go.
    val appState = remember { mutableStateOf(AppState.Checking) }
    // Shared with the onboarding, logout and session-expiry handlers, so the choice after
    // onboarding can use the result of the startup restore.
    val hasRestoredSession = remember { mutableStateOf(false) }
    // Read here only to build the auth view-model key. A different value gives a different key and
    // therefore a new AuthViewModel instead of the cached one.
    val authGeneration = remember { mutableIntStateOf(0) }

    // Runs once when SNBLApp enters composition. The theme is applied before appState leaves
    // Checking, so the first real screen already uses the saved preference, falling back to "dark"
    // when no user is stored. Onboarding is checked before the session, so restored = true with
    // onboarding not completed still yields Onboarding.
    LaunchedEffect(Unit) {
        hasRestoredSession.value = container.authRepository.restoreSession()
        onThemePreferenceChanged(container.sessionStore.user?.themePreference ?: "dark")
        appState.value = when {
            !container.onboardingPreference.hasCompleted() -> AppState.Onboarding
            hasRestoredSession.value -> AppState.Authenticated
            else -> AppState.Guest
        }
    }

    // Collects session-expiry events for as long as this container is in composition, and restarts
    // collection if a different container instance is passed.
    LaunchedEffect(container) {
        container.sessionExpired.collect(RestoredSessionCollector(hasRestoredSession, appState, authGeneration))
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when (appState.value) {
            AppState.Checking -> SplashScreen()
            // Receives hasRestoredSession so that finishing onboarding can lead to either the
            // signed-in shell or sign-in.
            AppState.Onboarding -> OnboardingScreen(OnboardingCompletedAction(container, hasRestoredSession, appState))
            AppState.Guest -> {
                // A new key per auth generation starts the sign-in flow from a fresh view model
                val authViewModel = viewModel<AuthViewModel>(
                    key = "auth-${authGeneration.intValue}",
                    factory = ViewModelFactory(AuthViewModelFactory(container))
                )
                // The guide action only switches appState, and the authenticated action also
                // receives the theme callback so the signed-in user's preference can be applied.
                AuthScreen(
                    viewModel = authViewModel,
                    smsCode = smsCode,
                    onAwaitingOtp = onAwaitingOtp,
                    onSmsCodeConsumed = onSmsCodeConsumed,
                    onShowGuide = ShowOnboardingAction(appState),
                    onAuthenticated = AuthenticatedEntryAction(onThemePreferenceChanged, container, appState),
                )
            }
            // The logout action gets all three state holders, so it can return to Guest with a new
            // auth view-model key.
            AppState.Authenticated -> AuthenticatedApp(
                container = container,
                notificationsAllowed = notificationsAllowed,
                pushUrl = pushUrl,
                pushVersion = pushVersion,
                onRequestNotifications = onRequestNotifications,
                onThemePreferenceChanged = onThemePreferenceChanged,
                onLoggedOut = GuestFallbackAction(authGeneration, appState, hasRestoredSession),
            )
        }
    }
}

/**
 * Signed-in shell. Its NavController is remembered here, so navigation state is discarded whenever
 * appState leaves Authenticated.
 */
@Composable
private fun AuthenticatedApp(
    container: AppContainer,
    notificationsAllowed: Boolean,
    pushUrl: String?,
    pushVersion: Int,
    onRequestNotifications: () -> Unit,
    onThemePreferenceChanged: (String) -> Unit,
    onLoggedOut: () -> Unit
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the back stack has an entry, which hides the bottom bar on the first frame.
    val currentDestination = navBackStackEntry?.destination?.route
    val scope = rememberCoroutineScope()
    // Nested screens outside these five routes hide the bottom bar.
    val showBottomBar = currentDestination in listOf("home", "wallet", "goals", "profile", "tickets")

    // Reruns whenever the permission flag changes. It only schedules when the flag is true, and
    // false does nothing here.
    LaunchedEffect(notificationsAllowed) {
        if (notificationsAllowed) PushScheduler.schedule(context)
    }
    // Keyed on pushVersion too, so the same URL arriving twice still navigates when the version
    // changes. Any path starting with "/tickets", for example "/tickets/42", opens the tickets tab
    // itself.
    LaunchedEffect(pushUrl, pushVersion) {
        if (pushUrl?.startsWith("/tickets") == true) {
            navController.navigate("tickets") { launchSingleTop = true }
        }
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    mainDestinations.forEach { destination ->
                        val selected = currentDestination == destination.route
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(destination.route) {
                                    // Popping to home while saving state, then restoring it, keeps
                                    // each tab's own back stack. The stack stays at home plus at
                                    // most one tab, and launchSingleTop avoids duplicating a tab
                                    // that is already open.
                                    popUpTo("home") { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(destination.icon, contentDescription = destination.label) },
                            label = { Text(destination.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier.padding(padding),
            builder = AuthenticatedNavGraphBuilder(
                container = container,
                navController = navController,
                scope = scope,
                notificationsAllowed = notificationsAllowed,
                onRequestNotifications = onRequestNotifications,
                onThemePreferenceChanged = onThemePreferenceChanged,
                context = context,
                onLoggedOut = onLoggedOut,
            ),
        )
    }
}
