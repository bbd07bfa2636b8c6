package ir.brarorel.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.ViewModelFactory
import ir.brarorel.app.ui.screens.goals.GoalFormViewModel
import ir.brarorel.app.ui.screens.goals.NewGoalScreen

internal class NewGoalDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val vm: GoalFormViewModel = viewModel(
            factory = ViewModelFactory(GoalFormViewModelCreator(container)),
        )
        // A created goal continues to its direct-debit page, which replaces the form on the back
        // stack so going back does not return to a form already sent.
        NewGoalScreen(vm, { navController.popBackStack() }) { id ->
            navController.navigate("direct-debit/$id") { popUpTo("goal/new") { inclusive = true } }
        }
    }
}
