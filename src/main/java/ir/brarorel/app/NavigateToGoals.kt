/*
 * Navigates to the goals route; WalletDestination passes it to WalletScreen.
 */
package ir.brarorel.app

import androidx.navigation.NavHostController

internal class NavigateToGoals(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("goals")
    }
}
