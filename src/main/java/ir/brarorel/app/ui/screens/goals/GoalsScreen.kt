/*
 * Draws the goals screen from three pieces of GoalsViewModel state: loading, error and goals. The
 * screen is one LazyColumn holding, in order, a header with a summary, an error banner with a
 * retry button, a spinner, an empty-state card, and one GoalCard per goal. A floating new-goal
 * button sits on top of the list. Loading starts again through refresh on every lifecycle start.
 * Navigation is handed back to the caller through onNewGoal and onGoal, which gets the tapped
 * goal's id.
 */
package ir.brarorel.app.ui.screens.goals

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import ir.brarorel.app.R
import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.domain.recordedPurchasesToman
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.screens.dashboard.GoalCard
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Pine900
import ir.brarorel.app.ui.theme.Pine950
import java.text.NumberFormat
import java.util.Locale

/**
 * Each section is shown or hidden by reading the view model's properties directly, so the screen
 * redraws as those values change.
 */
@Composable
fun GoalsScreen(
    viewModel: GoalsViewModel,
    onNewGoal: () -> Unit,
    onGoal: (Long) -> Unit
) {
    // Runs on every ON_START, including a return from a goal's detail screen. The loading check
    // stops a second refresh from starting while one is still running.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        if (!viewModel.loading) viewModel.refresh()
    }
    // A Box lets the floating button be placed over the list instead of below it.
    Box(contentAlignment = Alignment.TopStart) {
        // The 110dp bottom padding leaves room under the last card so the floating button at the
        // bottom does not hide it.
        LazyColumn(
            modifier = Modifier.padding(horizontal = 18.dp),
            contentPadding = PaddingValues(top = 22.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            item {
                Column {
                    Text(
                        "هدف‌های من",
                        style = MaterialTheme.typography.headlineLarge
                    )
                    // This subtitle depends only on the list being non-empty. It stays visible
                    // during a reload or after an error, unlike the summary below.
                    if (viewModel.goals.isNotEmpty()) {
                        Text(
                            "همه برنامه‌هایت برای رسیدن به خرید",
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The summary appears only once the state has settled: not loading, no error
                    // and at least one goal. This keeps totals from stale or partial data off the
                    // screen.
                    if (
                        !viewModel.loading &&
                        viewModel.error == null &&
                        viewModel.goals.isNotEmpty()
                    ) {
                        // The total is worked out by recordedPurchasesToman over the whole goals
                        // list and then passed through formatToman for display.
                        val totalRecorded = recordedPurchasesToman(viewModel.goals)
                        // The count is simply the list size, so every goal in the list is counted.
                        val totalGoalCount = viewModel.goals.size
                        Text(
                            text =
                                "جمع خرید ثبت‌شده در هدف‌های باز: " +
                                formatToman(totalRecorded) + " تومان",
                            modifier = Modifier.padding(top = 16.dp),
                            style = MaterialTheme.typography.titleMedium
                        )
                        // A Persian-locale formatter writes the count in that locale's digits and
                        // grouping, so 12 comes out as ۱۲ rather than 12.
                        Text(
                            text =
                                "تعداد همه هدف‌ها: " +
                                NumberFormat.getNumberInstance(Locale("fa", "IR"))
                                    .format(totalGoalCount),
                            modifier = Modifier.padding(top = 6.dp)
                        )
                        Text(
                            text =
                                "این مبلغ ارزش روز دارایی نیست و هدف‌های در حال برداشت را " +
                                "شامل نمی‌شود. جلوتر یا عقب‌تر بودن نسبت به زمان‌بندی " +
                                "تأمین مبلغ است، نه بازده سرمایه‌گذاری.",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            // This item is always in the list and is given the error even when it is null. The
            // retry button appears only for a non-null error, and it calls refresh without the
            // loading check used on start.
            item {
                ErrorBanner(viewModel.error)
                if (viewModel.error != null) {
                    TextButton(onClick = viewModel::refresh) {
                        Text("تلاش دوباره")
                    }
                }
            }
            // The spinner is its own list item, so it shows above any goals already on screen
            // during a reload.
            if (viewModel.loading) {
                item {
                    CircularProgressIndicator()
                }
            }
            // An error rules out the empty state, so a failed load is not shown as "no goals yet".
            // Empty also needs loading to be finished.
            if (
                !viewModel.loading &&
                viewModel.error == null &&
                viewModel.goals.isEmpty()
            ) {
                item {
                    GoalEmptyState(onNewGoal = onNewGoal)
                }
            }
            // Keying by Goal::id keeps each card's identity stable across refreshes. LazyColumn
            // throws if two items share a key, so ids must be unique within the list.
            items(viewModel.goals, key = Goal::id) { goal ->
                GoalCard(goal, onGoal)
            }
        }
        // The floating button shows only when goals exist. With no goals, the empty-state card's
        // own button calls the same onNewGoal.
        if (viewModel.goals.isNotEmpty()) {
            ExtendedFloatingActionButton(
                text = { Text("هدف جدید") },
                icon = {
                    Icon(
                        painter = painterResource(R.drawable.ic_snbl_nav_add),
                        contentDescription = null
                    )
                },
                onClick = onNewGoal,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(22.dp),
                containerColor = Leaf400
            )
        }
    }
}

/**
 * Draws the first-goal invitation: a gradient card with an illustration, text lines and a button
 * that calls onNewGoal.
 */
@Composable
private fun GoalEmptyState(onNewGoal: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(listOf(Pine900, Pine950)),
                RoundedCornerShape(28.dp)
            )
            .padding(horizontal = 22.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This fixed 228dp-high box centres a faint 204dp circle behind the 228dp image, so the
        // image spills slightly past the circle on each side.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(228.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(204.dp)
                    .background(Leaf400.copy(alpha = 0.07f), CircleShape)
            )
            Image(
                painter = painterResource(R.drawable.sonbi_plan),
                contentDescription = "سنبل با پرچم هدف، قدم‌به‌قدم در مسیر پیش می‌رود",
                modifier = Modifier.size(228.dp),
                contentScale = ContentScale.Fit
            )
        }
        Text(
            text = "قدم اول با تو، ادامه‌اش با هم",
            color = Leaf400,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = "هر آرزویی از یک هدف شروع می‌شه.",
            modifier = Modifier.padding(top = 8.dp),
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = "فقط بگو چی می‌خوای بخری و تا کی. با هم یک برنامهٔ روشن برای رسیدن بهش می‌چینیم؛ می‌تونی بعداً مسیرت رو همین‌جا دنبال کنی.",
            modifier = Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // This button does the same thing as the floating button, which is hidden whenever this
        // card is shown.
        Button(
            onClick = onNewGoal,
            modifier = Modifier.padding(top = 20.dp)
        ) {
            Text("اولین هدف من", fontWeight = FontWeight.Bold)
        }
        Text(
            text = "ساخت هدف، تعهدی برای برداشت پول ایجاد نمی‌کند.",
            modifier = Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
