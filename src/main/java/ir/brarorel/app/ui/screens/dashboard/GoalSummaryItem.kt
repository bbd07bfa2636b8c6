/*
 * A lazy-list item that fills GoalSummary from the view model, passing its availability flag, the
 * number of goals, and the value recordedPurchasesToman computes over those goals.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.brarorel.app.domain.recordedPurchasesToman

internal class GoalSummaryItem(
    private val viewModel: DashboardViewModel,
    private val onNewGoal: () -> Unit,
    private val onAllGoals: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Retry is wired to RefreshAction, which calls viewModel.refresh().
        GoalSummary(
            goalsAvailable = viewModel.goalsAvailable,
            goalCount = viewModel.goals.size,
            recordedToman = recordedPurchasesToman(viewModel.goals),
            onNewGoal = onNewGoal,
            onAllGoals = onAllGoals,
            onRetry = RefreshAction(viewModel),
        )
    }
}
