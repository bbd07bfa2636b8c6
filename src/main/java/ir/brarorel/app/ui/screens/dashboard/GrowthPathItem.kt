/*
 * A lazy-list item that passes the view model's engagement summary, its loading flag and its error
 * flag to GrowthPathCard.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GrowthPathItem(
    private val viewModel: DashboardViewModel,
    private val onNewGoal: () -> Unit,
    private val onGoal: (Long) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Retry records the visit again through RecordVisitAction. The next step opens the
        // goal-creation flow when nextAction is "create_goal" or there are no goals; otherwise it
        // opens the featured goal, or the first goal.
        GrowthPathCard(
            summary = viewModel.engagement,
            loading = viewModel.engagementLoading,
            failed = viewModel.engagementError,
            onRetry = RecordVisitAction(viewModel),
            onNext = OpenGoalAction(viewModel, onNewGoal, onGoal),
        )
    }
}
