/*
 * Routes a tapped goal id to the redemption screen or the direct-debit screen, depending on that
 * goal's status in the given list.
 */
package ir.brarorel.app

import androidx.navigation.NavHostController
import ir.brarorel.app.data.goal.Goal

internal class GoalSelected(
    private val goals: List<Goal>,
    private val navController: NavHostController,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        val g = goals.find { it.id == id }
        // An unknown id makes g null, and null is not in the set, so it routes to direct-debit.
        val redeemable = g?.status in setOf("goal_reached", "redemption_requested", "payout_processing", "paid")
        if (redeemable) {
            // Goals that reached their target open the Redemption screen
            navController.navigate("redemption/$id")
        } else {
            navController.navigate("direct-debit/$id")
        }
    }
}
