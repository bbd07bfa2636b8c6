package ir.brarorel.app.ui.screens.dashboard

internal class OpenGoalAction(
    private val viewModel: DashboardViewModel,
    private val onNewGoal: () -> Unit,
    private val onGoal: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val engagement = viewModel.engagement
        // An empty goal list leads to creation, so first() below never runs on an empty list.
        if (engagement?.nextAction == "create_goal" || viewModel.goals.isEmpty()) {
            onNewGoal()
        } else {
            // Falls back to the first goal when no goal is featured.
            onGoal(engagement?.featuredGoal?.id ?: viewModel.goals.first().id)
        }
    }
}
