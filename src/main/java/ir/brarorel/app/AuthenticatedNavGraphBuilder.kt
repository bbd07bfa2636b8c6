package ir.brarorel.app

import android.content.Context

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import ir.brarorel.app.data.AppContainer

import kotlinx.coroutines.CoroutineScope

/**
 * The signed-in route graph.
 */
internal class AuthenticatedNavGraphBuilder(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val notificationsAllowed: Boolean,
    private val onRequestNotifications: () -> Unit,
    private val onThemePreferenceChanged: (String) -> Unit,
    private val context: Context,
    private val onLoggedOut: () -> Unit,
) : (NavGraphBuilder) -> Unit {
    /**
     * Implements the graph-builder lambda type so an instance can be passed straight to a NavHost.
     * Navigation calls must use these exact route strings. Each route calls its destination from
     * its own content lambda: the Compose compiler gives a class implementing a composable function
     * type no bridge for the generic invoke, so the instance cannot be handed over as the lambda.
     */
    override fun invoke(builder: NavGraphBuilder) = builder.run {
        composable("home") {
            HomeDestination(container, navController)(this, it)
        }
        composable("goals") {
            GoalsDestination(container, navController)(this, it)
        }
        composable("wallet") {
            WalletDestination(container, navController)(this, it)
        }
        composable("profile") {
            ProfileDestination(
                container = container,
                scope = scope,
                notificationsAllowed = notificationsAllowed,
                onRequestNotifications = onRequestNotifications,
                onThemePreferenceChanged = onThemePreferenceChanged,
                context = context,
                onLoggedOut = onLoggedOut,
            )(this, it)
        }
        composable("tickets") {
            TicketsDestination(container, navController)(this, it)
        }
        composable("goal/new") {
            NewGoalDestination(container, navController)(this, it)
        }
        composable(
            route = "direct-debit/{goalId}",
            arguments = listOf(navArgument("goalId") {
                type = NavType.LongType
                // LongType cannot be null, so a goalId left off the route arrives as -1L.
                defaultValue = -1L
            }),
        ) {
            DirectDebitDestination(container, navController)(this, it)
        }
        composable(
            route = "redemption/{goalId}",
            arguments = listOf(navArgument("goalId") {
                type = NavType.LongType
                // Same -1L fallback as direct-debit when goalId is absent.
                defaultValue = -1L
            }),
        ) {
            RedemptionDestination(container, navController)(this, it)
        }
    }
}
