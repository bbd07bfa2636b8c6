/*
 * Navigates to the goal/new route; GoalsDestination passes it to GoalsScreen.
 */
package ir.brarorel.app

import androidx.navigation.NavHostController

internal class NavigateToNewGoal(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("goal/new")
    }
}
