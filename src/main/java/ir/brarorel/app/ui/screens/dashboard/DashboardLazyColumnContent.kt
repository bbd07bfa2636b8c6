package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Builds the item list of the dashboard's LazyColumn.
internal class DashboardLazyColumnContent(private val viewModel: DashboardViewModel, private val displayName: String, private val onNewGoal: () -> Unit, private val onAllGoals: () -> Unit, private val onGoal: (Long) -> Unit, private val hasGoals: Boolean) : (LazyListScope) -> Unit {
    /**
     * Items are emitted in this order and the list shows them top to bottom, so moving a call
     * moves that row on screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = composableLambdaInstance(key = -1139394320, tracked = true, block = DashboardStatusSection(viewModel)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = 1063781671, tracked = true, block = DashboardGreeting(displayName)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = -2067604440, tracked = true, block = DashboardQuickActions(viewModel, onNewGoal, onAllGoals)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = -904023255, tracked = true, block = DashboardGoalsHeader(viewModel, onNewGoal, onGoal)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = 259557930, tracked = true, block = DashboardEmptyState(viewModel, hasGoals)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = 1423139115, tracked = true, block = DashboardSummary(viewModel)) as @Composable LazyItemScope.() -> Unit)
        // This row exists only while loading is true.
        if (viewModel.loading) {
            lazyColumn.item(content = `ComposableSingletons$DashboardScreenKt`.`lambda-2`)
        }
        // Added only when not loading, goals are available and the goal list is empty.
        if (!(viewModel.loading || !viewModel.goalsAvailable || viewModel.goals.isNotEmpty())) {
            lazyColumn.item(content = `ComposableSingletons$DashboardScreenKt`.`lambda-4`)
        }
        // Only the first three goals are shown on the dashboard.
        val list = viewModel.goals.take(3)
        val keyFunction = GoalItemKey
        val onGoalClick: (Long) -> Unit = onGoal
        val contentTypeFunction = GoalItemContentType
        // Key, content type and content all read from the same capped list, so every index passed
        // in is below list.size; an empty goal list adds no rows.
        lazyColumn.items(count = list.size, key = GoalItemKeyFunction(keyFunction, list), contentType = GoalItemContentTypeFunction(contentTypeFunction, list), itemContent = composableLambdaInstance(key = -632812321, tracked = true, block = GoalItemContent(list, onGoalClick)) as @Composable LazyItemScope.(Int) -> Unit)
        // Shown only when goals are available and take(3) dropped some: 5 goals give three rows
        // plus this button.
        if (!(!viewModel.goalsAvailable || viewModel.goals.size <= 3)) {
            lazyColumn.item(content = composableLambdaInstance(key = 1700193219, tracked = true, block = DashboardSeeAllButton(onAllGoals)) as @Composable LazyItemScope.() -> Unit)
        }
        lazyColumn.item(content = `ComposableSingletons$DashboardScreenKt`.`lambda-6`)
        lazyColumn.item(content = composableLambdaInstance(key = -544665811, tracked = true, block = DashboardFooter(viewModel)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = composableLambdaInstance(key = 618915374, tracked = true, block = DashboardBottomCard(viewModel)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(content = `ComposableSingletons$DashboardScreenKt`.`lambda-7`)
    }
}
