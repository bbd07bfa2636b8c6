/*
 * Draws the goal at a given index of a fixed list as a GoalCard and passes the onGoal callback
 * through.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.brarorel.app.data.goal.Goal

internal class GoalItemContent(
    private val items: List<Goal>,
    private val onGoal: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val goal = items[index]
        GoalCard(goal, onGoal)
    }
}
