/*
 * Fills the dashboard's lazy list from the view model's state. The rows always come in this order:
 * error banner, greeting, growth path, market quotes, goal summary and goals header. After them
 * come a loading or empty state, up to three goal rows and a button to all goals. Several rows are
 * separate item classes invoked with the item scope, and the rest are built inline. The
 * conditional rows are chosen on each rebuild from loading, goalsAvailable and the goals list.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.brarorel.app.ui.theme.Gold500
import ir.brarorel.app.ui.theme.Wheat400

// Builds the item list of the dashboard's LazyColumn.
internal class DashboardLazyColumnContent(private val viewModel: DashboardViewModel, private val displayName: String, private val onNewGoal: () -> Unit, private val onAllGoals: () -> Unit, private val onGoal: (Long) -> Unit, private val hasGoals: Boolean) : (LazyListScope) -> Unit {
    /**
     * Items are emitted in this order and the list shows them top to bottom, so moving a call
     * moves that row on screen. The item pieces are called from plain item lambdas: the Compose
     * compiler gives a class implementing a composable function type no bridge for the generic
     * invoke, so an instance cannot be handed over as the item content itself.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { ErrorBannerItem(viewModel)(this) }
        lazyColumn.item(contentType = "greeting") {
            Column {
                Text(
                    "سلام $displayName",
                    style = MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    "حرکت کوچک امروز، تصمیم بزرگ مالی فردا می‌سازد.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        lazyColumn.item { GrowthPathItem(viewModel, onNewGoal, onGoal)(this) }
        lazyColumn.item(contentType = "quotes") {
            // Each quote card has weight 1f, so the two split the row's width equally after the 12
            // dp gap. While market is null, the safe calls pass null to both cards.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                QuoteCard("تتر", viewModel.market?.tether, Wheat400, "https://media.lordicon.com/icons/wired/outline/2059-dollar-sign-in-a-circle.json", Modifier.weight(1f))
                QuoteCard("طلای ۱۸ عیار", viewModel.market?.gold18k, Gold500, "https://media.lordicon.com/icons/wired/outline/90-gold-bars.json", Modifier.weight(1f))
            }
        }
        lazyColumn.item { GoalSummaryItem(viewModel, onNewGoal, onAllGoals)(this) }
        lazyColumn.item { GoalsHeaderItem(viewModel, hasGoals)(this) }
        if (viewModel.loading) {
            // The spinner sits above the goal rows, and those rows are still emitted from whatever
            // goals the view model currently holds.
            lazyColumn.item(contentType = "loading") { Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
        // The condition reduces to not loading, goals available and an empty goal list. The empty
        // card therefore never appears beside the spinner or when goals are not available.
        if (!(viewModel.loading || !viewModel.goalsAvailable || viewModel.goals.isNotEmpty())) {
            lazyColumn.item(contentType = "empty") {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = MaterialTheme.shapes.large) {
                    Column(Modifier.padding(22.dp)) {
                        Text("هنوز هدفی نساخته‌ای", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text("در چند مرحله ساده، تعهد خود را تعریف کن؛ SNBL واریزهای لازم را شفاف نمایش می‌دهد.", Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        // Only the first three goals are shown on the dashboard.
        val list = viewModel.goals.take(3)
        // Keys, content types and content all read the same slice of at most three goals, so index
        // i refers to list[i] in every one of them. With zero goals, no rows are emitted.
        lazyColumn.items(count = list.size, key = GoalItemKey(GoalIdKey, list), contentType = GoalItemContentType(GoalItemNoContentType, list), itemContent = { index -> GoalItemContent(list, onGoal)(this, index) })
        // The button appears only when goals are available and there are more than three. For
        // example, five goals give three rows plus this button, while exactly three give no
        // button.
        if (!(!viewModel.goalsAvailable || viewModel.goals.size <= 3)) {
            lazyColumn.item { AllGoalsButtonItem(onAllGoals)(this) }
        }
    }
}
