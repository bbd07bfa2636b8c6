package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.dashboard.DashboardScreen
import ir.brarorel.app.ui.screens.dashboard.DashboardViewModel

internal class HomeDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no key, the ViewModel store of this back stack entry holds one DashboardViewModel.
        val vm: DashboardViewModel = viewModel(
            factory = ViewModelFactory(DashboardViewModelCreator(container)),
        )
        // The greeting uses the stored first name; a user without one is greeted by mobile.
        val user = container.sessionStore.user
        val displayName = user?.firstName?.takeIf { it.isNotBlank() } ?: user?.mobile.orEmpty()
        // A goal card opens a goal the same way as the goals list, by its status.
        DashboardScreen(vm, displayName, NavigateToNewGoal(navController), NavigateToGoals(navController)) { id ->
            GoalSelected(vm.goals, navController)(id)
        }
    }
}
