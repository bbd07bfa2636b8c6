/*
 * Renders the goals route: it gets a GoalsViewModel built from the container's goal repository,
 * shows GoalsScreen, and turns the new-goal and goal-tap callbacks into navigation.
 */
package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.goals.GoalsScreen
import ir.brarorel.app.ui.screens.goals.GoalsViewModel

internal class GoalsDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val vm: GoalsViewModel = viewModel(
            factory = ViewModelFactory(GoalsViewModelCreator(container)),
        )
        // GoalSelected is built inside the lambda, so vm.goals is read when a goal is tapped, not
        // when the screen is composed.
        GoalsScreen(vm, NavigateToNewGoal(navController)) { id ->
            GoalSelected(vm.goals, navController)(id)
        }
    }
}
